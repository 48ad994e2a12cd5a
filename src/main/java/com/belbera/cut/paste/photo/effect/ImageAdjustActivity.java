/*
 * Changes the contrast of MasterActivity's masked bitmap with a seek bar, previewed over the
 * background picked by the "bgpos" extra. Every slider change filters the untouched cut-out afresh
 * into adjusted. Done copies adjusted's pixels back into the cut-out bitmap and redraws the
 * editor's photoSorter view. Both buttons finish the activity.
 */
package com.belbera.cut.paste.photo.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.calvofen.filter.ContrastFilter;

/**
 * Adjusts the contrast of the editor's cut-out over its background. Done hands the adjusted
 * cut-out back to the editor; Cancel leaves it as it was.
 */
public class ImageAdjustActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final ContrastFilter filter = new ContrastFilter();
	private Bitmap cutout, adjusted;
	private ImageView preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_adjust);
		// Both fields start as the same bitmap, so Done before any slider move copies the pixels
		// onto themselves.
		cutout = adjusted = MasterActivity.getInstance().maskedBitmap;
		((ImageView) findViewById(R.id.adjustBackground)).setImageResource(
				CropState.backgroundResources[getIntent().getIntExtra("bgpos", 1)]);
		preview = (ImageView) findViewById(R.id.adjustPreview);
		preview.setImageBitmap(cutout);
		((SeekBar) findViewById(R.id.contrastSeekbar)).setOnSeekBarChangeListener(this);
		findViewById(R.id.btn_adjust_done).setOnClickListener(this);
		findViewById(R.id.btn_adjust_cancel).setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is divided by 100, so progress 150 gives a contrast factor of 1.5 and progress
		// 0 gives 0.
		filter.setContrast(progress / 100f);
		// The filter always runs on cutout, never on adjusted, so moving the slider back and forth
		// does not compound. Each change copies every ARGB pixel into a fresh array and a fresh
		// bitmap.
		int width = cutout.getWidth(), height = cutout.getHeight();
		int[] pixels = new int[width * height];
		cutout.getPixels(pixels, 0, width, 0, 0, width, height);
		adjusted = Bitmap.createBitmap(filter.filterPixels(pixels, width, height), width, height, Bitmap.Config.ARGB_8888);
		preview.setImageBitmap(adjusted);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_adjust_done) {
			// Written into the cut-out that the editor's first layer shows, so the layer keeps its
			// place and size.
			int width = cutout.getWidth(), height = cutout.getHeight();
			int[] pixels = new int[width * height];
			adjusted.getPixels(pixels, 0, width, 0, 0, width, height);
			cutout.setPixels(pixels, 0, width, 0, 0, width, height);
			// Redraws the editor's layer view so it shows the changed pixels at once.
			MasterActivity.getInstance().findViewById(R.id.photoSorter).invalidate();
		}
		// Cancel reaches here too and leaves cutout unchanged.
		finish();
	}
}
