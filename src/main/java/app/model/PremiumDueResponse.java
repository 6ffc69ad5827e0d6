/*
 * Holds a Gson-parsed premium-due reply: success, sindex and is_more ints, a message title, and
 * member rows with name, group head id, address and mobile. MemberAdapter displays these rows.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PremiumDueResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int sindex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("message")
    public MessageInfo message;

    @SerializedName("data")
    public ArrayList<Member> data;

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }

    public class Member implements Serializable{

        @SerializedName("full_name")
        public String fullName;

        @SerializedName("group_head_name_id")
        public String groupHeadNameId;

        @SerializedName("address")
        public String address;

        /**
         * Read from the key "mobileno", without the underscore used by "mobile_no" in
         * ClientListResponse.
         */
        @SerializedName("mobileno")
        public String mobileNo;
    }

}
