/*
 * Gson model for a list of family members with success, sindex and is_more counters, the member
 * rows under data and a message title.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int startIndex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("data")
    public ArrayList<FamilyMemberItem> members;

    /**
     * Holds the same five member fields as FamilyResponse.FamilyMember plus the fmid and clientid
     * keys, all as strings; a JSON number in any of them is read as its text.
     */
    public class FamilyMemberItem implements Serializable {

        @SerializedName("fmid")
        public String fmid;

        @SerializedName("clientid")
        public String clientid;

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

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
