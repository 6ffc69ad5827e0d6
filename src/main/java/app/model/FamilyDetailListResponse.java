/*
 * Gson model for a list of family detail records with success, sindex and is_more counters and a
 * message title; missing keys leave the ints at 0 and the objects null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyDetailListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int startIndex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("data")
    public ArrayList<FamilyDetail> familyDetails;

    /**
     * Each record keeps dfid, insurer, father name, surname and mobile number as plain strings
     * under exactly the keys named here.
     */
    public class FamilyDetail implements Serializable {

        @SerializedName("dfid")
        public String dfid;

        @SerializedName("insurer")
        public String insurer;

        @SerializedName("father_name")
        public String fatherName;

        @SerializedName("surname")
        public String surname;

        @SerializedName("mobileno")
        public String mobileno;

    }

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
