/*
 * Gson model for a single family member response: a success flag, a message title and, under data,
 * one member's fname, frelation, fdob, feducation and fmobileno values as strings. Unlike
 * FamilyListResponse.FamilyMemberItem, it carries no fmid or clientid.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FamilyResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }

    @SerializedName("data")
    public FamilyMember family;

    public class FamilyMember implements Serializable {

        @SerializedName("fname")
        public String fname;

        @SerializedName("frelation")
        public String frelation;

        @SerializedName("fdob")
        public String fdob;

        @SerializedName("feducation")
        public String feducation;

        @SerializedName("fmobileno")
        public String fmobileno;
    }

}
