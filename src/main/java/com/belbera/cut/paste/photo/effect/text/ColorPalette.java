/*
 * A constant table of packed colour ints for the text colour picker. The static array is one
 * shared instance for all callers.
 */
package com.belbera.cut.paste.photo.effect.text;

/**
 * The text colours offered by the colour picker.
 */
public final class ColorPalette {

	public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFB8C00,
			0xFFFDD835, 0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60};

	private ColorPalette() {
	}
}
