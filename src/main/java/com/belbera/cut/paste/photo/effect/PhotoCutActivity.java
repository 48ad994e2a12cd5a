/*
 * Loads the photo named by the "mImageUri" extra, shrinks it to fit the screen, and shows it in a
 * CropView so the user can trace an outline. The buttons retry the outline, or keep its inside or
 * outside. Started from the collage, a crop returns a result; otherwise it opens MasterActivity.
 * That screen reads sourceBitmap through the static instance and the traced points through
 * CropView. An inner crop first asks whether to feather, which is stored in CropState.innerCrop.
 */
package com.belbera.cut.paste.photo.effect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class PhotoCutActivity extends Activity implements View.OnClickListener{

	CropView cropView;
	RelativeLayout cropLayout;
	InterstitialAdManager adManager;
	Dialog featherDialog;
	/**
	 * Stays null if loading fails; MasterActivity reads it through getInstance.
	 */
	Bitmap sourceBitmap=null;
	private int screenWidth,screenHeight;
	
	static PhotoCutActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photocrop);
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		adManager = new InterstitialAdManager(PhotoCutActivity.this);
		instance = this;

		cropLayout = (RelativeLayout)findViewById(R.id.cropLyt);
		findViewById(R.id.retryBtn).setOnClickListener(this);
		findViewById(R.id.InnercropBtn).setOnClickListener(this);
		findViewById(R.id.outerCropBtn).setOnClickListener(this);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// The screen size must be known before loadSourceBitmap, because it scales to
					// these values.
					try {
						screenWidth = metrics.widthPixels;
						screenHeight = metrics.heightPixels;
					} catch (Exception e) {
					}
		
		

		sourceBitmap = loadSourceBitmap(getIntent().getStringExtra("mImageUri"));
		// A missing or unreadable photo closes this screen instead of crashing it.
		if (sourceBitmap == null) {
			Toast.makeText(this, "Unable to open this photo!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The crop layout matches the bitmap's size and is centred. MasterActivity draws
		// CropView.points onto a bitmap of this same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		cropLayout.setLayoutParams(params);
		cropView = new CropView(PhotoCutActivity.this);
		cropView.setBitmap(sourceBitmap);
		cropLayout.addView(cropView);
		
		// Unlike the editor's hint, this one is shown every time the screen opens.
		final Dialog dialog=new Dialog(this,R.style.TemplateDialog);
		dialog.setContentView(R.layout.hint1dialog);
		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
		dialog.show();
	}
	
	public static PhotoCutActivity getInstance(){
		return instance;
	}

	private Bitmap loadSourceBitmap(String imgPath) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// For an unreadable path the size stays at -1 and the loop is skipped, so the null check
		// below ends the load.
		BitmapFactory.decodeFile(imgPath, options);

		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		final int MAX_SIZE = 1200;

		// For example, 3264x2448 becomes 1632x1224, which is still over 1200, then 816x612 with
		// sample 4.
		while(width > MAX_SIZE || height > MAX_SIZE) {
			width /= 2;
			height /= 2;    
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;

		final Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath, options);
		if (imageBitmap == null) return null;
		return BitmapScaler.scaleBitmap(imageBitmap,screenWidth, screenHeight, BitmapScaler.ScaleMode.FIT);
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.retryBtn:
			cropView.reset();
			// Hides the crop options panel along with clearing the traced outline.
			findViewById(R.id.optionLyt).setVisibility(View.GONE);
			break;

		case R.id.InnercropBtn:
				// The collage case returns before the feather question is asked.
				if (returnCrop(true)) break;
				featherDialog =new Dialog(this,R.style.aleartDialog);
				featherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				featherDialog.setContentView(R.layout.feather_dialog);
				ImageView preview = (ImageView)featherDialog.findViewById(R.id.img);
				preview.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_feather));
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						switch (v.getId()) {
						case R.id.btnimgDelete:
							// innerCrop false means MasterActivity skips the blur and keeps a hard
							// edge; btnDone sets it true to feather the edge.
							CropState.innerCrop = false;
							featherDialog.cancel();
							intent=new Intent(PhotoCutActivity.this,MasterActivity.class);
							intent.putExtra("crop", true);
							startActivity(intent);
							adManager.showAd();
							// Finishes through the static instance, which is this activity.
							PhotoCutActivity.getInstance().finish();
							break;

						case R.id.btnDone:
							CropState.innerCrop = true;
							featherDialog.cancel();
							intent=new Intent(PhotoCutActivity.this,MasterActivity.class);
							intent.putExtra("crop", true);
							startActivity(intent);
							adManager.showAd();
							PhotoCutActivity.getInstance().finish();
							break;
						}
					}
				};
				(featherDialog.findViewById(R.id.btnDone)).setOnClickListener(listener);
				(featherDialog.findViewById(R.id.btnimgDelete)).setOnClickListener(listener);
				featherDialog.show();

			break;
		case R.id.outerCropBtn:
			// CropState.innerCrop is not set on this path, so it keeps any earlier value, which
			// MasterActivity still reads.
			if (returnCrop(false)) break;
			intent=new Intent(PhotoCutActivity.this,MasterActivity.class);
			intent.putExtra("crop", false);
			startActivity(intent);
			cropView.hasStart=false;
			instance.finish();
		}
	}


	/**
	 * Started from the collage, a crop ends here with the "crop" extra; the collage reads
	 * sourceBitmap through getInstance.
	 */
	private boolean returnCrop(boolean inner) {
		// Without the collage flag this returns false, and the caller goes on to MasterActivity.
		if (!getIntent().getBooleanExtra("isFromCollage", false)) return false;
		setResult(RESULT_OK, new Intent().putExtra("crop", inner));
		finish();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adManager != null)	{
			// Reloads the interstitial so the showAd calls in the crop dialog have an ad ready.
			adManager.reloadAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
