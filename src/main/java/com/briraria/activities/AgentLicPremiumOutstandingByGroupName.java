package com.briraria.activities;

import android.os.Bundle;

/**
 * Premium outstanding by group name: the twin of AgentLicPremiumDueByGroupName for premiums
 * past due and unpaid; a tapped group opens its outstanding letter.
 */
public class AgentLicPremiumOutstandingByGroupName extends AgentLicPremiumDueByGroupName {
    {
        searchEndpoint = "lic_premium_outstanding_group_search";
        detailScreen = AgentLicPremiumOutstandingByGroupNamePdfShareWebview.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Premium Outstanding List By Name");
    }
}
