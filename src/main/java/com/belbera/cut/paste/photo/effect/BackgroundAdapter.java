/*
 * Feeds a RecyclerView one square ImageView per entry of CropState.backgroundResources and turns a
 * tap on a cell into a call to the registered listener, passing that entry's drawable id and
 * position. The listener must be set before the first tap, because the click handler calls it
 * without a check.
 */
package com.belbera.cut.paste.photo.effect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Thumbnails of the built-in backgrounds, CropState.backgroundResources, for the collage.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ThumbHolder> {

	/**
	 * Told of a tapped background: its drawable id and its position.
	 */
	public interface BackgroundSelectListener {
		void onBackgroundSelected(int drawableId, int position);
	}

	/**
	 * ImageThumbAdapter uses this holder too, so it stays visible within the package.
	 */
	static final class ThumbHolder extends RecyclerView.ViewHolder {
		ThumbHolder(ImageView view) {
			super(view);
		}
	}

	private final Context context;
	private BackgroundSelectListener listener;

	public BackgroundAdapter(Context context) {
		this.context = context;
	}

	public void setBackgroundSelectListener(BackgroundSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		// Width and height both take the parent's current height, so each thumbnail is a square as
		// tall as the list. A parent that has not been laid out yet gives 0.
		view.setLayoutParams(new RecyclerView.LayoutParams(parent.getHeight(), parent.getHeight()));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setPadding(4, 4, 4, 4);
		return new ThumbHolder(view);
	}

	@Override
	public void onBindViewHolder(final ThumbHolder holder, int position) {
		((ImageView) holder.itemView).setImageResource(CropState.backgroundResources[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time, not taken from the bound position, so an item
				// that moved since binding still reports its current index.
				int tapped = holder.getAdapterPosition();
				listener.onBackgroundSelected(CropState.backgroundResources[tapped], tapped);
			}
		});
	}

	@Override
	public int getItemCount() {
		return CropState.backgroundResources.length;
	}
}
