/*
 * Gson mapping of a page of policies. It holds a success flag, the sindex and is_more integers,
 * the PolicyItem list and a titled message. PolicyAdapter2 displays each item and decides from
 * pdfLink and compLink which buttons appear.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyListResponse3 implements Serializable
{
    @SerializedName("success") public int success;
    @SerializedName("sindex") public int sindex;
    @SerializedName("is_more") public int is_more;
    @SerializedName("data") public ArrayList<PolicyItem> data;
    @SerializedName("message") public PolicyListMessage message;

    public class PolicyItem implements Serializable
    {
        @SerializedName("group_code") public String groupCode;
        @SerializedName("gi_policy_no") public String policyNo;
        @SerializedName("full_name") public String fullName;
        @SerializedName("comp_name") public String compName;
        /**
         * PolicyAdapter2 shows its link button only when this value is longer than five
         * characters.
         */
        @SerializedName("comp_link") public String compLink;
        @SerializedName("product_name") public String productName;
        @SerializedName("gi_policy_start_date") public String startDate;
        @SerializedName("gi_policy_end_date") public String endDate;
        @SerializedName("gi_policy_total_premium_amt") public String totalPremium;
        @SerializedName("gi_policy_total_idv") public String totalIdv;
        /**
         * A value of "2" hides the copy button in PolicyAdapter2, and any other value is opened as
         * a URI.
         */
        @SerializedName("gi_policy_pdf_link") public String pdfLink;
        @SerializedName("state") public String state;
        @SerializedName("mobile_no") public String mobileNo;
    }

    public class PolicyListMessage implements Serializable
    {
        @SerializedName("title") public String title;
    }
}
