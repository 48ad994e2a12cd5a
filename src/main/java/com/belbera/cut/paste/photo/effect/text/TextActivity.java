package com.belbera.cut.paste.photo.effect.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belbera.cut.paste.photo.effect.MasterActivity;
import com.belbera.cut.paste.photo.effect.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen for composing styled text. Done renders the preview into a bitmap and passes it to
 * MasterActivity.addLayer, or, when started for a result, to the file "myImage", before closing.
 */
public class TextActivity extends Activity implements OnClickListener {

	private SeekBar textSizeSeekBar;
	private TextView signaturePreview;
	private EditText editField;
	
	private String defaultText;
	private Typeface currentTypeface;
	RelativeLayout mainLayout, textLayout;

	// variables for displaying horizontal font list
	private Gallery fontGallery;
	private FontAdapter fontAdapter;

	/**
	 * Toggle state for underline and shadow. Each press flips it, and the normal button clears
	 * both.
	 */
	private boolean underlineEnabled = false, shadowEnabled = false;
	private LineColorPicker colorPicker;
	public static String TEMP_FILE_PREFIX="text_temp_";

	private int screenHeight, screenWidth;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


		setContentView(R.layout.activity_text);
		
		AdView adView=(AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder()
        .build());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// setting screen height and width according to the current screen
		// resolution,
		// so that it is shown perfectly on every screen.
		try {
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		} catch (Exception e) {
		}

		// getting id's
		mainLayout = (RelativeLayout) findViewById(R.id.mlayout);
		textLayout = (RelativeLayout) findViewById(R.id.textlyt);
		editField = (EditText) findViewById(R.id.editfield);
		colorPicker=(LineColorPicker) findViewById(R.id.picker);
		signaturePreview = (TextView) findViewById(R.id.signaturePreview);
		signaturePreview.setTextSize(20);
		// The plain text, with no spans. Turning underline off or pressing normal restores this,
		// which drops any underline span.
		defaultText = signaturePreview.getText().toString();
		
		// setting on click listener to all the buttons
		findViewById(R.id.normalBtn).setOnClickListener(this);
		findViewById(R.id.boldBtn).setOnClickListener(this);
		findViewById(R.id.italicBtn).setOnClickListener(this);
		findViewById(R.id.bolditalicBtn).setOnClickListener(this);
		findViewById(R.id.underLineBtn).setOnClickListener(this);
		findViewById(R.id.shadowBtn).setOnClickListener(this);
		findViewById(R.id.btn_editText_done).setOnClickListener(this);
		findViewById(R.id.btn_activity_done).setOnClickListener(this);
		findViewById(R.id.btn_activity_cancel).setOnClickListener(this);

		// creating fontAdapter object in order to display fonts
		fontAdapter = new FontAdapter(this);
		fontGallery = (Gallery) findViewById(R.id.fontGrid);

		fontGallery.setAdapter(fontAdapter);
		// To set the font on preview textview
		fontGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Gallery positions match fontNames indexes because the adapter's count is
				// fontNames.length. currentTypeface stays null until a font is picked, and
				// setTypeface(null, style) then falls back to the default family in that style.
				currentTypeface = Typeface.createFromAsset(getAssets(),
						FontAdapter.fontNames[position]);
				signaturePreview.setTypeface(currentTypeface);
			}
		});
		
		// Square area with each side equal to the screen width, e.g. 1080x1080 on a screen 1080 px
		// wide.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		// for keeping relative layout in centre
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(layoutParams);
		
		//getting seekbar id.
		textSizeSeekBar=(SeekBar)findViewById(R.id.textSizeSeekbar);
	
		//setting change listener on seekbar to set text size dynamically.
		textSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		//setting colors
		
		colorPicker.setColors(ColorPalette.COLORS);
		// Colour index 1 is selected before the listener is registered, so the preview is coloured
		// directly here to stay in step with the picker.
		colorPicker.setSelectedColor(ColorPalette.COLORS[1]);
		applyTextColor(colorPicker.getColor());
		//on color change listener
		ColorChangeListener listener = new ColorChangeListener() {
			
			@Override
			public void onColorChanged(int color) {
				applyTextColor(color);
			}
		};
		colorPicker.setOnColorChangedListener(listener);
	}

	private void applyTextColor(int color)
	{
		signaturePreview.setTextColor(color);
	}
	

	// Seekbar listener to change text size of preview
	OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// applying change to signature preview text view.
			float textSize = progress;
			// Progress is tenths of an sp, e.g. 250 gives 25 sp. Progress 0 gives size 0.
			signaturePreview.setTextSize(textSize / 10);
		}
	};

	// onclick handling
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// To write the user entered text in preview field.
		case R.id.btn_editText_done:
			// Empty input is ignored, and the previous text stays. New text comes without
			// underline, so the underline button is turned off with it.
			if (editField.getText().length() != 0) {
				defaultText = editField.getText().toString();
				signaturePreview.setText(editField.getText().toString());
				underlineEnabled = false;
				findViewById(R.id.underLineBtn).setBackgroundResource(
						R.drawable.btn_underline);
			}
			break;
			
		// To set text style to normal.
		case R.id.normalBtn:
			// Normal also turns off underline and shadow, not just bold and italic.
			resetStyleButtons();
			findViewById(R.id.normalBtn).setBackgroundResource(
					R.drawable.btn_normal_hover);
			findViewById(R.id.underLineBtn).setBackgroundResource(
					R.drawable.btn_underline);
			findViewById(R.id.shadowBtn).setBackgroundResource(
					R.drawable.btn_shadow);
			signaturePreview.setTypeface(currentTypeface, Typeface.NORMAL);
			signaturePreview.setText(defaultText);
			underlineEnabled = false;
			signaturePreview.setShadowLayer(0, 0, 0, 0);
			shadowEnabled = false;
			break;

		// to set the font as bold
		case R.id.boldBtn:
			resetStyleButtons();
			findViewById(R.id.boldBtn).setBackgroundResource(
					R.drawable.btn_bold_hover);
			signaturePreview.setTypeface(currentTypeface, Typeface.BOLD);
			break;

		// to set the font as italic
		case R.id.italicBtn:
			resetStyleButtons();
			findViewById(R.id.italicBtn).setBackgroundResource(
					R.drawable.btn_italics_hover);
			signaturePreview.setTypeface(currentTypeface, Typeface.ITALIC);

			break;

		// to set the font text as bold italic
		case R.id.bolditalicBtn:
			resetStyleButtons();
			findViewById(R.id.bolditalicBtn).setBackgroundResource(
					R.drawable.btn_bolditalics_hover);
			signaturePreview.setTypeface(currentTypeface, Typeface.BOLD_ITALIC);

			break;

		// to set under line to text
		case R.id.underLineBtn:
			if (!underlineEnabled) {
				// The underline covers the whole current text, including any later restyle of the
				// same string.
				SpannableString content = new SpannableString(
						signaturePreview.getText());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				signaturePreview.setText(content);
				underlineEnabled = true;
				findViewById(R.id.underLineBtn).setBackgroundResource(
						R.drawable.btn_underline_hover);
			} else {
				signaturePreview.setText(defaultText);
				underlineEnabled = false;
				findViewById(R.id.underLineBtn).setBackgroundResource(
						R.drawable.btn_underline);
			}
			break;

		// to set shadow around text
		case R.id.shadowBtn:
			if (!shadowEnabled) {
				// Blur radius 5 and offset 4,4 in black. A radius of 0 below removes the shadow.
				signaturePreview.setShadowLayer(5, 4, 4, Color.BLACK);
				shadowEnabled = true;
				findViewById(R.id.shadowBtn).setBackgroundResource(
						R.drawable.btn_shadow_hover);
			} else {
				signaturePreview.setShadowLayer(0, 0, 0, 0);
				shadowEnabled = false;
				findViewById(R.id.shadowBtn).setBackgroundResource(
						R.drawable.btn_shadow);
			}
			break;

		//To make the text visible on the main canvas.
		case R.id.btn_activity_done:			
			MasterActivity mainActivity =MasterActivity.getInstance();
			//converting the textview into bitmap 
			// The bitmap takes the preview's laid-out size. Bitmap.createBitmap throws if either
			// size is 0.
			Bitmap canvasBitmap = Bitmap.createBitmap(signaturePreview.getWidth(),
					signaturePreview.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas textCanvas = new Canvas(canvasBitmap);
			Drawable bgDrawable = signaturePreview.getBackground();
			if (bgDrawable != null)
				bgDrawable.draw(textCanvas);
			else
				signaturePreview.draw(textCanvas);
			//making it visible
			if (getCallingActivity() != null) {
				// Started for a result (the collage): hand the picture over in the file "myImage".
				try {
					FileOutputStream out = openFileOutput("myImage", MODE_PRIVATE);
					canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
			} else {
				mainActivity.addLayer(canvasBitmap);
			}
			// Closes only after the bitmap has been handed over, so the preview is still valid
			// while it is drawn.
			finish();
			break;

		//sending back to main activity.
		case R.id.btn_activity_cancel:
			finish();
			break;
		}
	}
	

	// Clearing button selections.
	private void resetStyleButtons() {
		findViewById(R.id.normalBtn).setBackgroundResource(R.drawable.btn_normal);
		findViewById(R.id.boldBtn).setBackgroundResource(R.drawable.btn_bold);
		findViewById(R.id.italicBtn).setBackgroundResource(
				R.drawable.btn_italics);
		findViewById(R.id.bolditalicBtn).setBackgroundResource(
				R.drawable.btn_bolditalics);
	}

	// Uses an image picked from the gallery as the background of the main
	// layout.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled. Any failure is swallowed and leaves the background
		// unchanged.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 1:
				// Gallery selection
				try {
					Uri selectedImageUri = data.getData();
					Log.i("check", "uri:" + selectedImageUri);
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(
							selectedImageUri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					// Scaled to the same square as mainLayout, so the aspect ratio is not kept.
					bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
							screenWidth, false);
					Log.i("check", "bitmap " + bitmap);
					Drawable d = new BitmapDrawable(getResources(), bitmap);
					mainLayout.setBackgroundDrawable(d);
					cursor.close();
				} catch (Exception e) {

				}

				break;
			}
	}
}
