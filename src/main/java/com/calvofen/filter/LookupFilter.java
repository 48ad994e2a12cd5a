package com.calvofen.filter;

import com.image.color.filter.util.ChannelUtils;

/**
 * Base class for image filters that operate on a pixel by pixel basis with the aid of lookup tables
 */
public abstract class LookupFilter extends PixelFilter {
    protected int[] redLut;
    protected int[] greenLut;
    protected int[] blueLut;
    protected boolean tablesBuilt;

    /**
     * Construct a LookupFilter.
     */
    public LookupFilter() {
        tablesBuilt = false;
        super.configured = true;
    }

    /**
     * subclass implements
     */
    protected float mapChannel(float brightness) {
        // Unless overridden, every channel maps to 0, so the filter turns pixels black and keeps
        // their alpha.
        return 0;
    }

    @Override
    public final int mapPixel(int src) {
        // Keeps the alpha byte unchanged.
        final int a = ~0xffffff & src;
        // The tables stay null until filterPixels builds them, so calling this earlier throws
        // NullPointerException.
        final int r = redLut[(src >> 16) & 0xff] << 16; // 0-255 as index , convert to 16-23 bit
        final int g = greenLut[(src >> 8) & 0xff] << 8;
        final int b = blueLut[src & 0xff];
        return a | r | g | b;
    }

    @Override
    public final int[] filterPixels(int[] palette, int width, int height) {
        if (!tablesBuilt) {
            // Tables are built once and reused until a subclass clears this flag.
            tablesBuilt = true;
            final int[] lut = new int[256];
            for (int i = 0; i < 256; i++) {
                // i is 0-255, change it to 0-1
                final float brightness = mapChannel(i / 255.0f);
                // now convert it to 0-255
                lut[i] = ChannelUtils.clamp(Math.round(brightness * 255));
            }
            // One table serves all three channels, so red, green and blue get the same mapping.
            redLut = greenLut = blueLut = lut;
        }
        return super.filterPixels(palette, width, height);
    }

}
