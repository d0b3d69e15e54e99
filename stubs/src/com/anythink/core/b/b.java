package com.anythink.core.b;

/**
 * Stand-in for the TopOn ad info (shipped obfuscated as b): the placement the ad belongs to.
 */
public class b {
    private final String placementId;

    public b(String placementId) {
        this.placementId = placementId;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }
}
