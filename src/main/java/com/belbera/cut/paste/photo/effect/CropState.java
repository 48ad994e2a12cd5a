/*
 * Static fields shared by the package's screens. They live as long as the process and nothing here
 * resets them, so a value one screen sets is seen by the next.
 */
package com.belbera.cut.paste.photo.effect;

/**
 * State shared between the crop screen and the editors.
 */
public final class CropState {

	/**
	 * Set by the feather dialog: true blurs the edge of the inner crop, false keeps it sharp.
	 */
	static boolean innerCrop;

	/**
	 * The built-in backgrounds, in the order of CutPasteCollageActivity.backgroundIds.
	 */
	static int[] backgroundResources = {R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3, R.drawable.bg4,
			R.drawable.bg5, R.drawable.bg6,
			R.drawable.bg7, R.drawable.bg8,
			R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14,
			R.drawable.bg15, R.drawable.bg16};

	/**
	 * The private constructor leaves only the static members in use.
	 */
	private CropState() {
	}
}
