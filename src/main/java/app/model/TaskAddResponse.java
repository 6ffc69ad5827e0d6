package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a reply that carries only a success flag and a title.
 */
public class TaskAddResponse implements Serializable {
	
	@SerializedName("success") 
	public int success;
	
	@SerializedName("message") 
	public ResultMessage message;
	
	public class ResultMessage implements Serializable {
		@SerializedName("title") 
		public String title;
		
	}

}
