/*
 * Lets the user trace a closed outline over a bitmap by touch and draws it as a dashed white
 * stroke. While drawing, each touch event adds a point to the static points list, and the first
 * point becomes startPoint. onDraw turns that list into path segments over the bitmap. The outline
 * closes, adding startPoint and showing PhotoCutActivity's option layout, when a point lands near
 * the start or when a lift ends a stroke of more than 12 points. reset clears the state for a new
 * outline.
 */
package com.belbera.cut.paste.photo.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View implements View.OnTouchListener
{
	Bitmap bitmap;
	Context context;
	Path path = new Path();
	private Paint paint;
	int pathStep = 2;

	boolean drawing = true;
	Point startPoint = null;
	boolean hasStart = false;
	Point lastPoint = null;
	/**
	 * Because this list is static, every CropView shares it, and each init call replaces it with a
	 * new empty list.
	 */
	public static List<Point> points;
	private int bitmapWidth, bitmapHeight;
	
	final class Point {
		float x,y;
		@Override
		public final String toString() {
			return x+", "+y;
		}
	}
	
	public CropView(Context context) {
		super(context);
		init(context);
	}
	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		paint.setStrokeWidth(5);
		paint.setColor(Color.WHITE);
		
		points = new ArrayList<Point>();
		hasStart = false;
	}
	
	public final void setBitmap(Bitmap src) {
		if (src != null) {
            this.bitmapWidth = src.getWidth();
            this.bitmapHeight = src.getHeight();
			this.bitmap = src;
			this.invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view is sized exactly to the bitmap, so it measures 0 by 0 until setBitmap supplies
		// one.
		setMeasuredDimension(this.bitmapWidth, bitmapHeight);
        
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(this.bitmap, 0, 0, null);
		boolean moveToChecked = true;
		// Segments advance two points at a time. With five points, p0 is the moveTo, p2 is the
		// control point and p3 the end of a quadTo, and p4 gets a lineTo, so p1 never enters the
		// path.
		for (int i=0; i < points.size(); i = i + 2) {
			Point point = points.get(i);
			if (moveToChecked) {
				path.moveTo(point.x, point.y);
				moveToChecked = false;
			}else{
                if (i < points.size()-1) {
                    Point next = points.get(i + 1);
                    path.quadTo(point.x, point.y, next.x, next.y);
                } else {
					lastPoint = points.get(i);
					path.lineTo(point.x, point.y);
                }
            }
		}
		canvas.drawPath(path, paint);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Coordinates are cut to whole pixels before they are stored.
		Point point = new Point();
		point.x = (int)event.getX();
		point.y = (int)event.getY();
		if (drawing) {
			if (hasStart) {
				// Closing needs both proximity and at least 10 recorded points, so touches near
				// the start just after it is placed do not close the loop.
				if (isNear(startPoint, point)) {
					points.add(startPoint);
					drawing = false;
                    View optionView = PhotoCutActivity.getInstance().findViewById(R.id.optionLyt);
                    optionView.setVisibility(View.VISIBLE);
				} else {
					points.add(point);
				}
			}else{
				points.add(point);
			}
			if (!hasStart) {
				startPoint = point;
				hasStart = true;
			}
		}
		this.invalidate();

		switch(action){
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastPoint = point;
				if (drawing) {
					// A near final point has already closed the outline above, so this branch only
					// catches a lift away from the start.
					if (points.size() > 12) {
						if (!isNear(startPoint, lastPoint)) {
							drawing = false;
                            points.add(startPoint);
                            View optionView = PhotoCutActivity.getInstance().findViewById(R.id.optionLyt);
                            optionView.setVisibility(View.VISIBLE);
						}
					}
					
				}
				this.invalidate();
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * p1 must lie strictly inside the 6-pixel square centred on p2. With p2 at (100,100), a p1.x
	 * of 102.5 qualifies but 103 does not. The result is also false while the shared points list
	 * holds fewer than 10 points.
	 */
	private static boolean isNear(Point p1, Point p2) {
		int left = (int) (p2.x - 3);
		int top = (int) (p2.y - 3);
		int right = (int) (p2.x + 3);
		int bottom = (int) (p2.y + 3);

		boolean isNear = (left < p1.x && p1.x < right)
				&& (top < p1.y && p1.y < bottom);

		if (isNear && points.size() >= 10) {
			
			return true;
		} else {
			return false;
		}
	}
	
	public final void reset() {
		points.clear();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		drawing = true;
		startPoint = null;
		lastPoint = null;
		hasStart = false;
		this.path.reset();
		this.invalidate();
	}
	
}
