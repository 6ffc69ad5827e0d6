/*
 * Holds a Gson-parsed policy list reply: success and is_more ints, a message title, and rows of
 * policy id and number. Unlike the other list replies here it has no sindex field.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyListResponse implements Serializable{

    @SerializedName("success")
    public int success;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("data")
    public ArrayList<PolicyItem> data;

    @SerializedName("message")
    public MessageInfo message;

    /**
     * One policy row; the id and number are both strings.
     */
    public class PolicyItem implements Serializable {
        @SerializedName("lic_policy_id")
        public String policyId;

        @SerializedName("lic_policy_no")
        public String policyNo;
    }

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }
}
