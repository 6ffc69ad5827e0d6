/*
 * Gson model for a response with a success flag, a message title and, under data, a list of
 * entries that each hold one image_name string.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }

    @SerializedName("data")
    public ArrayList<ImageItem> images;

    public class ImageItem implements Serializable {

        @SerializedName("image_name")
        public String image_name;

    }

}
