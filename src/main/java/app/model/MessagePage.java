/*
 * Gson maps a paged JSON message response onto these fields: a success flag, a start index, a
 * more-pages flag, a titled result message and a list of message detail texts.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagePage implements Serializable {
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


    @SerializedName("data")
    public ArrayList<MessageDetail> data;

    /**
     * Each entry holds only the msg_detail text.
     */
    public class MessageDetail implements Serializable {
        @SerializedName("msg_detail")
        public String msgDetail;
    }
}
