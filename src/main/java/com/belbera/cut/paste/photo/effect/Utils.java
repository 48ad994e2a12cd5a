/*
 * Static drawable tables and a dialog helper shared by the package.
 */
package com.belbera.cut.paste.photo.effect;

import android.app.Activity;
import android.app.AlertDialog;

public final class Utils {

	/**
	 * Thumbnails of the editor's background gallery; a position indexes
	 * CropState.backgroundResources.
	 */
	static int[] imageIds = CropState.backgroundResources;

	/**
	 * The stickers of the collage's sticker page.
	 */
	static int[] listImageIds = {R.drawable.sticker1, R.drawable.sticker2,
			R.drawable.sticker3, R.drawable.sticker4};

	private Utils() {
	}

	/**
	 * Lists the denied permissions, one "- NAME" line each, in a dialog the user can dismiss.
	 */
	static void showDeniedPermissions(Activity activity, StringBuilder permissions) {
		// The builder's text is appended to the message, and the null button listener means OK
		// only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle("Permissions denied")
				.setMessage("Allow these permissions in the app settings:\n" + permissions)
				.setPositiveButton("OK", null)
				.show();
	}
}
