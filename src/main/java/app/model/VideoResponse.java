/*
 * Gson mapping of a video list reply. It holds a success flag, the sindex and is_more integers,
 * the VideoItem list and a titled message.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoResponse implements Serializable
{
    @SerializedName("success") public int success;
    @SerializedName("sindex") public int sindex;
    @SerializedName("is_more") public int is_more;
    @SerializedName("data") public ArrayList<VideoItem> data;
    @SerializedName("message") public VideoResponseMessage message;

    public class VideoItem implements Serializable
    {
        /**
         * The keys ntitle and nname map to videoTitle and videoLink, and VideoAdapter shows only
         * the title.
         */
        @SerializedName("ntitle") public String videoTitle;
        @SerializedName("nname") public String videoLink;
    }

    public class VideoResponseMessage implements Serializable
    {
        @SerializedName("title") public String title;
    }
}
