/*
 * Gson maps a paged JSON response of agent groups onto these fields: a success flag, a start index
 * and more-pages flag for paging, a titled message, and a list of groups with their names, login
 * and contact details.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AgentGroupPage implements Serializable {
    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int sindex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("message")
    public ResultMessage message;

    public class ResultMessage implements Serializable {
        @SerializedName("title")
        public String title;
    }


    /**
     * This stays null when the response has no data key.
     */
    @SerializedName("data")
    public ArrayList<GroupInfo> data;

    public class GroupInfo implements Serializable {
        @SerializedName("group_name")
        public String groupName;

        @SerializedName("group_cname")
        public String groupCName;

        @SerializedName("username")
        public String username;

        @SerializedName("password")
        public String password;

        @SerializedName("mobile_no")
        public String mobileNo;

        @SerializedName("agentmobile")
        public String agentMobile;
    }
}
