/*
 * Gson model holding only an integer success flag and a message title; absent keys leave 0 and
 * null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
