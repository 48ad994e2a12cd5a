/*
 * Wraps the bitmap in a BitmapDrawable built with the given Resources, so Layer sizes and draws it
 * by the drawable's intrinsic width and height.
 */
package com.belbera.cut.paste.photo.effect.multitouch.layers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A layer showing a bitmap, such as the cut-out or a text picture.
 */
public class BitmapLayer extends Layer {

	public BitmapLayer(Bitmap bitmap, Resources resources) {
		super(new BitmapDrawable(resources, bitmap));
	}
}
