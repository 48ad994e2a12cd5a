/*
 * Passes every event the RecyclerView offers for interception to a GestureDetector whose only
 * override reports single taps. When the detector says an event completed a tap over a child, the
 * listener gets that child and its adapter position. It never intercepts, so the list still
 * scrolls and children still receive their touches.
 */
package com.belbera.cut.paste.photo.effect.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a RecyclerView item.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final OnItemClickListener listener;
	private final GestureDetector tapDetector;

	public RecyclerItemTouchListener(Context context, OnItemClickListener listener) {
		this.listener = listener;
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// True marks the up of a single tap; every other gesture keeps the base class's
				// false.
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
		View child = view.findChildViewUnder(event.getX(), event.getY());
		if (child != null && tapDetector.onTouchEvent(event)) {
			// getChildAdapterPosition returns RecyclerView.NO_POSITION for a child whose data is
			// being changed.
			listener.onItemClick(child, view.getChildAdapterPosition(child));
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent event) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
