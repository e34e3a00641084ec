package com.google.ads;

/**
 * Stand-in for the ad SDK's AdRequest. Nothing is fetched with it, so the test devices that a
 * request names are not kept.
 */
public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public void addTestDevice(String device) {
    }
}
