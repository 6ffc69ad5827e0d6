package com.briraria.activities;

import android.os.Bundle;

/**
 * Premium outstanding by group code: the twin of AgentLicPremiumDueByGroupCode for premiums
 * past due and unpaid; a tapped group opens its outstanding letter.
 */
public class AgentLicPremiumOutstandingByGroupCode extends AgentLicPremiumDueByGroupCode {
    {
        searchEndpoint = "lic_premium_outstanding_group_code_search";
        detailScreen = AgentLicPremiumOutstandingByGroupNamePdfShareWebview.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Premium Outstanding List By Group");
    }
}
