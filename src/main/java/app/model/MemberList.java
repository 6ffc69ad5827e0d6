/*
 * Holds a Gson-parsed member list reply: success, sindex and is_more as ints, a message title, and
 * rows carrying a cid, group head id and full name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberList implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int sindex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("message")
    public MessageInfo message;

    @SerializedName("data")
    public ArrayList<MemberInfo> data;

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }

    /**
     * One member row; each field is null when its key is missing from the JSON.
     */
    public class MemberInfo implements Serializable{
        @SerializedName("cid")
        public String cid;

        @SerializedName("group_head_name_id")
        public String groupHeadNameId;

        @SerializedName("full_name")
        public String fullName;
    }
}
