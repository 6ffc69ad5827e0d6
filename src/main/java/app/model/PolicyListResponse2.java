/*
 * Holds a JSON reply with a status, a paging position in sindex and is_more, a message, and a list
 * of policy items. Gson fills each field by its annotated key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyListResponse2 implements Serializable {

	@SerializedName("success")
	public int success;
	
	@SerializedName("sindex")
	public int sindex;
	
	@SerializedName("is_more")
	public int isMore;
	
	@SerializedName("message")
	public PolicyMessage message;
	
	@SerializedName("data")
	public ArrayList<PolicyItem> data;
	
	public class PolicyMessage implements Serializable {
		@SerializedName("title")
		public String title;
	}
	
	public class PolicyItem implements Serializable {
		/**
		 * Every item field is kept as a String, so numbers such as sum_assured arrive as text.
		 */
		@SerializedName("pdid")
		public String policyDetailId;
		
		@SerializedName("clientid")
		public String clientId;
		
		@SerializedName("relation")
		public String relation;
		
		@SerializedName("policy_no")
		public String policyNo;
		
		@SerializedName("sum_assured")
		public String sumAssured;
		
		@SerializedName("plan_term")
		public String planTerm;
		
		@SerializedName("branch")
		public String branch;
		
		@SerializedName("rider")
		public String rider;
		
		@SerializedName("fup")
		public String followUp;
		
		@SerializedName("doc")
		public String document;
	}

}
