/*
 * Describes one JSON page of call records as parsed by Gson: a success flag, the is_more and
 * sindex paging values, the call entries under data, and a message title. Each annotation binds a
 * field to its JSON key, so a Java field can be renamed freely, but changing a key string stops
 * that value from being filled.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CallModel implements Serializable {
    @SerializedName("success")
    public int success;
    @SerializedName("is_more")
    public int hasMore;
    @SerializedName("sindex")
    public int startIndex;
    @SerializedName("data")
    public ArrayList<CallEntry> calls;
    @SerializedName("message")
    public CallListMessage message;

    public class CallEntry implements Serializable{
        @SerializedName("call_id")
        public String callId;
        @SerializedName("pros_id")
        public String prospectId;
        @SerializedName("call_date")
        public String callDate;
        @SerializedName("call_time")
        public String callTime;
        @SerializedName("call_remark")
        public String remark;
        @SerializedName("pros_name")
        public String prospectName;
        @SerializedName("pros_mobile")
        public String prospectMobile;
    }

    public class CallListMessage implements Serializable{
        @SerializedName("title")
        public String title;
    }
}
