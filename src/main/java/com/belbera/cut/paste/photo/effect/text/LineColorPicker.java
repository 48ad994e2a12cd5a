/*
 * Draws one rectangle per entry of colors across the full width. A touch's x maps to a cell index,
 * which is stored, redrawn and reported to the listener if one is set. selected is only an index,
 * so getColor needs a non-empty array that still has that index.
 */
package com.belbera.cut.paste.photo.effect.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of equal cells, one per colour. A touch selects the cell under it; the selected cell is
 * drawn full height, the others shorter.
 */
public class LineColorPicker extends View {

	private final Paint paint = new Paint();
	private int[] colors = new int[0];
	private int selected;
	private ColorChangeListener listener;

	public LineColorPicker(Context context) {
		super(context);
	}

	public LineColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		invalidate();
	}

	public void setSelectedColor(int color) {
		// Colours match by exact int value. With duplicates the last match wins, and a colour not
		// in the array leaves the selection unchanged.
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == color) {
				selected = i;
			}
		}
		invalidate();
	}

	public int getColor() {
		return colors[selected];
	}

	public void setOnColorChangedListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getWidth() / colors.length;
		// Unselected cells lose a quarter of the height at top and at bottom: in a 40-pixel strip
		// they span 10 to 30, while the selected cell spans 0 to 40.
		float inset = getHeight() / 4f;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * cell, i == selected ? 0 : inset, (i + 1) * cell,
					i == selected ? getHeight() : getHeight() - inset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action, moves included, selects and notifies, so a drag reports each cell it
		// crosses. With width 300 and 10 colours, x = 95 gives 95*10/300 = 3. The clamp keeps
		// drags past either end on the first or last cell.
		int index = (int) (event.getX() * colors.length / getWidth());
		selected = Math.max(0, Math.min(colors.length - 1, index));
		invalidate();
		if (listener != null) {
			listener.onColorChanged(colors[selected]);
		}
		return true;
	}
}
