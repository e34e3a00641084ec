package com.google.ads;

/**
 * Stand-in for the ad SDK's AdSize (the SDK is served by no registry): only the banner size that
 * the app asks for, in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
