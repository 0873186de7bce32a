package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TT ad SDK's image, which no registry here serves: the address it was given.
 */
public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
