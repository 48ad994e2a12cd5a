/*
 * Declares a single callback that is handed one color value as an int.
 */
package com.belbera.cut.paste.photo.effect.text;

public interface ColorChangeListener {

	void onColorChanged(int color);
}
