/*
 * Holds the paged reply of task details that TaskDetailAdapter and AgentTaskDetailAdapter display.
 * Gson fills the fields by the annotated JSON keys, leaving ints at 0 and objects null when a key
 * is absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskDetailListResponse implements Serializable {
	
	@SerializedName("success") 
	public int success;
	
	@SerializedName("sindex") 
	public int sindex;
	
	@SerializedName("is_more") 
	public int isMore;
	
	@SerializedName("message") 
	public TaskDetailMessage message;
	
	@SerializedName("data") 
	public ArrayList<TaskDetail> data;
	
	public class TaskDetailMessage implements Serializable {
		@SerializedName("title") 
		public String title;
		
	}
	
	/**
	 * Passed whole to the edit screens through Bundle.putSerializable, which is why it is
	 * Serializable.
	 */
	public class TaskDetail implements Serializable {
		@SerializedName("tdid")
		public String taskDetailId;
		
		@SerializedName("tid")
		public String taskId;
		
		/**
		 * TaskDetailAdapter compares this with the employee's empId to decide whether a row can be
		 * edited.
		 */
		@SerializedName("empid")
		public String empId;
		
		@SerializedName("client_reply")
		public String clientReply;
		
		/**
		 * Date and time arrive as separate strings, and the adapters join them as "date / time".
		 */
		@SerializedName("reply_date")
		public String replyDate;
		
		@SerializedName("reply_time")
		public String replyTime;
		
		@SerializedName("followup_date")
		public String followUpDate;
		
        @SerializedName("followup_time")
        public String followUpTime;
        
        @SerializedName("full_name")
        public String fullName;
	}

}
