/*
 * Holds a Gson-parsed reply for a single policy: a success int, a message title, and one detail
 * object with the policy's number, amounts, terms, dates, status, plan and rider, each read from
 * its own JSON key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PolicyDetailResponse implements Serializable {

    @SerializedName("success")
    public int success;

    /**
     * A single object rather than a list, so there is no paging data in this reply.
     */
    @SerializedName("data")
    public PolicyDetail data;

    @SerializedName("message")
    public MessageInfo message;

    /**
     * All values, including sums, premiums and dates, arrive as strings, so any arithmetic or date
     * handling must parse them first; a missing key leaves its field null.
     */
    public class PolicyDetail implements Serializable {

        @SerializedName("lic_policy_no")
        public String policyNo;

        @SerializedName("lic_policy_doc")
        public String policyDoc;

        @SerializedName("lic_policy_sum_assured")
        public String sumAssured;

        @SerializedName("lic_policy_plan")
        public String plan;

        @SerializedName("lic_policy_term")
        public String term;

        @SerializedName("lic_policy_ppt")
        public String premiumPayingTerm;

        @SerializedName("lic_policy_mode")
        public String mode;

        @SerializedName("lic_policy_nominees_name")
        public String nomineesName;

        @SerializedName("lic_policy_premium")
        public String premium;

        @SerializedName("lic_policy_status")
        public String status;

        @SerializedName("plan_name")
        public String planName;

        @SerializedName("group_head_name_id")
        public String groupHeadNameId;

        @SerializedName("lic_policy_fup_date")
        public String followUpDate;

        @SerializedName("lic_policy_bonus")
        public String bonus;

        @SerializedName("lic_policy_maturity_date")
        public String maturityDate;

        @SerializedName("lic_policy_surr_value")
        public String surrenderValue;

        @SerializedName("lic_policy_loan_avlbl")
        public String loanAvailable;

        @SerializedName("lic_policy_risk_cover")
        public String riskCover;

        @SerializedName("lic_policy_return_amount")
        public String returnAmount;

        @SerializedName("rider")
        public String rider;

    }

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }
}
