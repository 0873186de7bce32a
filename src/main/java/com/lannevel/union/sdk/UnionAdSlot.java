/*
 * Carries one scene number, fixed at construction, which every DrawVideoAdWrapper constructor
 * receives next to the ad and its AdInfo.
 */
package com.lannevel.union.sdk;

/**
 * The slot an ad is requested for. The scene picks the draw ad's layout: 0 the full layout with
 * the detail card, 1 to 3 the compact layout (1 with the reward countdown, 3 sliding its info in).
 */
public class UnionAdSlot {
    private final int scene;

    public UnionAdSlot(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
