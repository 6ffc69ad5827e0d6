/*
 * Holds a Gson-parsed poster list reply: success, sindex and is_more ints, a message title, and
 * rows of poster id and name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PosterListResponse2 implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int sindex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("data")
    public ArrayList<Poster> data;

    @SerializedName("message")
    public MessageInfo message;

    /**
     * One poster row; both fields are strings and stay null when their keys are missing.
     */
    public class Poster implements Serializable {
        @SerializedName("poster_id")
        public String posterId;

        @SerializedName("poster_name")
        public String posterName;
    }

    public class MessageInfo implements Serializable {
        @SerializedName("title")
        public String title;
    }

}
