/*
 * Holds a JSON reply carrying a status code, a description message and a single employee id. Gson
 * fills it by annotated key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeWrapper implements Serializable {
	
	@SerializedName("success")
	public int success;
	
	@SerializedName("message")
	public ResponseMessage message;
	
	@SerializedName("data")
	public Employee data;
	
	public class ResponseMessage implements Serializable {
		@SerializedName("description")
		public String description;
	}
	
	/**
	 * Passed between screens as a Bundle extra by TaskAdapter and TaskDetailAdapter, which is why
	 * it is Serializable.
	 */
	public class Employee implements Serializable {
		@SerializedName("empid")
		public String empId;
	}
}
