/*
 * Gson mapping of a commission report. It holds a success flag, the list of CommissionItem rows, a
 * titled message and premium totals. All amounts and dates arrive as strings, so CommissionAdapter
 * shows them as received, without parsing or formatting.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CommissionResponse implements Serializable
{
    @SerializedName("success") public int success;
    @SerializedName("data") public ArrayList<CommissionItem> data;
    @SerializedName("message") public GiPolicyResponseMessage message;
    /**
     * Totals for the whole report, kept apart from the per-policy rows in data.
     */
    @SerializedName("premium") public CommissionTotals premium;

    public class CommissionItem implements Serializable
    {
        @SerializedName("gi_policy_no") public String policyNo;
        @SerializedName("full_name") public String fullName;
        @SerializedName("comp_name") public String compName;
        @SerializedName("product_name") public String productName;
        @SerializedName("gi_policy_start_date") public String startDate;
        @SerializedName("gi_policy_end_date") public String endDate;
        @SerializedName("gi_policy_total_premium_amt") public String totalPremium;
        /**
         * Gson matches the key strings exactly as written. They must stay identical to the keys
         * the server sends, whatever the Java field is called, or the fields stay null.
         */
        @SerializedName("commisionable_premium") public String commissionablePremium;
        @SerializedName("commision_percentage") public String commissionPercentage;
        @SerializedName("gi_policy_total_idv") public String totalIdv;
    }

    public class CommissionTotals implements Serializable
    {
        @SerializedName("total_premium") public String totalPremium;
        /**
         * Mapped to commissionTotal by the exact key string. Changing that string breaks the
         * mapping.
         */
        @SerializedName("commisstion") public String commissionTotal;
    }

    public class GiPolicyResponseMessage implements Serializable
    {
        @SerializedName("title") public String title;
    }
}
