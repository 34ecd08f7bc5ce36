package com.anythink.core.api;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): what an ad event reports about the ad shown (the stand-in never shows one). */
public class ATAdInfo {
    private String topOnPlacementId;
    private String networkPlacementId;
    private String currency = "USD";
    private String country = "";
    private double publisherRevenue;

    public String getTopOnPlacementId() {
        return topOnPlacementId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }
}
