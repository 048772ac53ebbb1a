/*
 * Holds four strings for a referral: two email addresses, a campaign and a source. It extends
 * BasicResponse and has no logic beyond getters and setters, and none of the values are checked.
 */
package com.calvonor.customer.Models;

import com.calvonor.customer.Models.representations.BasicResponse;

public class ReferEarn extends BasicResponse {
    private String refralEmailId;
    private String customerEmailId;
    private String campaign;
    private String source;

    /**
     * All four parameters are Strings, so a call that swaps two of them still compiles. Callers
     * must keep this order: referral email, customer email, campaign, then source.
     */
    public ReferEarn(String refralEmailId ,  String customerEmailId,String campaign,String source) {
        this.refralEmailId = refralEmailId;
        this.customerEmailId = customerEmailId;
        this.campaign=campaign;
        this.source=source;
    }

    /**
     * Every field starts as null until its setter is called.
     */
    public ReferEarn( ) {

    }

    public String getRefralEmailId() {
        return refralEmailId;
    }

    public void setRefralEmailId(String refralEmailId) {
        this.refralEmailId = refralEmailId;
    }

    public String getCustomerEmailId() {
        return customerEmailId;
    }

    public void setCustomerEmailId(String customerEmailId) {
        this.customerEmailId = customerEmailId;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
