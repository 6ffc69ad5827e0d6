/*
 * Holds a reply made of a status code and a titled message, filled by Gson from the annotated
 * keys.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpResponse implements Serializable {
	@SerializedName("success")
    public int success;
	/**
	 * Null when the JSON has no "message" key.
	 */
	@SerializedName("message")
    public TitleMessage message;
	
	public class TitleMessage implements Serializable {
		@SerializedName("title")
	    public String title;
	}
}
