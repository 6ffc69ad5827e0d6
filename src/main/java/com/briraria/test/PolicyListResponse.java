/*
 * Gson-mapped response holding a numeric status and a list of policies, bound by JSON key names.
 */
package com.briraria.test;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyListResponse implements Serializable {

    @SerializedName("status")
    public int status;
    /**
     * Untyped elements, so Gson builds maps and lists for JSON objects.
     */
    @SerializedName("policies")
    public ArrayList<Object> policies;
}
