/*
 * Maps a JSON reply about premium dues as parsed by Gson. It carries a success flag, the is_more
 * and sindex paging values, and a list of due items. It also holds the htmldata string, the
 * hindimsg and engmsg texts, a status message, three notices and a message object with a title and
 * description.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DuesResponse implements Serializable {
    @SerializedName("success")
    public int success;
    /**
     * Integer paging values read straight from is_more and sindex; a key absent from the reply
     * leaves its field at zero.
     */
    @SerializedName("is_more")
    public int hasMore;
    @SerializedName("sindex")
    public int startIndex;
    @SerializedName("data")
    public ArrayList<DueItem> items;
    @SerializedName("htmldata")
    public String htmlData;
    @SerializedName("hindimsg")
    public String hindiMessage;
    @SerializedName("engmsg")
    public String englishMessage;
    @SerializedName("msg")
    public String statusMessage;
    @SerializedName("notice1")
    public String firstNotice;
    @SerializedName("notice2")
    public String secondNotice;
    @SerializedName("notice3")
    public String thirdNotice;
    @SerializedName("message")
    public Notice messageDetail;

    /**
     * One due entry. Every value arrives as a string, including premiumAdjAmount, gst and
     * subtotal, so any arithmetic on them needs parsing first, and a missing key leaves its field
     * null.
     */
    public class DueItem implements Serializable {
        @SerializedName("premium_due_date")
        public String premiumDueDate;
        @SerializedName("premium_adj_amount")
        public String premiumAdjAmount;
        @SerializedName("lic_policy_no")
        public String policyNo;
        @SerializedName("lic_policy_doc")
        public String policyDoc;
        @SerializedName("lic_policy_mode")
        public String policyMode;
        @SerializedName("lic_policy_plan")
        public String policyPlan;
        @SerializedName("lic_policy_term")
        public String policyTerm;
        @SerializedName("lic_policy_ppt")
        public String premiumPayingTerm;
        @SerializedName("full_name")
        public String fullName;
        @SerializedName("group_head_name_id")
        public String groupHeadNameId;
        @SerializedName("mobile_no")
        public String mobileNo;
        @SerializedName("plan_name")
        public String planName;
        @SerializedName("gst")
        public String gst;
        @SerializedName("subtotal")
        public String subtotal;
    }

    public class Notice implements Serializable{
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
    }
}
