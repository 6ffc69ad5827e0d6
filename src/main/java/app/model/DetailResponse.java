/*
 * Gson model with a success flag and a message description; data is read into a class with no
 * fields, so it must be a JSON object or null, and its contents are dropped.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetailResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Description message;

    public class Description implements Serializable {

        @SerializedName("description")
        public String description;
    }

    @SerializedName("data")
    public EmptyPayload payload;

    public class EmptyPayload implements Serializable {

    }
}
