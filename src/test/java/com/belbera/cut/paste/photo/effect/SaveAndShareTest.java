/*
 * Follows the editor's save dialog to the JPEG written under external storage, and on to
 * ShareActivity and the send chooser. editor and save are shared with ImageAdjustTest. editor
 * mounts storage and opens an outer-cropped editor. save answers the save dialog with one button,
 * runs the queued work and returns the folder to look in. Saves take the next name in
 * img_cutpaste1.jpg, img_cutpaste2.jpg and so on, and the tests rely on that order.
 */
package com.belbera.cut.paste.photo.effect;

import static com.belbera.cut.paste.photo.effect.TestImages.near;
import static com.belbera.cut.paste.photo.effect.TestImages.next;
import static com.belbera.cut.paste.photo.effect.TestImages.traced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareTest {

    /** Traces, cuts the outside and opens the editor with external storage mounted. */
    static MasterActivity editor() throws Exception {
        // Storage is mounted before any activity starts.
        TestImages.mounted();
        PhotoCutActivity cut = traced(new Intent());
        cut.findViewById(R.id.outerCropBtn).performClick();
        return next(cut, MasterActivity.class);
    }

    /**
     * Returns the DCIM folder whether or not a file was written, so callers check the file
     * themselves.
     */
    static File save(MasterActivity editor, int button) {
        editor.findViewById(R.id.saveBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(button).performClick();
        // Runs the work the button posted to the main looper, so the file and any started activity
        // exist on return.
        ShadowLooper.idleMainLooper();
        return new File(Environment.getExternalStorageDirectory(), "Cut Paste Photo/DCIM");
    }

    @Test
    public void saveWritesTheCompositionAndOpensTheShareScreen() throws Exception {
        MasterActivity editor = editor();
        // The negative button writes nothing and starts nothing.
        File dcim = save(editor, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(dcim, "img_cutpaste1.jpg").exists());
        assertNull(shadowOf(editor).getNextStartedActivity());

        save(editor, DialogInterface.BUTTON_POSITIVE);
        File saved = new File(dcim, "img_cutpaste1.jpg");
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // Outer crop over background bg2: the photo's red border stays, its middle shows bg2.
        int bg = BitmapFactory.decodeResource(editor.getResources(), CropState.backgroundResources[1]).getPixel(0, 0);
        // The JPEG is 240 wide, the editor's size rather than the cut-out's 320.
        assertEquals(240, jpeg.getWidth());
        assertTrue(near(Color.RED, jpeg.getPixel(10, 90)));
        // (120,90) is the editor centre, inside the cleared middle.
        assertTrue(near(bg, jpeg.getPixel(120, 90)));

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity gets the file's absolute path in the mImageUri extra.
        assertEquals(saved.getAbsolutePath(), share.getStringExtra("mImageUri"));

        save(editor, DialogInterface.BUTTON_POSITIVE);
        // A second save takes the next number.
        assertTrue(new File(dcim, "img_cutpaste2.jpg").exists());

        // A copy into DCIM that fails is no save: nothing is shared.
        new File(dcim, "img_cutpaste3.jpg").mkdir();
        // Clears the share intents from the earlier saves, so the null check below passes only if
        // this save starts nothing.
        shadowOf(editor).clearNextStartedActivities();
        save(editor, DialogInterface.BUTTON_POSITIVE);
        // The failure is reported as a toast.
        assertEquals("Save failed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void shareShowsTheImageAndSendsIt() throws Exception {
        MasterActivity editor = editor();
        File dcim = save(editor, DialogInterface.BUTTON_POSITIVE);
        ShareActivity share = next(editor, ShareActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImage)).getDrawable()).getBitmap();
        // Fitted to the 320x470 screen.
        assertEquals(320, shown.getWidth());
        // Halfway down the left edge lies the red border.
        assertTrue(near(Color.RED, shown.getPixel(5, shown.getHeight() / 2)));

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Receivers can read the stream through this grant.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("com.belbera.cut.paste.photo.effect.provider", stream.getAuthority());
        // Opening the URI gives a file of the saved JPEG's length, tying the URI back to that
        // file.
        assertEquals(new File(dcim, "img_cutpaste1.jpg").length(),
                share.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }
}
