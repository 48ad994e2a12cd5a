/*
 * Opens with the absolute path carried in the "mImageUri" extra and shows that image, scaled by
 * BitmapScaler to fit the screen. The share button offers the file to other apps through a
 * FileProvider content URI that grants temporary read access.
 */
package com.belbera.cut.paste.photo.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved image, given as the file path "mImageUri", and shares it.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	private File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The extra is a plain file path, which the collage passes as the saved file's absolute
		// path.
		imageFile = new File(getIntent().getStringExtra("mImageUri"));

		DisplayMetrics metrics = new DisplayMetrics();
		// The screen's pixel size is the box that the decoded bitmap is fitted into.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		((ImageView) findViewById(R.id.shareImage)).setImageBitmap(BitmapScaler.scaleBitmap(
				BitmapFactory.decodeFile(imageFile.getPath()), metrics.widthPixels, metrics.heightPixels,
				BitmapScaler.ScaleMode.FIT));
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The authority must match a FileProvider declared for this app, and the file must lie in
		// a directory that provider exposes, or getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(this, "com.belbera.cut.paste.photo.effect.provider", imageFile);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the content URI without holding a storage permission of its
		// own.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, "Share via"));
	}
}
