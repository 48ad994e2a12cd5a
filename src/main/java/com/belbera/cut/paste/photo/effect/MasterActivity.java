/*
 * Shows the cut-out from the crop screen as a movable layer over a chosen background, and saves
 * the composite as a JPEG. onCreate reads the crop screen's sourceBitmap and CropView.points, and
 * builds maskedBitmap from them. It hands that bitmap to the layer view through addLayer, then
 * loads a bundled background. Backgrounds come from the thumbnail gallery, or from a picked image
 * copied into tempFile. saveImage also uses tempFile as scratch space, then copies it to a
 * numbered file and may open the share screen. tempFile is deleted in onDestroy.
 */
package com.belbera.cut.paste.photo.effect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbera.cut.paste.photo.effect.multitouch.layers.BitmapLayer;
import com.belbera.cut.paste.photo.effect.multitouch.layers.Layer;
import com.belbera.cut.paste.photo.effect.multitouch.photosortr.PhotoSortrView;
import com.belbera.cut.paste.photo.effect.text.TextActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MasterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private int screenWidth,screenHeight;
	private RelativeLayout imageLayout;
	/**
	 * Same size and config as the source bitmap; after onCreate it holds only the kept part of the
	 * cut, with the rest transparent.
	 */
	Bitmap maskedBitmap;
	private ImageView backgroundImage;
	private Gallery thumbnailGallery;
	/**
	 * From the "crop" extra: true keeps the inside of the outline, false keeps the outside.
	 */
	private boolean cropMode;
	Bitmap previewBitmap;
	private SharedPreferences preferences;
	/**
	 * Set in onCreate so other screens can reach this activity through getInstance; it holds the
	 * last created instance.
	 */
	static MasterActivity instance;
	InterstitialAdManager adManager;
	private PhotoSortrView photoSorter;
	private  int bannerHeight=100;
	private  RectF bounds=new RectF();
	/**
	 * Set by the save dialog's Yes button and cleared once the share screen is started.
	 */
	boolean shareAfterSave=false;
	/**
	 * Index into CropState.backgroundResources; the first background shown is index 1, and it is
	 * passed on to the adjust screen as "bgpos".
	 */
	int backgroundIndex = 1;
	/**
	 * Shared with photoSorter through setLayers; each addLayer call appends here and passes the
	 * whole list again.
	 */
	public ArrayList<Layer> layers=new ArrayList<Layer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		instance = this;
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest= new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adManager = new InterstitialAdManager(MasterActivity.this);
		
		imageLayout = (RelativeLayout)findViewById(R.id.mlayout);
		backgroundImage = (ImageView)findViewById(R.id.bakgroundImage);
		thumbnailGallery = (Gallery)findViewById(R.id.commonGallery);
		thumbnailGallery.setAdapter(new ImageIdAdapter(this) );
		thumbnailGallery.setOnItemClickListener(this);
		
		findViewById(R.id.btn_ImageGallery).setOnClickListener(this);
		findViewById(R.id.selectImage).setOnClickListener(this);
		findViewById(R.id.addText).setOnClickListener(this);
		findViewById(R.id.saveBtn).setOnClickListener(this);
		findViewById(R.id.settingBtn).setOnClickListener(this);
		
		photoSorter= ((PhotoSortrView)findViewById(R.id.photoSorter));
		photoSorter.setVisibility(View.VISIBLE);
		
		//--------------------This Code for save files in sdcard------------------
		
		String basepath=Environment.getExternalStorageDirectory().toString();
		File file=new File(basepath+"/"+getString(R.string.app_name)+"/temp");
		file.mkdirs();

		// Without mounted external storage, the scratch file goes to the app's private files
		// directory.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			tempFile = new File(basepath+"/"+getString(R.string.app_name)+"/temp/", "img_cutpaste.jpg");	 
		}else {
			tempFile = new File(getFilesDir(), "img_cutpaste.jpg");
		}
		// A failed create is ignored; the FileOutputStreams opened later create the file anyway.
		try {
			tempFile.createNewFile();
		} catch (Exception e) {
		}
		
		final Bundle extras= getIntent().getExtras();
		if(extras != null)
		{
			cropMode = extras.getBoolean("crop");
		}
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} catch (Exception e) {
		}
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// The static instance keeps its reference after the crop screen finishes, so the bitmap is
		// still reachable here. This needs the crop screen to have loaded a bitmap first.
		final Bitmap bmp = PhotoCutActivity.getInstance().sourceBitmap;
		maskedBitmap= Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(maskedBitmap);
        
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The colour does not matter; only the opaque pixels of the filled path act as the mask
        // for the xfermode step.
        paint.setColor(0xFF333333 );
        
        if(CropState.innerCrop){
        	// An inner crop chosen with feathering blurs the path edge by a radius of 50, so the
        	// mask fades out instead of cutting hard.
        	paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
			bounds.top=bannerHeight;
			bounds.bottom=bounds.top+(bannerHeight/2);
			bounds.left=0;
			final String heading="hello";
			bounds.right=(int)paint.measureText(heading);
		}
		// Draw the cut outline, then keep the source bitmap inside or outside of it
		Path path = new Path();
	      // The path starts at the first point, not at (0,0). The default fill style paints the
	      // enclosed area opaque.
	      for(int i = 0; i < CropView.points.size(); i++) {
	        // The points are used as they are, in the same pixel space as maskedBitmap, which
	        // matches the crop layout's size.
	        if (i == 0) path.moveTo(CropView.points.get(i).x, CropView.points.get(i).y);
	        else path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
	      }
	      canvas.drawPath(path, paint);
	      // SRC_IN keeps the source only where the path was painted, and SRC_OUT only where it was
	      // not. The mode must be set after drawPath, or the path itself would be composited.
	      if(cropMode)paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	      else paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		
		  canvas.drawBitmap(bmp, 0, 0, paint);
		  preferences= PreferenceManager.getDefaultSharedPreferences(this);
		  // The hint shows only on the first run: the flag is stored as false right after the
		  // dialog is shown.
		  if(preferences.getBoolean("help2", true)){
			  final Dialog dialog=new Dialog(this,R.style.TemplateDialog);
				dialog.setContentView(R.layout.hint2dialog);
				dialog.findViewById(R.id.hint2).setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						dialog.cancel();
						return false;
					}
				});
				dialog.show();
				SharedPreferences.Editor ed=preferences.edit();
				ed.putBoolean("help2", false);
				ed.commit();
			}
		  	         
		  // Adding the layer before the background loads is fine, because the background only
		  // resizes the container around it.
		  addLayer(maskedBitmap);
		  
		  	   loadBackgroundResource(backgroundIndex);
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void loadBackgroundResource(int index) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// This bounds-only pass reads the size without allocating pixels, so the sample size can
		// be chosen before the real decode.
		BitmapFactory.decodeResource(this.getResources(),CropState.backgroundResources[index], options);
		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		final int MAX_SIZE = 1200;

		// Halves until both sides are at most 1200. For example, 4000x3000 becomes 2000x1500
		// (sample 2), then 1000x750 (sample 4), and the loop stops.
		while(width > MAX_SIZE || height > MAX_SIZE) {
			width /= 2;
			height /= 2;    
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;


		final Bitmap imageBitmap = BitmapFactory.decodeResource(this.getResources(), CropState.backgroundResources[index], options);




		// Fits the image inside the screen minus 80 px on each axis, leaving a margin around the
		// picture.
		previewBitmap = BitmapScaler.scaleBitmap(imageBitmap,screenWidth - 80, screenHeight - 80, BitmapScaler.ScaleMode.FIT);
		backgroundImage.setImageBitmap(previewBitmap);




		// Sizes the container to the preview and centres it, so the layers sit exactly over the
		// background and a save captures only that area.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewBitmap.getWidth(), previewBitmap.getHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageLayout.setLayoutParams(params);
		
	}
	
	public static MasterActivity getInstance(){ 
		return instance;
	}
	
	@Override
	public void onClick(View v) { 
		Intent intent;
		switch (v.getId()) 
		{ 
		case R.id.selectImage:
			 // Toggles the background options panel each time the button is pressed.
			 if (findViewById(R.id.bgOption).getVisibility() == View.GONE) 
				    findViewById(R.id.bgOption).setVisibility(View.VISIBLE);
				else 
					findViewById(R.id.bgOption).setVisibility(View.GONE);
			break;
		case R.id.addText:
			intent=new Intent(this,TextActivity.class);
			MasterActivity.this.startActivity(intent);
			break;
		case R.id.settingBtn:
			intent=new Intent(this,ImageAdjustActivity.class);
			intent.putExtra("crop", cropMode);
			intent.putExtra("bgpos", backgroundIndex);
			startActivity(intent);
			break;
		case R.id.saveBtn:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setTitle("Save");
			builder.setMessage("Your Work is not saved!! Would you like to save your work?").setCancelable(true)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					shareAfterSave = true;
					// shareAfterSave must be set before saveImage runs, because saveImage reads it
					// after a successful save to open the share screen.
					saveImage();
					adManager.showAd();	
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();

				}
			});

			final AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.btn_ImageGallery: { 
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT); 
			// Request code 1 is the only case onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
	    }
		}
	} 
	
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		while (true) {
			// read returns -1 at end of stream; a short read writes only the bytes it got.
			int read = input.read(buffer);

			if (read == -1) {
				break;
			}

			output.write(buffer, 0, read);
		}
		return;
	}
	
	private File tempFile;
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)  {
		super.onActivityResult(requestCode, resultCode, intent); 
		// A cancelled pick leaves the current background unchanged.
		if (resultCode == Activity.RESULT_OK ){
			switch(requestCode)   {
			case 1:
			try { 
				// The picked content is copied into tempFile first, so it can be decoded by path
				// with the two-pass sampling below.
				InputStream inputStream = getContentResolver().openInputStream(intent.getData());
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(tempFile);
					copyStream(inputStream, fileOutputStream);
				} finally {
					// The streams are closed even if the copy throws. Any exception in this case
					// is swallowed, and the old background stays.
					if (fileOutputStream != null) fileOutputStream.close();
					inputStream.close();
				}

				loadBackgroundFile(tempFile.getPath());
			}catch (Exception e){} 
				break; 
			}
		}   
	} 
	
	private void loadBackgroundFile(String path) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		// This limit is lower than the bundled backgrounds' 1200. For example, 2500x1800 becomes
		// 1250x900 (sample 2), then 625x450 (sample 4).
		final int MAX_SIZE = 1000;

		while(width > MAX_SIZE || height > MAX_SIZE) {
			width /= 2;
			height /= 2;    
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;

		final Bitmap imageBitmap = BitmapFactory.decodeFile(path, options);
		previewBitmap = BitmapScaler.scaleBitmap(imageBitmap,screenWidth - 80, screenHeight - 80, BitmapScaler.ScaleMode.FIT);
		backgroundImage.setImageBitmap(previewBitmap);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewBitmap.getWidth(), previewBitmap.getHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageLayout.setLayoutParams(params);
	}
	
	
	/**
	 * Static, and reassigned on every save.
	 */
	private static String fileNamePrefix;
	private File savedFile;
	  protected final void saveImage() {
			fileNamePrefix = "img_cutpaste";
			imageLayout.setDrawingCacheEnabled(true);
			final int width = imageLayout.getMeasuredWidth();
			final int height = imageLayout.getMeasuredHeight();
			// Lays the container out at its measured size, so the drawing cache captures the
			// background and all layers as they are shown.
			imageLayout.layout(0, 0, width, height);
			final Bitmap imageBitmap = imageLayout.getDrawingCache(true);
			FileOutputStream fileoutputstream = null;
			boolean saved = false;
		
			try {
				fileoutputstream = new FileOutputStream(tempFile);
				// saved is compress's result; the later copy runs only when it is true.
				saved = imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileoutputstream);
				fileoutputstream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MasterActivity.this);
			// The counter is stored before the file is written, so the third save goes to
			// img_cutpaste3.jpg even if an earlier save failed.
			final int counter = preferences.getInt("count", 0)+1;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putInt("count", counter);
			ed.commit();
			
			String basepath=Environment.getExternalStorageDirectory().toString();
			File file=new File(basepath+"/"+getString(R.string.app_name)+"/DCIM");
			file.mkdirs();

			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				savedFile = new File(basepath+"/"+getString(R.string.app_name)+"/DCIM/", fileNamePrefix+counter+".jpg");
				FileOutputStream outStream=null;
				try {
					// Opening and closing the stream creates the destination as an empty file
					// before the copy fills it.
					outStream = new FileOutputStream(savedFile);
					outStream.close();
				} catch (IOException e) {
					 
					e.printStackTrace();
				}
			}else {
				// On the internal fallback the name has no counter or extension, so each save
				// replaces the one before.
				savedFile = new File(getFilesDir(), fileNamePrefix);
			}

			try {
				// A temp file that could not be written is not copied as the user's work.
				if (saved) copyFile(tempFile, savedFile);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}

			// Re-centres the container at the captured size, since the layout call above placed it
			// at (0,0).
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight());
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imageLayout.setLayoutParams(params);
			imageLayout.setDrawingCacheEnabled(false);
			// A failed save is reported as such; nothing is scanned or shared.
			if (!saved) {
				Toast.makeText(MasterActivity.this, "Save failed!", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(MasterActivity.this, "Save to : "+basepath, Toast.LENGTH_SHORT).show();
			
			try {
				// Asks the media scanner to index the new file so gallery apps can list it; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(getApplicationContext(),new String[] { savedFile.getAbsolutePath() }, null,
						  new MediaScannerConnection.OnScanCompletedListener() {
				          	    public void onScanCompleted(String path, Uri uri) {
				          	    }
				          	});
				// Any exception from the scan or the broadcast is ignored; the save has already
				// succeeded by this point.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
			}
				
			
			
			if(shareAfterSave){
				Intent intent=new Intent(MasterActivity.this,ShareActivity.class);
				// The share screen gets a file path, not a content URI, under the "mImageUri"
				// extra.
				intent.putExtra("mImageUri", savedFile.getAbsolutePath());
				startActivity(intent);
				shareAfterSave = false;
			}
			
			
			
			
			


		}	

	/**
	 * Copies until read returns 0 or less. An existing destination is overwritten. Both streams
	 * are closed, also when the copy fails.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null) out.close();
		}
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
			// The interstitial is reloaded on every resume, so a later showAd has an ad ready.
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
		// The scratch file holds both picked backgrounds and save captures, so it is removed when
		// the screen goes away.
		if(tempFile!=null && tempFile.exists()){
			tempFile.delete();
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The gallery position is used directly as the index into CropState.backgroundResources.
		backgroundIndex = position;
		loadBackgroundResource(backgroundIndex);
	}

	public final void addLayer(Bitmap bitmap) {
		layers.add(new BitmapLayer(bitmap, getResources()));
        // The full list is passed again on every add, so the view always holds all layers.
        photoSorter.setLayers(MasterActivity.this, layers);
        photoSorter.invalidate();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The centre key goes to the layer view and is consumed; every other key falls through
			// to the default handling.
			photoSorter.onCenterKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
