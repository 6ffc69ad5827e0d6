/*
 * Holds a Gson-parsed summary reply: success and sindex ints, a message title, and totals for
 * calls, meetings and premium.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SummaryResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int sindex;

    /**
     * The totals arrive as strings, so any arithmetic on them needs parsing first.
     */
    @SerializedName("total_call")
    public String totalCall;

    @SerializedName("total_meeting")
    public String totalMeeting;

    @SerializedName("total_premium")
    public String totalPremium;

    @SerializedName("message")
    public MessageInfo message;

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }

}
