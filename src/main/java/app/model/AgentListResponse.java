/*
 * Gson maps a JSON agent list response onto these fields: a success flag, a titled message and a
 * list of agents, which AgencyAdapter shows one per row.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AgentListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("message")
    public ResultMessage message;

    public class ResultMessage implements Serializable {
        @SerializedName("title")
        public String title;
    }


    @SerializedName("data")
    public ArrayList<AgentInfo> data;

    /**
     * Each entry is Serializable so AgencyAdapter can put it into a Bundle.
     */
    public class AgentInfo implements Serializable {

        @SerializedName("agent_name")
        public String agentName;

        @SerializedName("agent_agency_code")
        public String agencyCode;

        @SerializedName("agent_agency_password")
        public String agencyPassword;

        @SerializedName("agent_dob")
        public String dob;
   }
}
