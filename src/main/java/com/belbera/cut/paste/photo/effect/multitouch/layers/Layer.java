/*
 * Keeps a drawable's centre and uniform scale in view pixels. PhotoSortrView calls place lazily on
 * first draw, then moveBy and setScale as touches arrive, and draw turns centre and scale into the
 * drawable's bounds. contains tests against the same box, so a hit matches what is drawn,
 * transparent pixels included.
 */
package com.belbera.cut.paste.photo.effect.multitouch.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A picture on PhotoSortrView that can be moved and resized. Until placed, it has no position;
 * place centres it in the view, at its own size or smaller to fit.
 */
public abstract class Layer {

	private final Drawable drawable;
	private float centerX, centerY, scale;
	private boolean placed;

	protected Layer(Drawable drawable) {
		this.drawable = drawable;
	}

	public final boolean isPlaced() {
		return placed;
	}

	public final void place(int viewWidth, int viewHeight) {
		centerX = viewWidth / 2f;
		centerY = viewHeight / 2f;
		// The layer is never scaled up. A 200x100 drawable in a 400x300 view keeps scale 1; in a
		// 100x300 view it gets min(1, min(0.5, 3)) = 0.5.
		scale = Math.min(1f, Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
				(float) viewHeight / drawable.getIntrinsicHeight()));
		placed = true;
	}

	/**
	 * Forgets the position, so the next draw places the layer again.
	 */
	public final void unplace() {
		placed = false;
	}

	public final void moveBy(float dx, float dy) {
		centerX += dx;
		centerY += dy;
	}

	public final float getScale() {
		return scale;
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}

	public final boolean contains(float x, float y) {
		return Math.abs(x - centerX) <= drawable.getIntrinsicWidth() * scale / 2
				&& Math.abs(y - centerY) <= drawable.getIntrinsicHeight() * scale / 2;
	}

	public final void draw(Canvas canvas) {
		float halfWidth = drawable.getIntrinsicWidth() * scale / 2;
		float halfHeight = drawable.getIntrinsicHeight() * scale / 2;
		// Each edge is rounded separately, so the drawn box can be one pixel off from the
		// intrinsic size times scale.
		drawable.setBounds(Math.round(centerX - halfWidth), Math.round(centerY - halfHeight),
				Math.round(centerX + halfWidth), Math.round(centerY + halfHeight));
		drawable.draw(canvas);
	}
}
