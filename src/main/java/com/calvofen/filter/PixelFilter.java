package com.calvofen.filter;

/**
 * Base class for image filters that operate on a pixel by pixel basis. 
 */
public abstract class PixelFilter
{

    private int width;

    private int height;

    protected boolean configured = false;

    /**
     * The filter method.
     * 
     */
    public int[] filterPixels(int[] src, int width, int height) {
        this.width = width;
        this.height = height;

        // Determine image range
        int xmin = 0, xmax = width - 1;
        int ymin = 0, ymax = height - 1;

        // Apply point transform to all pixels
        int[] buffer = new int[width];
        // Always returns a new array and leaves src unchanged; src must hold at least width *
        // height pixels.
        int[] dest = new int[width * height];
        for (int y = ymin; y <= ymax; y++) {
            int index = width * y + xmin;
            for (int i = 0, x = xmin; x <= xmax; i++, x++) {
                buffer[i] = src[index++];
            }
            // Indexing buffer by x only matches the copy loops because xmin is 0.
            for (int x = xmin; x <= xmax; x++) {
                buffer[x] = mapPixel(buffer[x]);
            }
            index = width * y + xmin;
            for (int i = 0, x = xmin; x <= xmax; i++, x++) {
                dest[index++] = buffer[i];
            }
        }
        return dest;

    }

    /**
     * Maps a single ARGB pixel to its filtered value.
     */
    public abstract int mapPixel(int rgb);

}
