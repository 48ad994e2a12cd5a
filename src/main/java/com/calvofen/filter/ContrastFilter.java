package com.calvofen.filter;

/**
 * Adjust the images contrast.
 */
public final class ContrastFilter extends LookupFilter {

    private float contrast;
    private float gain;

    /**
     * Construct a ContrastFilter.
     */
    public ContrastFilter() {
        contrast = 1;
        gain = 1;
    }

    /**
     * @see com.calvofen.filter.LookupFilter#mapChannel(float)
     */
    @Override
    protected final float mapChannel(float brightness) {
        // With contrast and gain both 1 this is the identity; contrast 2 keeps brightness 0.5 and
        // maps 0.25 to 0.
        return (gain * brightness - 0.5f) * contrast + 0.5f;
    }

    public final void setContrast(float value) {
        contrast = value;
        // Forces the lookup tables to be rebuilt on the next filterPixels call, or the old
        // contrast stays in effect.
        super.tablesBuilt = false;
    }
    /**
     * Return the filter name for the menu item.
     * 
     * @return the filter name for the menu item
     */
    @Override
    public final String toString() {
        return "Colors/Contrast...";
    }
}
