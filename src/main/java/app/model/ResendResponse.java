/*
 * Gson model with integer success and resend values and a message title; a missing resend key
 * reads as 0.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResendResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("resend")
    public int resend;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
