/*
 * Gson model for a response with a success flag, a message title and, under data, one proposal
 * record with several dozen fields. Every field is a public String, so numbers and flags alike
 * reach callers as text, and any key the server omits is left null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProposalResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }

    @SerializedName("data")
    public ProposalDetails data;

    /**
     * Each key string must match the server's JSON character for character; a Java field may be
     * renamed freely, but editing an annotation value silently stops that field from being filled.
     */
    public class ProposalDetails implements Serializable {

        @SerializedName("fp_operation")
        public String fp_operation;

        /**
         * Gson's string reader also accepts JSON numbers, so a sum_insured of 500000 is stored as
         * the text "500000" and must be parsed before arithmetic.
         */
        @SerializedName("sum_insured")
        public String sum_insured;

        @SerializedName("plan")
        public String plan;

        @SerializedName("term")
        public String term;

        @SerializedName("mode")
        public String mode;

        @SerializedName("rider")
        public String rider;

        @SerializedName("premium")
        public String premium;

        /**
         * date_back and date_back_int are separate keys filled independently; neither is derived
         * from the other here.
         */
        @SerializedName("date_back")
        public String date_back;

        @SerializedName("date_back_int")
        public String date_back_int;

        @SerializedName("dob")
        public String dob;

        @SerializedName("identity_card")
        public String identity_card;

        @SerializedName("birth_place")
        public String birth_place;

        @SerializedName("education")
        public String education;

        @SerializedName("yealy_income")
        public String yealy_income;

        /**
         * height, weight, chest and abdomen are text too, and no unit or range is checked on this
         * side.
         */
        @SerializedName("height")
        public String height;

        @SerializedName("weight")
        public String weight;

        @SerializedName("chest")
        public String chest;

        @SerializedName("abdomen")
        public String abdomen;

        @SerializedName("identity_mark_body")
        public String identity_mark_body;

        @SerializedName("nominee")
        public String nominee;

        /**
         * The minor flag and the four minor_ fields after it are independent keys; nothing here
         * ties their presence to the value of minor.
         */
        @SerializedName("minor")
        public String minor;

        @SerializedName("minor_appointee_name")
        public String minor_appointee_name;

        @SerializedName("minor_scholl_name")
        public String minor_scholl_name;

        @SerializedName("minor_education")
        public String minor_education;

        @SerializedName("minor_education_identity")
        public String minor_education_identity;

        @SerializedName("comp_age")
        public String comp_age;

        @SerializedName("suc")
        public String suc;

        @SerializedName("insurer")
        public String insurer;

        @SerializedName("trasa")
        public String trasa;

        @SerializedName("father_name")
        public String father_name;

        @SerializedName("sp_report")
        public String sp_report;

        @SerializedName("grandfather")
        public String grandfather;

        @SerializedName("tpa_or_not")
        public String tpa_or_not;

        @SerializedName("surname")
        public String surname;

        @SerializedName("kyc_proof")
        public String kyc_proof;

        @SerializedName("address")
        public String address;

        @SerializedName("fmr")
        public String fmr;

        /**
         * mobileno is kept as text, so leading zeros or a plus sign survive when the server sends
         * a string.
         */
        @SerializedName("mobileno")
        public String mobileno;

        /**
         * boc_no, boc_date and boc_rs are three separate strings; no combined or typed value is
         * built from them.
         */
        @SerializedName("boc_no")
        public String boc_no;

        @SerializedName("business")
        public String business;

        @SerializedName("boc_date")
        public String boc_date;

        @SerializedName("sarvice_year")
        public String sarvice_year;

        @SerializedName("boc_rs")
        public String boc_rs;

        @SerializedName("post")
        public String post;

        @SerializedName("proposal_no")
        public String proposal_no;

        @SerializedName("duty")
        public String duty;

        @SerializedName("office_address")
        public String office_address;

        @SerializedName("operation")
        public String operation;

        @SerializedName("last_five_year_leave_for_illness")
        public String last_five_year_leave_for_illness;

        @SerializedName("deformity")
        public String deformity;

        @SerializedName("addiction")
        public String addiction;

        @SerializedName("fallen_teeth")
        public String fallen_teeth;

        @SerializedName("glasses_number")
        public String glasses_number;

        /**
         * gender and the husbond_, pregnant_, maternity_status and sezerian_detail fields after it
         * are all optional keys; no field here is required or checked against gender.
         */
        @SerializedName("gender")
        public String gender;

        @SerializedName("husbond_name")
        public String husbond_name;

        @SerializedName("husbond_business")
        public String husbond_business;

        @SerializedName("husbond_income")
        public String husbond_income;

        @SerializedName("pregnant_currently")
        public String pregnant_currently;

        @SerializedName("pregnant_how_month")
        public String pregnant_how_month;

        @SerializedName("maternity_status")
        public String maternity_status;

        @SerializedName("sezerian_detail")
        public String sezerian_detail;
    }
}
