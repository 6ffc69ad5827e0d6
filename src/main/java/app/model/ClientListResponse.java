/*
 * Holds the Gson-parsed client list reply: the success, sindex and is_more ints, a message title,
 * and rows of full name, dob and mobile number that ClientAdapter displays.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int sindex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("data")
    public ArrayList<ClientItem> data;

    @SerializedName("message")
    public MessageInfo message;

    /**
     * One client row. Fields stay null when its JSON key is absent.
     */
    public class ClientItem implements Serializable {
        @SerializedName("full_name")
        public String fullName;

        @SerializedName("dob")
        public String dob;

        @SerializedName("mobile_no")
        public String mobileNo;
    }

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }

}
