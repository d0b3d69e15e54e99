package com.anythink.core.api;

/**
 * Stand-in for the TopOn ad info: the placement the ad belongs to.
 */
public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }
}
