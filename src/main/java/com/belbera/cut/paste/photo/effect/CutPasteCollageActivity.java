/*
 * Runs a collage editor screen: a background image fills a centred layout sized to the scaled
 * bitmap, and cut-out photos and text images are stacked on it as EditableImageView layers. A
 * photo from the camera or gallery is staged in tempPhotoFile and handed to PhotoCutActivity by
 * path. The bitmap that comes back is masked along CropView.points, saved as a PNG by ClipSaveTask
 * and added as a layer, while text comes back from TextActivity through the private file myImage.
 * Saving captures the layout's drawing cache into tempPhotoFile, copies it to a JPEG and, on
 * success, may open ShareActivity and then finishes. Request codes tie each startActivityForResult
 * call to its branch in onActivityResult, and tempPhotoFile is shared by all these steps until
 * onDestroy deletes it.
 */
package com.belbera.cut.paste.photo.effect;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbera.cut.paste.photo.effect.text.TextActivity;
import com.belbera.cut.paste.photo.effect.utils.EditableImageView;
import com.belbera.cut.paste.photo.effect.utils.RecyclerItemTouchListener;
import com.belbera.cut.paste.photo.effect.utils.SessionHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo editor with cropping, background blur, and collage features.
 */
public class CutPasteCollageActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static name prefix for saved collages; each CollageSaveTask constructor sets it before the
     * task runs, and it is joined with the current time in milliseconds to form the file name.
     */
    private static String bgChangeFileName;
    /**
     * Layers added through addEditableImage, in insertion order; onDelete removes an entry and
     * onTop moves one to the end. Created in onCreate, so addEditableImage depends on onCreate
     * having run.
     */
    private ArrayList<View> stickerViews;

    /**
     * Layer currently in edit mode, or null before any layer is added; setCurrentEditView and
     * onEdit switch it, and a background touch or the save button take it out of edit mode.
     */
    public EditableImageView currentEditView;

    private ImageView backgroundView;
    /**
     * Scaled background last shown in backgroundView; its width and height also become the size of
     * collageLayout.
     */
    private Bitmap currentBitmap;

    /**
     * Container of the background and of every layer; its drawing cache is what CollageSaveTask
     * writes out as the collage.
     */
    private RelativeLayout collageLayout;
    /**
     * Display size in pixels, read once in onCreate; both background loaders fit their bitmap
     * within limits derived from these two values.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Told when the screen resumes and when a collage has been saved.
     */
    private SessionHelper sessionTracker;

    /**
     * Set by the save button and cleared by a failed save. While false, back with no panel open
     * shows the exit dialog; while true, back leaves directly, and a finished save opens the share
     * screen.
     */
    private boolean saveRequested = false;

    /**
     * Saves the collage as a JPEG and finishes the activity.
     */
    private class CollageSaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Drawing cache of collageLayout, captured on the UI thread in onPreExecute and recycled
         * after a successful save.
         */
        private Bitmap collageBitmap = null;
        /**
         * External storage state read before the background work starts; it decides whether the
         * copy goes to the public app folder or to app-private storage.
         */
        private String mountState;
        /**
         * Result of the JPEG compress; doInBackground clears it when the copy to the final file
         * throws. It stays false when the temp file cannot be opened, since the compress never
         * runs.
         */
        private boolean saved;
        /**
         * Weak reference to the activity, used as the Toast context; the other calls in this task
         * go through the enclosing instance.
         */
        private WeakReference<CutPasteCollageActivity> mActivityRef;
        CollageSaveTask(CutPasteCollageActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            // The shared prefix is reset before every save.
            bgChangeFileName = "image_bgChange";
        }
        @Override
        protected void onPreExecute() {
            // The cache stays enabled until onPostExecute turns it off again.
            collageLayout.setDrawingCacheEnabled(true);
            collageBitmap = collageLayout.getDrawingCache(true);
            try {
                FileOutputStream out = new FileOutputStream(tempPhotoFile);
                // Compress and write run here on the UI thread, at quality 90 out of 100;
                // doInBackground only copies the finished file.
                saved = collageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mountState = Environment.getExternalStorageState();
            super.onPreExecute();

        }
        /**
         * Picks the destination and copies the staged JPEG into it. With storage mounted the name
         * is image_bgChange, then the millisecond time, then .jpg; otherwise it is a fixed
         * image_bgChange file in getFilesDir with no extension, which the next save there
         * truncates and rewrites.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            File dirFile = new File(android.os.Environment.getExternalStorageDirectory() + "/"+getString(R.string.app_name)+"/DCIM");
            // The mkdirs result is ignored; if the folder is missing, opening the output throws
            // inside copyFile and saved becomes false.
            dirFile.mkdirs();
            if (android.os.Environment.MEDIA_MOUNTED.equals(mountState)) {
                savedFile = new File(android.os.Environment.getExternalStorageDirectory() + "/"+getString(R.string.app_name)+"/DCIM/" + bgChangeFileName + System.currentTimeMillis() + ".jpg");
            } else {
                savedFile = new File(getFilesDir(), bgChangeFileName);
            }
            try {
                // A temp file that could not be written is not copied as the collage.
                if (saved) copyFile(tempPhotoFile, savedFile);
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            return null;
        }
        /**
         * Back on the UI thread: reports the result, recycles the captured bitmap, asks for the
         * new file to be indexed, opens ShareActivity when saveRequested is set, records the save
         * and closes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            collageLayout.setDrawingCacheEnabled(false);
            CutPasteCollageActivity activity = mActivityRef.get();
            // A failed save is reported as such; the editor stays open with the collage, and back
            // asks again before leaving it.
            if (!saved) {
                Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
                saveRequested = false;
                return;
            }
            Toast.makeText(activity, "Save to : " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            if (collageBitmap != null) {
                collageBitmap.recycle();
                collageBitmap = null;
            }
            // The scanner takes an array of paths; here it holds just the saved file.
            String filePaths[] = new String[1];
            filePaths[0] = savedFile.getAbsolutePath();

            MediaScannerConnection.OnScanCompletedListener scanComplete = new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            };
            try {
                // From KitKat on, the single file is indexed through MediaScannerConnection; older
                // versions get a media-mounted broadcast for the whole external storage root. Any
                // failure is only logged and does not stop the save.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(getApplicationContext(), filePaths, null, scanComplete);
                } else {
                    sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (saveRequested) {
                Intent shareIntent = new Intent(activity, ShareActivity.class);
                // ShareActivity receives the absolute path of the saved file as the mImageUri
                // extra.
                shareIntent.putExtra("mImageUri", savedFile.getAbsolutePath());
                startActivity(shareIntent);
            }
            // Recorded before finish so the session helper counts the save.
            sessionTracker.onImageSaved();
            // The editor closes after a save that succeeded.
            finish();
        }
    }

    private AdView adView;

    /**
     * Sixteen drawable backgrounds, indexed by the list position that the background picker
     * reports to loadBackgroundImage.
     */
    private int[] backgroundIds = {R.drawable.bg1, R.drawable.bg2,
            R.drawable.bg3, R.drawable.bg4,
            R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8,
            R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14,
            R.drawable.bg15, R.drawable.bg16};

    // Listener for selecting a background
    private BackgroundAdapter.BackgroundSelectListener backgroundSelectListener =
            new BackgroundAdapter.BackgroundSelectListener() {
                @Override
                public void onBackgroundSelected(int drawableId, int position) {
                    // Only the position is used; drawableId is not read, so the picker's item
                    // order has to match backgroundIds.
                    loadBackgroundImage(position);
                }
            };

    /**
     * Writes a masked cut-out to a PNG in the clippedphotos folder and asks for it to be indexed.
     * Unlike the collage save it shows no message and leaves the editor open.
     */
    private class ClipSaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Bitmap produced by applyBlurMask; the same bitmap is also shown as a layer, and this
         * task does not recycle it.
         */
        private Bitmap clipBitmap = null;
        private File clippedFile;
        private String fileNamePrefix = "clipped_image";
        private String mountState;
        /**
         * Result of the PNG compress; the copy in doInBackground runs only when it is true.
         */
        private boolean written;
        ClipSaveTask(Bitmap bitmap) {
            clipBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            try {
                FileOutputStream out = new FileOutputStream(tempPhotoFile);
                // PNG keeps the transparency around the cut-out; being lossless, it ignores the
                // quality argument.
                written = clipBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mountState = Environment.getExternalStorageState();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... ignored) {
            // The folder result is ignored, and a failed copy is only logged.
            File dirFileClipSave = new File(android.os.Environment.getExternalStorageDirectory() + "/"+getString(R.string.app_name)+"/clippedphotos");
            dirFileClipSave.mkdirs();
            // With storage mounted the name is clipped_image, then the millisecond time, then
            // .png; otherwise a fixed clipped_image file in app-private storage is overwritten
            // each time.
            if (android.os.Environment.MEDIA_MOUNTED.equals(mountState)) {
                clippedFile = new File(android.os.Environment.getExternalStorageDirectory() + "/"+getString(R.string.app_name)+"/clippedphotos/" + fileNamePrefix + System.currentTimeMillis() + ".png");
            } else {
                clippedFile = new File(getFilesDir(), fileNamePrefix);
            }
            try {
                // A temp file that could not be written is not copied as the cut-out.
                if (written) copyFile(tempPhotoFile, clippedFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            try {
                // Same indexing as the collage save, applied to the new PNG path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(
                            getApplicationContext(),
                            new String[]{clippedFile.getAbsolutePath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" +Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Horizontal list of thumbnails; the touch listener set in onCreate turns a tap into a new
     * layer.
     */
    private RecyclerView imagesListView;
    /**
     * Replaced with a fresh adapter each time the select-image button is pressed.
     */
    private ImageThumbAdapter imageThumbAdapter;


    /**
     * Builds the cut-out. The outline from CropView.points is filled as a blurred dark shape on a
     * blank bitmap the size of croppedBitmap, then croppedBitmap is drawn over it with SRC_IN when
     * cropped is true, keeping pixels inside the outline, or SRC_OUT, keeping pixels outside. The
     * points are used as pixel coordinates of croppedBitmap, since no transform is applied. The
     * result is saved by ClipSaveTask and added as a layer.
     */
    private void applyBlurMask(float blurRadius) {
        // A new bitmap starts fully transparent, so only the filled outline gains alpha.
        Bitmap mutableBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), croppedBitmap.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        // The colour is opaque, so the inside of the shape gets full alpha; only alpha matters for
        // the xfermode step.
        paint.setColor(0xFF333333);
        // The NORMAL blur fades the edge of the shape over blurRadius pixels on both sides of the
        // outline, giving soft alpha along it.
        MaskFilter blur = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blur);
        // The path starts at the first point, not at (0,0), and then follows the points in list
        // order.
        Path maskPath = new Path();
        for (int i = 0; i < CropView.points.size(); i++) {
            if (i == 0) maskPath.moveTo(CropView.points.get(i).x, CropView.points.get(i).y);
            else maskPath.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
        }
        canvas.drawPath(maskPath, paint);
        // SRC_IN keeps the photo in proportion to the mask's alpha and SRC_OUT in proportion to
        // its inverse. For an edge pixel with mask alpha 128, SRC_IN leaves about half the photo's
        // alpha and SRC_OUT about the other half. Either way the grey of the mask does not remain.
        if (cropped) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        canvas.drawBitmap(croppedBitmap, 0, 0, paint);
        // The save and the new layer share this bitmap; the save only reads it.
        new ClipSaveTask(mutableBitmap).execute();
        showCollageImage(mutableBitmap);
    }

    /**
     * Switches the previous layer out of edit mode before switching the new one in, so one layer
     * is in edit mode at a time.
     */
    private void setCurrentEditView(EditableImageView view) {
        if (currentEditView != null) {
            currentEditView.setInEdit(false);
        }
        currentEditView = view;
        view.setInEdit(true);
    }

    /**
     * Wraps a bitmap in a new EditableImageView on top of collageLayout, records it in
     * stickerViews and makes it the layer in edit mode. The listener keeps stickerViews and the
     * view tree in step when a layer is deleted.
     */
    public void addEditableImage(Bitmap bitmap) {
        final EditableImageView editableImageView = new EditableImageView(this);
        editableImageView.setBitmap(bitmap);
        editableImageView.setOperationListener(new EditableImageView.EditOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(editableImageView);
                collageLayout.removeView(editableImageView);
            }

            @Override
            public void onEdit(EditableImageView newEditableImageView) {
                // Moves edit mode to the layer that the view reports.
                currentEditView.setInEdit(false);
                currentEditView = newEditableImageView;
                currentEditView.setInEdit(true);
            }

            @Override
            public void onTop(EditableImageView editableImageView) {
                // Moves the layer to the end of stickerViews; nothing changes if it is already
                // last. For example [A, B, C] with onTop(A) becomes [B, C, A].
                int index = stickerViews.indexOf(editableImageView);
                if (index != stickerViews.size() - 1) {
                    View view = stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), view);
                }
            }
        });

        // MATCH_PARENT makes each layer cover the whole collage area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        collageLayout.addView(editableImageView, layoutParams);
        stickerViews.add(editableImageView);

        setCurrentEditView(editableImageView);
    }

    /**
     * Taken from PhotoCutActivity's instance after a crop result; applyBlurMask reads it as the
     * photo to mask.
     */
    private Bitmap croppedBitmap;
    /**
     * Read from the crop result's extras and used to choose SRC_IN or SRC_OUT; it keeps its
     * previous value when the result carries no extras.
     */
    private boolean cropped;

    /**
     * Adds the bitmap as a layer and hides the sticker pager.
     */
    public void showCollageImage(Bitmap bitmap) {
        addEditableImage(bitmap);
        stickerPager.setVisibility(View.GONE);
    }


    private File tempPhotoFile;
    /**
     * Destination chosen by the running CollageSaveTask; kept as a field so onPostExecute can pass
     * its path on.
     */
    private File savedFile;

    /**
     * Back closes an open panel first, checked in this order: background panel, image panel,
     * sticker pager. With none open it asks before leaving unless a save has been requested.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.panelBackground).getVisibility() == View.VISIBLE) {
            findViewById(R.id.panelBackground).startAnimation(slideDownAnimation);
            findViewById(R.id.panelBackground).setVisibility(View.GONE);
        } else if (findViewById(R.id.panelSelectImage).getVisibility() == View.VISIBLE) {
            findViewById(R.id.panelSelectImage).startAnimation(slideDownAnimation);
            findViewById(R.id.panelSelectImage).setVisibility(View.GONE);
        } else if (stickerPager.getVisibility() == View.VISIBLE) {
            stickerPager.setVisibility(View.GONE);
        }else if(!saveRequested){
            showExitDialog();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes without saving; No or cancelling the dialog leaves the editor as it is.
     */
    private void showExitDialog() {
        final AlertDialog.Builder alertDialog=new AlertDialog.Builder(CutPasteCollageActivity.this);
        alertDialog.setTitle("Exit");
        alertDialog.setMessage("Are you sure you want to Exit?")
                .setCancelable(true)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onClick(View view) {
        // Handles every button registered in onCreate. Each request code used here picks a branch
        // in onActivityResult: 2 text, 3 background from gallery, 4 photo from gallery, 5 camera.
        switch (view.getId()) {
            case R.id.selectImage:
                if (findViewById(R.id.panelSelectImage).getVisibility() == View.GONE) {
                    findViewById(R.id.panelSelectImage).setVisibility(View.VISIBLE);
                    findViewById(R.id.panelSelectImage).startAnimation(slideUpAnimation);
                } else {
                    findViewById(R.id.panelSelectImage).startAnimation(slideDownAnimation);
                    findViewById(R.id.panelSelectImage).setVisibility(View.GONE);
                }
                // A new thumbnail adapter is set on each press, whether the panel opens or closes.
                imageThumbAdapter = new ImageThumbAdapter(this);
                imagesListView.setAdapter(imageThumbAdapter);
                break;
            case R.id.backgroundBtn:
                if (findViewById(R.id.panelBackground).getVisibility() == View.GONE) {
                    findViewById(R.id.panelBackground).setVisibility(View.VISIBLE);
                    findViewById(R.id.panelBackground).startAnimation(slideUpAnimation);
                } else {
                    findViewById(R.id.panelBackground).startAnimation(slideDownAnimation);
                    findViewById(R.id.panelBackground).setVisibility(View.GONE);

                }
                break;
            case R.id.textBtn:
                startActivityForResult(new Intent(CutPasteCollageActivity.this, TextActivity.class), 2);
                break;
            case R.id.stickerBtn:
                stickerPager.setVisibility(View.VISIBLE);
                break;
            case R.id.saveBtn:
                // Set before the task starts, so onPostExecute opens the share screen and back no
                // longer asks.
                saveRequested = true;
                if (currentEditView != null) {
                    // The layer leaves edit mode before the layout is captured, so the capture
                    // shows it as it looks outside edit mode.
                    currentEditView.setInEdit(false);
                }
                new CollageSaveTask(this).execute();
                break;
            case R.id.btn_bg_close:
                findViewById(R.id.panelBackground).startAnimation(slideDownAnimation);
                findViewById(R.id.panelBackground).setVisibility(View.GONE);
                break;
            case R.id.btn_select_image_close:
                findViewById(R.id.panelSelectImage).startAnimation(slideDownAnimation);
                findViewById(R.id.panelSelectImage).setVisibility(View.GONE);
                break;
            case R.id.fromGallery:
                // A background picked from the gallery comes back under request 3 and is shown
                // without cropping.
                Intent backgroundIntent = new Intent();
                backgroundIntent.setType("image/*");
                backgroundIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(backgroundIntent, 3);
                findViewById(R.id.panelBackground).startAnimation(slideDownAnimation);
                findViewById(R.id.panelBackground).setVisibility(View.GONE);
                break;
            case R.id.ImagefromCamera:
                // The camera writes straight into tempPhotoFile; request 5 then sends that file on
                // to the crop screen.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    Uri outputFileUri;
                    if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        outputFileUri = Uri.fromFile(tempPhotoFile);
                    } else {
                        outputFileUri = FileProvider.getUriForFile(this, "com.belbera.cut.paste.photo.effect.provider", tempPhotoFile);
                    }
                    // The Uri built just above is used only below N. From N on, a FileProvider Uri
                    // under the package name plus .provider is used, because file Uris may not be
                    // passed to other apps there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    } else {
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                getApplicationContext().getPackageName()+".provider",
                                            tempPhotoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                    // When no camera app can handle the intent, nothing is started and the panel
                    // still closes.
                    if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                        startActivityForResult(intent, 5);
                    }

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                findViewById(R.id.panelSelectImage).startAnimation(slideDownAnimation);
                findViewById(R.id.panelSelectImage).setVisibility(View.GONE);
                break;
            case R.id.ImagefromGallery:
                Intent photoIntent = new Intent();
                photoIntent.setType("image/*");
                photoIntent.setAction(Intent.ACTION_GET_CONTENT);
                // A photo picked here comes back under request 4 and, unlike a background, is
                // cropped before use.
                startActivityForResult(photoIntent, 4);
                findViewById(R.id.panelSelectImage).startAnimation(slideDownAnimation);
                findViewById(R.id.panelSelectImage).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Copies src into dst, creating or truncating dst. The loop stops once read returns 0 or less.
     * Both streams are closed, also when the copy fails.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dst);
            int readStatus = 0;
            byte[] fileBuffer = new byte[1024];
            while ((readStatus = inStream.read(fileBuffer)) > 0) {
                outStream.write(fileBuffer, 0
                        , readStatus);
            }
        } finally {
            inStream.close();
            if (outStream != null) outStream.close();
        }
    }

    /**
     * Loaded in onCreate and reused for every panel toggle.
     */
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * Blur radius in pixels for the cut-out edge.
     */
    private float blurRadius = 34;

    /**
     * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Decodes the file at path at reduced resolution and fits it within the screen width and the
     * height less 120dp. It shows the result as the background and resizes collageLayout to
     * exactly that bitmap, so the layers, which match their parent, cover the image and nothing
     * else.
     */
    private void loadSelectedImage(String path){

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, dimensions);
        int imageWidth = dimensions.outWidth;
        int imageHeight = dimensions.outHeight;


        int inSampleSize = 1;
        // Halves until both sides are at most 1200. For 4000x3000: 2000x1500 with sample 2, then
        // 1000x750 with sample 4, so the decode yields about 1000x750.
        while(imageHeight > 1200 || imageWidth>1200) {
            imageHeight /= 2;
            imageWidth /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Screen height minus 120dp.

        int availableHeight = (int) (screenHeight - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics()));

        this.currentBitmap = BitmapScaler.scaleBitmap(
                bitmap, screenWidth,
                (availableHeight),
                BitmapScaler.ScaleMode.FIT);

        backgroundView.setImageBitmap(currentBitmap);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        currentBitmap.getWidth(),
                        currentBitmap.getHeight());

        // Centring keeps the resized collage in the middle of its parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        collageLayout.setLayoutParams(layoutParams);
    }

    /**
     * Loads selected background from drawable.
     *
     * @param position - position in backgroundIds int array.
     */
    private void loadBackgroundImage(int position) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), backgroundIds[position], dimensions);
        int imageWidth = dimensions.outWidth;
        int imageHeight = dimensions.outHeight;


        int inSampleSize = 1;
        // For 3000x2000: 1500x1000 with sample 2 is still too wide, then 750x500 with sample 4.
        while (imageHeight > 1400 || imageWidth > 1400) {
            imageHeight /= 2;
            imageWidth /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        Bitmap bitmap = BitmapFactory.decodeResource(
                getResources(),
                backgroundIds[position], options);

        // 20dp margin taken off both screen width and height.
        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        this.currentBitmap = BitmapScaler.scaleBitmap(
                bitmap, screenWidth - margin,
                (screenHeight - margin),
                BitmapScaler.ScaleMode.FIT);

        backgroundView.setImageBitmap(currentBitmap);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        currentBitmap.getWidth(),
                        currentBitmap.getHeight());

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        collageLayout.setLayoutParams(layoutParams);
    }

    /**
     * The temp folder lives under the app name on external storage. If it cannot be created, or
     * storage is not mounted, an app-private file is used instead. The same file stages camera
     * shots, gallery picks and both saves, and onDestroy deletes it.
     */
    private void createTempFiles() {
        File dirFile = new File(Environment.getExternalStorageDirectory().toString() + "/"+getString(R.string.app_name)+"/"+"temp");
        boolean success = true;
        // mkdirs runs only when the folder is missing; an existing folder counts as success.
        if (!dirFile.exists()) {
            success = dirFile.mkdirs();
        }
        String mountState = Environment.getExternalStorageState();
        if (success && android.os.Environment.MEDIA_MOUNTED.equals(mountState)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory().toString()+"/"+getString(R.string.app_name)+"/"+"temp/", "temp_photo.png");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.png");
        }
        // The empty file is created up front, and a failure is only logged.
        if (!tempPhotoFile.exists()) {
            try {
                tempPhotoFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the staged photo to PhotoCutActivity by path with isFromCollage set; request 6 brings
     * the result back to applyBlurMask.
     */
    private void startCropActivity() {
        Intent i = new Intent(CutPasteCollageActivity.this, PhotoCutActivity.class);
        i.putExtra("mImageUri", tempPhotoFile.getPath());
        i.putExtra("isFromCollage",true);
        startActivityForResult(i, 6);
    }
    /**
     * Creates the staging file, wires the buttons to onClick, reads the screen size used by both
     * background loaders, and sets up the background list, thumbnail list, sticker pager, slide
     * animations and layer list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutpaste_collage);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();// Load ads into Banner Ads
        adView.loadAd(adRequest);
        sessionTracker = new SessionHelper(this);
        createTempFiles();
        findViewById(R.id.selectImage).setOnClickListener(this);
        findViewById(R.id.backgroundBtn).setOnClickListener(this);
        findViewById(R.id.textBtn).setOnClickListener(this);
        findViewById(R.id.stickerBtn).setOnClickListener(this);
        findViewById(R.id.saveBtn).setOnClickListener(this);
        findViewById(R.id.btn_bg_close).setOnClickListener(this);
        findViewById(R.id.btn_select_image_close).setOnClickListener(this);
        findViewById(R.id.fromGallery).setOnClickListener(this);
        findViewById(R.id.ImagefromCamera).setOnClickListener(this);
        findViewById(R.id.ImagefromGallery).setOnClickListener(this);
        collageLayout = (RelativeLayout) findViewById(R.id.mlayout);
        backgroundView = (ImageView) findViewById(R.id.bgImageView);
        DisplayMetrics metrics = new DisplayMetrics();
        // If the metrics call throws, width and height stay 0, as in a new DisplayMetrics.
        try {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Layout manager for background recycler view.
        LinearLayoutManager bgLayoutManager
                = new LinearLayoutManager(this);
        bgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView backgroundListView = (RecyclerView) findViewById(R.id.bgListView);
        backgroundListView.setLayoutManager(bgLayoutManager);

        BackgroundAdapter adapter = new BackgroundAdapter(this);
        backgroundListView.setAdapter(adapter);
        adapter.setBackgroundSelectListener(backgroundSelectListener);


        LinearLayoutManager imagesLayoutManager = new LinearLayoutManager(this);
        imagesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        imagesListView = (RecyclerView) findViewById(R.id.imagesListView);
        imagesListView.setLayoutManager(imagesLayoutManager);
        imageThumbAdapter = new ImageThumbAdapter(this);
        imagesListView.setAdapter(imageThumbAdapter);
        adapter.setBackgroundSelectListener(backgroundSelectListener);



        imagesListView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(),
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap decodes the full-size file at the tapped position, with no
                        // sampling, and adds it as a layer.
                        Bitmap bitmap = BitmapFactory.decodeFile(imageThumbAdapter.imagePaths.get(position));
                        showCollageImage(bitmap);
                    }
                }));
        stickerPager = (ViewPager) findViewById(R.id.stickerViewPager);
        StickerPagerAdapter stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager());
        stickerPagerAdapter.addFragment(new StickerFragment());
        stickerPager.setAdapter(stickerPagerAdapter);

        slideDownAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up);

        stickerViews = new ArrayList<>();
        // Touches on the background go to onTouch, which can take the current layer out of edit
        // mode.
        backgroundView.setOnTouchListener(this);
    }

    /**
     * Pager adapter for the sticker fragments.
     */
    private class StickerPagerAdapter extends FragmentPagerAdapter {
        /**
         * getItem(position) returns fragments in the order they were added, and getCount() returns
         * their count.
         */
        private final List<Fragment> fragments = new ArrayList<>();

        StickerPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is handled, so a cancelled pick, shot, text or crop leaves the editor
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:

                    // The image is read from the app-private file myImage. If that file is not
                    // found, textBitmap stays null and is passed on as null.
                    Bitmap textBitmap = null;
                    try {
                        FileInputStream is = this.openFileInput("myImage");
                        textBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (IOException e) {e.printStackTrace();}

                    showCollageImage(textBitmap);
                    break;
                case 5:
                    // The camera result carries no bitmap here; the shot is already in
                    // tempPhotoFile.
                    startCropActivity();
                    break;
                case 6:
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        cropped = bundle.getBoolean("crop");
                    }
                        // The cropped bitmap arrives through the crop screen's static instance, not
                        // through the intent.
                        croppedBitmap = PhotoCutActivity.getInstance().sourceBitmap;
                    applyBlurMask(blurRadius);
                    break;
                case 3:
                    // The picked content is copied into tempPhotoFile so it can be decoded by
                    // path; any exception is logged and the background stays as it was.
                    if (intent != null) {
                        try {
                            InputStream in = getContentResolver().openInputStream(intent.getData());
                            OutputStream out = null;
                            try {
                                out = new FileOutputStream(tempPhotoFile);
                                copyStream(in, out);
                            } finally {
                                if (out != null) out.close();
                                if (in != null) {
                                    in.close();
                                }
                            }
                            loadSelectedImage(tempPhotoFile.getPath());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if (intent != null) {
                        try {
                            InputStream in = getContentResolver().openInputStream(intent.getData());
                            OutputStream out = null;
                            try {
                                out = new FileOutputStream(tempPhotoFile);
                                copyStream(in, out);
                            } finally {
                                if (out != null) out.close();
                                if (in != null) {
                                    in.close();
                                }
                            }
                            // Same staging as the background pick, but the photo then goes to the
                            // crop screen instead of the background.
                            startCropActivity();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shown by the sticker button; hidden when a layer is added and by back.
     */
    private ViewPager stickerPager;

    /**
     * Deletes the shared staging file; the saved collages and cut-outs are separate copies and
     * remain.
     */
    @Override
    protected void onDestroy() {
        if (adView != null){
            adView.destroy();
        }
        if (tempPhotoFile != null) {
            if (tempPhotoFile.exists()) {
                tempPhotoFile.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null){
            adView.resume();
        }
        if (sessionTracker != null) {
            // Null checks guard the ad view and session helper in case onCreate did not finish
            // setting them.
            sessionTracker.onResume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(currentEditView != null) {
            if (!currentEditView.isTouchInside(event)) {
                currentEditView.setInEdit(false);
            }
        }
        return true;
    }
}
