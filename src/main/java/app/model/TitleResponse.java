/*
 * Maps a minimal JSON reply parsed by Gson: an integer success flag and a message object holding
 * only a title.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TitleResponse implements Serializable {
    @SerializedName("success")
    public int success;
    @SerializedName("message")
    public TitleMessage message;

    public class TitleMessage implements Serializable{
        @SerializedName("title")
        public String title;
    }
}
