/*
 * Reads the clippedphotos folder once, at construction: it takes the folder under the
 * external-storage directory named by app_name and sorts the files by name. Each file is then
 * decoded at a quarter of its width and height into a square cell. Files saved later appear only
 * in a new adapter. imagePaths is public, so a caller can map a tapped position to its file.
 */
package com.belbera.cut.paste.photo.effect;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Thumbnails of the cut-outs saved under the app's clippedphotos folder, oldest first.
 */
public class ImageThumbAdapter extends RecyclerView.Adapter<BackgroundAdapter.ThumbHolder> {

	private final Context context;
	/**
	 * The saved cut-outs' paths, in the order shown.
	 */
	public final List<String> imagePaths = new ArrayList<String>();

	public ImageThumbAdapter(Context context) {
		this.context = context;
		File[] files = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getString(R.string.app_name) + "/clippedphotos").listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the list then stays
		// empty.
		if (files != null) {
			// The names end in the time of the save.
			Arrays.sort(files);
			for (File file : files) {
				imagePaths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public BackgroundAdapter.ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		// No scale type is set, so the ImageView default, FIT_CENTER, letterboxes non-square files
		// inside the square cell.
		view.setLayoutParams(new RecyclerView.LayoutParams(parent.getHeight(), parent.getHeight()));
		view.setPadding(4, 4, 4, 4);
		return new BackgroundAdapter.ThumbHolder(view);
	}

	@Override
	public void onBindViewHolder(BackgroundAdapter.ThumbHolder holder, int position) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 4 keeps every fourth pixel each way. A 320x240 file becomes an 80x60
		// thumbnail, using a sixteenth of the memory.
		options.inSampleSize = 4;
		((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
	}

	@Override
	public int getItemCount() {
		return imagePaths.size();
	}
}
