/*
 * Gson model for a response with a success flag, a message title and, under data, a list of title
 * and link string pairs.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LinkListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }

    @SerializedName("data")
    public ArrayList<Link> links;

    public class Link implements Serializable {

        @SerializedName("title")
        public String title;

        @SerializedName("link")
        public String link;
    }

}
