/*
 * A stateless helper for 8-bit colour channels.
 */
package com.image.color.filter.util;

/**
 * Helpers for 8-bit colour channel values.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    /**
     * Clamps a channel value to 0..255.
     */
    public static int clamp(int value) {
        // For example, 300 gives 255 and -12 gives 0.
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
