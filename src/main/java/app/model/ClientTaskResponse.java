/*
 * Gson mapping of a page of client tasks. It holds a success flag, the sindex and is_more
 * integers, the list of ClientTask entries and a titled message. TaskListAdapter shows each task
 * and hands a whole ClientTask to the edit screen as a Serializable extra.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientTaskResponse implements Serializable
{
    @SerializedName("success") public int success;
    @SerializedName("sindex") public int sindex;
    @SerializedName("is_more") public int is_more;
    @SerializedName("data") public ArrayList<ClientTask> data;
    @SerializedName("message") public TaskResponseMessage message;

    public class ClientTask implements Serializable
    {
        @SerializedName("tid") public String tid;
        @SerializedName("subject") public String subject;
        @SerializedName("detail") public String detail;
        /**
         * Date and time arrive as two separate strings, and TaskListAdapter joins them for
         * display.
         */
        @SerializedName("assign_date") public String assignDate;
        @SerializedName("assign_time") public String assignTime;

        @SerializedName("status") public String status;
        @SerializedName("contact") public String contact;
        @SerializedName("assign_to_emp") public String assignToEmp;
    }

    public class TaskResponseMessage implements Serializable
    {
        @SerializedName("title") public String title;
    }
}
