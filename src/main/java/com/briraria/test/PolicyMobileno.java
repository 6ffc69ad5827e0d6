package com.briraria.test;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * Online mobile number update for one agency: the agency's policies with their holders' mobile
 * numbers as the insurer's records now hold them.
 */
public class PolicyMobileno extends NewBusiness {

    @Override
    String endpoint() {
        return "lic_online_mobile_update";
    }

    @Override
    ArrayList<Object> policies(String json) {
        PolicyListResponse reply = new Gson().fromJson(json, PolicyListResponse.class);
        return reply == null || reply.status != 1 ? null : reply.policies;
    }

    @Override
    String row(Map<?, ?> policy) {
        return policy.get("lic_policy_no") + " - " + policy.get("full_name") + "\nMobile: " + policy.get("mobile_no");
    }
}
