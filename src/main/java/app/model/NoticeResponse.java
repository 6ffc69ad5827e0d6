/*
 * Gson model with an integer success flag and a message title, the same shape as MessageResponse.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
