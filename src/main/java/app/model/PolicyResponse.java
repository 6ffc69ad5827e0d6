/*
 * Gson model for a response carrying a success flag, a message title and, under data, one policy
 * record.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PolicyResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }

    @SerializedName("data")
    public PolicyDetails data;

    /**
     * All eight values are strings, so sum_assured and plan_term arrive as text even when the JSON
     * sends numbers; missing keys are null.
     */
    public class PolicyDetails implements Serializable {

        @SerializedName("relation")
        public String relation;

        @SerializedName("policy_no")
        public String policy_no;

        @SerializedName("sum_assured")
        public String sum_assured;

        @SerializedName("plan_term")
        public String plan_term;

        @SerializedName("doc")
        public String doc;

        @SerializedName("rider")
        public String rider;

        @SerializedName("fup")
        public String fup;

        @SerializedName("branch")
        public String branch;
    }

}
