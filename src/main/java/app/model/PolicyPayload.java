/*
 * Holds the paged policy reply that PolicyAdapter3 shows. It has a status, sindex, is_more, a
 * message and a list of PolicyInfo. The JSON keys in the annotations set the names the server must
 * use, and the Java field names can differ freely.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyPayload implements Serializable {
	@SerializedName("success")
    public int success;
	
	@SerializedName("sindex")
    public int sindex;
	
	@SerializedName("is_more")
    public int isMore;
	
	@SerializedName("message")
    public PolicyResponseMessage message;
	
	/**
	 * Null when the reply has no "data" key. PolicyAdapter3.addPolicies ignores a null list.
	 */
	@SerializedName("data")
    public ArrayList<PolicyInfo> data;
	
	public class PolicyResponseMessage implements Serializable {
		@SerializedName("title")
	    public String title;   
	}
	
	/**
	 * Each field is a String. PolicyAdapter3 shows them as text with labels such as "FUP: ",
	 * "Premium: " and "Mobile: ".
	 */
	public class PolicyInfo implements Serializable {
		@SerializedName("lic_policy_id")
	    public String policyId;
		
		@SerializedName("lic_policy_no")
	    public String policyNo;
		
		@SerializedName("lic_policy_fup_date")
	    public String fupDate;
		
		@SerializedName("lic_policy_plan")
	    public String plan;
		
		@SerializedName("lic_policy_term")
	    public String term;
		
		@SerializedName("lic_policy_ppt")
	    public String ppt;
		
		@SerializedName("lic_policy_premium")
	    public String premium;
		
		@SerializedName("lic_policy_status")
	    public String status;
		
		@SerializedName("cid")
	    public String customerId;
		
		@SerializedName("full_name")
	    public String fullName;
		
		@SerializedName("mobile_no")
	    public String mobileNo;		
	}
}
