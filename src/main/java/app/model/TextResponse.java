/*
 * Gson model with a success flag, a message title and a data value read as one string; a JSON
 * object under data fails to parse.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    @SerializedName("data")
    public String text;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }

}
