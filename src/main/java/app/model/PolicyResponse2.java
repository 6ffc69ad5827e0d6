/*
 * Gson mapping of a policy list reply. It holds success and is_more integers, a PolicyItem list
 * and a titled message, and PolicyAdapter shows only each item's policyNo.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyResponse2 implements Serializable
{
    @SerializedName("success") public int success;
    @SerializedName("is_more") public int is_more;
    @SerializedName("data") public ArrayList<PolicyItem> data;
    @SerializedName("message") public LicPolicyMessage message;

    public class PolicyItem implements Serializable
    {
        /**
         * Parsed but not displayed by PolicyAdapter; callers reach these values through its
         * getItem.
         */
        @SerializedName("lic_policy_id") public String licPolicyId;
        @SerializedName("lic_policy_no") public String policyNo;
        @SerializedName("cid") public String cid;
        @SerializedName("full_name") public String fullName;
    }

    public class LicPolicyMessage implements Serializable
    {
        @SerializedName("title") public String title;
    }
}
