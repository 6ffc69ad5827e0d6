package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson-mapped page of posters with sindex and isMore for paging.
 */
public class PosterListResponse implements Serializable {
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
    public ArrayList<PosterInfo> data;

    public class PosterInfo implements Serializable {
        /**
         * Passed straight to Glide as the image source.
         */
        @SerializedName("image_name")
        public String imageName;

    }
}
