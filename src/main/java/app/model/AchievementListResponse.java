/*
 * Gson model for an achievement list response: a success flag, sindex and is_more counters, the
 * rows under data, one target record and a message title. Absent keys leave the ints at 0 and the
 * objects null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AchievementListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int startIndex;

    @SerializedName("is_more")
    public int isMore;

    /**
     * Left null when data is missing; AchievementAdapter.addItems skips a null list.
     */
    @SerializedName("data")
    public ArrayList<Achievement> achievements;

    /**
     * Every value, amounts included, is kept as text; AchievementAdapter shows date and commAmount
     * and passes tarId on when editing.
     */
    public class Achievement implements Serializable {

        @SerializedName("achi_id")
        public String achiId;

        @SerializedName("tar_id")
        public String tarId;

        @SerializedName("achi_comm_amount")
        public String commAmount;

        @SerializedName("achi_date")
        public String date;

        @SerializedName("achi_remark")
        public String remark;

    }
    @SerializedName("target")
    public Target target;

    public class Target implements Serializable {

        @SerializedName("tar_id")
        public String tarId;

        @SerializedName("tar_amount")
        public String amount;

        @SerializedName("tar_date")
        public String date;

        @SerializedName("tar_remark")
        public String remark;

        @SerializedName("commission")
        public String commission;

        @SerializedName("remaining")
        public String remaining;
    }

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
