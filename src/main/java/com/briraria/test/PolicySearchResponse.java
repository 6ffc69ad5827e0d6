/*
 * Gson-mapped search response holding a status, a count and a list of results, bound by JSON key
 * names.
 */
package com.briraria.test;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicySearchResponse implements Serializable {

    @SerializedName("status")
    public int status;
    /**
     * Read straight from JSON and never checked against the list's size.
     */
    @SerializedName("count")
    public int count;
    @SerializedName("policySearch")
    public ArrayList<Object> policySearch;
}
