/*
 * Stand-in for the IronSource SDK's reward placement (an ad service, not served).
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mPlacementName;

    public Placement(String placementName) {
        mPlacementName = placementName;
    }

    @Override
    public String toString() {
        return mPlacementName;
    }
}
