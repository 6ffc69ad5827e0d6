/*
 * Maps a JSON page of meetings parsed by Gson: a success flag, the is_more and sindex paging
 * values, the meeting rows under data, and a message title.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingListResponse implements Serializable {
    @SerializedName("success")
    public int success;
    @SerializedName("is_more")
    public int hasMore;
    @SerializedName("sindex")
    public int startIndex;
    @SerializedName("data")
    public ArrayList<Meeting> meetings;
    @SerializedName("message")
    public MeetingListMessage message;

    /**
     * Meeting is a non-static inner class, so serializing one meeting, as happens when it is put
     * into a Bundle, also writes its enclosing response through the hidden outer reference. That
     * is why both classes must stay Serializable.
     */
    public class Meeting implements Serializable{
        @SerializedName("meet_id")
        public String meetId;
        @SerializedName("pros_id")
        public String prospectId;
        @SerializedName("meet_date")
        public String meetDate;
        @SerializedName("meet_time")
        public String meetTime;
        @SerializedName("meet_status")
        public String meetStatus;
        @SerializedName("meet_premium")
        public String premium;
        @SerializedName("meet_remark")
        public String remark;
        @SerializedName("pros_name")
        public String prospectName;
        @SerializedName("pros_mobile")
        public String prospectMobile;
    }

    public class MeetingListMessage implements Serializable{
        @SerializedName("title")
        public String title;
    }
}
