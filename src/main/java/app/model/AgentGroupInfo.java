/*
 * Holds a Gson-parsed JSON reply about an agent's group: an integer success flag, a nested data
 * object with the agent id and group name, and a message object carrying a description.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentGroupInfo implements Serializable {
    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public AgentGroup group;
    @SerializedName("message")
    public GroupMessage messageDetail;

    public class AgentGroup implements Serializable {
        @SerializedName("agent_id")
        public String agentId;
        @SerializedName("group_name")
        public String groupName;
    }

    public class GroupMessage implements Serializable{
        @SerializedName("description")
        public String description;
    }
}
