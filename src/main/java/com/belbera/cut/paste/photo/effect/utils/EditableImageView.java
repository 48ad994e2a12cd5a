/*
 * Holds a bitmap and one Matrix that maps bitmap pixels to view pixels. The first draw sets the
 * matrix to centre the bitmap at a scale of at most 1, and later touches post translations, scales
 * and rotations onto it. Hit tests invert the matrix, and the handles come from corners(), the
 * bitmap's corners and centre mapped through it. The listener hears of deletes, of a touch that
 * starts editing, and of every accepted down that brings the view to the front, so it must be set
 * before any touch.
 */
package com.belbera.cut.paste.photo.effect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the collage. It starts centred and fitted; a drag moves it. In edit mode it shows
 * a frame with a delete handle at its top-left corner and, at its bottom-right corner, a handle
 * that scales and rotates it about its centre.
 */
public class EditableImageView extends View {

	public interface EditOperationListener {
		void onDelete();

		void onEdit(EditableImageView editableImageView);

		void onTop(EditableImageView editableImageView);
	}

	/**
	 * The gesture mode is chosen on down and kept until up or cancel.
	 */
	private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;
	/**
	 * The handle radius is in view pixels and is used both to draw the circles and to hit-test
	 * them.
	 */
	private static final float HANDLE_RADIUS = 24;

	private final Matrix matrix = new Matrix();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;
	private boolean inEdit, placed;
	private EditOperationListener listener;
	private int mode = NONE;
	private float lastX, lastY;

	public EditableImageView(Context context) {
		super(context);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(3);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Clearing placed makes the next draw fit the new bitmap afresh, dropping any moves made
		// to the old one.
		placed = false;
		invalidate();
	}

	public void setOperationListener(EditOperationListener listener) {
		this.listener = listener;
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	/**
	 * True when the event falls on the sticker's picture.
	 */
	public boolean isTouchInside(MotionEvent event) {
		Matrix inverse = new Matrix();
		// If matrix cannot be inverted, invert leaves inverse as the identity it was created as.
		matrix.invert(inverse);
		float[] point = {event.getX(), event.getY()};
		inverse.mapPoints(point);
		// Mapping the touch back into bitmap space makes the test follow rotation: any point
		// inside the turned picture lands within 0..width and 0..height.
		return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
	}

	/**
	 * The picture's corners on screen: top-left, top-right, bottom-right, bottom-left, then its
	 * centre.
	 */
	private float[] corners() {
		float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight(),
				bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
		matrix.mapPoints(points);
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!placed) {
			float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(),
					(float) getHeight() / bitmap.getHeight()));
			matrix.setScale(scale, scale);
			// A 64x64 bitmap in a 400x300 view keeps scale 1 and is shifted by (168, 118), which
			// centres it.
			matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
			placed = true;
		}
		canvas.drawBitmap(bitmap, matrix, null);
		if (inEdit) {
			float[] c = corners();
			// Draws four edges, each corner to the next; the modulo 8 closes the last edge back to
			// the top-left corner.
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
			}
			framePaint.setColor(Color.RED);
			canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, framePaint);
			framePaint.setColor(Color.BLUE);
			canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, framePaint);
			// White is restored so the next frame's lines are not drawn in blue.
			framePaint.setColor(Color.WHITE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// Corners come from the matrix as it stood after the previous event, so scale and rotation
		// pivot on the current centre.
		float[] c = corners();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The delete handle is tested first and ends the event. The mode is left as it was and
			// the view is not brought forward.
			if (inEdit && Math.hypot(x - c[0], y - c[1]) <= HANDLE_RADIUS) {
				listener.onDelete();
				return true;
			}
			if (inEdit && Math.hypot(x - c[4], y - c[5]) <= HANDLE_RADIUS) {
				mode = SCALE_ROTATE;
			} else if (isTouchInside(event)) {
				mode = DRAG;
				// Only a touch outside edit asks the listener to start editing; a sticker already
				// in edit just drags.
				if (!inEdit) {
					listener.onEdit(this);
				}
			} else {
				// Returning false for a miss lets the down reach whatever lies beneath, such as
				// another sticker.
				return false;
			}
			bringToFront();
			listener.onTop(this);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(x - lastX, y - lastY);
			} else if (mode == SCALE_ROTATE) {
				// Scale is the ratio of the finger's distances from the centre now and at the last
				// event, and the angle is the change in its direction about the centre. Moving
				// from (32, 32) to (-64, 64) relative to the centre doubles the distance and turns
				// a quarter.
				float scale = (float) (Math.hypot(x - c[8], y - c[9]) / Math.hypot(lastX - c[8], lastY - c[9]));
				float degrees = (float) Math.toDegrees(Math.atan2(y - c[9], x - c[8]) - Math.atan2(lastY - c[9], lastX - c[8]));
				matrix.postScale(scale, scale, c[8], c[9]);
				matrix.postRotate(degrees, c[8], c[9]);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		// lastX and lastY are stored after every handled event, down included, so the first move
		// measures from the down point.
		lastX = x;
		lastY = y;
		return true;
	}
}
