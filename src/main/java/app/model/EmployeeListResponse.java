/*
 * Holds the JSON reply that lists employees, which Gson fills by matching each annotated key.
 * Missing keys leave success at 0 and the objects null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EmployeeListResponse implements Serializable {
	
	@SerializedName("success") 
	public int success;
	
	@SerializedName("message") 
	public EmployeeListMessage message;
	
	@SerializedName("data") 
	public ArrayList<EmployeeItem> data;
	
	public class EmployeeListMessage implements Serializable {
		@SerializedName("title") 
		public String title;
	}
	
	public class EmployeeItem implements Serializable {
		/**
		 * Gson reads the key named in the annotation, so renaming the Java field leaves the parsed
		 * JSON unchanged.
		 */
		@SerializedName("empid")
		public String empId;
		
		@SerializedName("full_name")
		public String fullName;
	}
}
