/*
 * Gson-mapped reply carrying an integer success flag, the agent's id under data and a description
 * under message. TaskListAdapter passes the nested AgentContext between screens as a Serializable
 * extra.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentData implements Serializable
{
    @SerializedName("success") public int success;
    @SerializedName("data") public AgentContext data;
    @SerializedName("message") public AgentResponseMessage message;

    public class AgentContext implements Serializable
    {
        @SerializedName("agentid") public String agentid;
    }

    public class AgentResponseMessage implements Serializable
    {
        @SerializedName("description") public String description;
    }
}
