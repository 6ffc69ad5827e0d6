/*
 * Gson model for a list of prospects with success, sindex and is_more counters, the rows under
 * data and a message title; absent keys leave the ints at 0 and the objects null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProspectListResponse implements Serializable {

    @SerializedName("success")
    public int success;

    @SerializedName("sindex")
    public int startIndex;

    @SerializedName("is_more")
    public int isMore;

    @SerializedName("data")
    public ArrayList<Prospect> prospects;

    /**
     * Each prospect's ten values are strings: id, name, mobile, email, city, state, two addresses,
     * and a referrer with a mobile number.
     */
    public class Prospect implements Serializable {

        @SerializedName("pros_id")
        public String prosId;

        @SerializedName("pros_name")
        public String prosName;

        @SerializedName("pros_mobile")
        public String prosMobile;

        @SerializedName("pros_emailid")
        public String prosEmailId;

        @SerializedName("pros_city")
        public String prosCity;

        @SerializedName("pros_state")
        public String prosState;

        @SerializedName("pros_address")
        public String prosAddress;

        @SerializedName("pros_address_office")
        public String prosAddressOffice;

        /**
         * prosRefBy and prosRefByMobile arrive separately, and either may be null without the
         * other.
         */
        @SerializedName("pros_refby")
        public String prosRefBy;

        @SerializedName("pros_refby_mobile")
        public String prosRefByMobile;

    }

    @SerializedName("message")
    public Message message;

    public class Message implements Serializable {

        @SerializedName("title")
        public String title;
    }
}
