/*
 * Draws the Layer list given by setLayers in list order, first placing any unplaced layer at the
 * view's current size. A down picks the topmost placed layer whose box holds the finger. With one
 * finger, each move shifts that layer by the change since the last event. Once a second finger is
 * down, the layer's scale follows the ratio of the current finger distance to the distance when
 * that finger landed.
 */
package com.belbera.cut.paste.photo.effect.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belbera.cut.paste.photo.effect.multitouch.layers.Layer;

import java.util.ArrayList;

/**
 * Draws the layers, the first at the bottom. One finger drags the topmost layer under it, two
 * fingers pinch it to a new size.
 */
public class PhotoSortrView extends View {

	private ArrayList<Layer> layers = new ArrayList<Layer>();
	private Layer touched;
	private float lastX, lastY, startDistance, startScale;

	public PhotoSortrView(Context context) {
		super(context);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is kept, not copied, so layers the caller adds to it later are drawn too.
	 */
	public void setLayers(Context context, ArrayList<Layer> layers) {
		this.layers = layers;
	}

	/**
	 * Puts every layer back where and as large as it started.
	 */
	public void onCenterKey() {
		// Unplacing defers the new size to onDraw, when getWidth and getHeight are known.
		for (Layer layer : layers) {
			layer.unplace();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Layer layer : layers) {
			if (!layer.isPlaced()) {
				layer.place(getWidth(), getHeight());
			}
			layer.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			// Walks from the end of the list, the last-drawn layer, so the one on top wins, and
			// stops at the first hit.
			for (int i = layers.size() - 1; i >= 0 && touched == null; i--) {
				if (layers.get(i).isPlaced() && layers.get(i).contains(event.getX(), event.getY())) {
					touched = layers.get(i);
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touched != null && event.getPointerCount() == 2) {
				startDistance = distance(event);
				startScale = touched.getScale();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				break;
			}
			if (event.getPointerCount() >= 2) {
				// Scaling waits while the start distance is zero, with both fingers on one point.
				// Fingers that start 100 apart and move to 150 apart take scale 1 to 1.5.
				if (startDistance > 0) {
					touched.setScale(startScale * distance(event) / startDistance);
				}
			} else {
				touched.moveBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays on drags from where it is now.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing touched makes later moves do nothing until a new down picks a layer.
			touched = null;
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
