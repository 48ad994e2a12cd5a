/*
 * Drives the trace screen and the editor it opens through Robolectric, checking pixels of the
 * cut-out and of rendered views. Each test starts from TestImages.traced, which leaves a closed
 * rectangular outline over a red photo with a white middle. It then presses a crop button and
 * follows the started intent into MasterActivity with TestImages.next. The helpers bg and shown
 * reduce a background to one pixel's colour, so a background change shows up as a colour change.
 * CropView.points and the CropState flags are static, so the trace screen's results are still
 * readable from the editor.
 */
package com.belbera.cut.paste.photo.effect;

import static com.belbera.cut.paste.photo.effect.TestImages.draw;
import static com.belbera.cut.paste.photo.effect.TestImages.next;
import static com.belbera.cut.paste.photo.effect.TestImages.touch;
import static com.belbera.cut.paste.photo.effect.TestImages.touch2;
import static com.belbera.cut.paste.photo.effect.TestImages.traced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

/**
 * Native graphics mode makes Bitmap pixels and Canvas drawing real, which every pixel assertion
 * here needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutAndEditTest {

    /**
     * Decodes the background resource at the given index and takes its top-left pixel as the
     * colour to compare against shown.
     */
    private static int bg(int index) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                CropState.backgroundResources[index]).getPixel(0, 0);
    }

    /**
     * Reads pixel (5,5) of the bitmap behind the editor's background ImageView, the colour
     * compared with bg.
     */
    private static int shown(MasterActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.bakgroundImage)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * Traces, presses the inner crop and answers the feather dialog: btnDone for a feathered edge,
     * btnimgDelete for a sharp one. The choice lands in the static CropState.innerCrop. The trace
     * screen must be finishing before the editor it started is built from its intent.
     */
    private static MasterActivity innerCrop(boolean feathered) throws Exception {
        PhotoCutActivity cut = traced(new Intent());
        cut.findViewById(R.id.InnercropBtn).performClick();
        Dialog feather = ShadowDialog.getLatestDialog();
        feather.findViewById(feathered ? R.id.btnDone : R.id.btnimgDelete).performClick();
        assertEquals(feathered, CropState.innerCrop);
        assertTrue(cut.isFinishing());
        return next(cut, MasterActivity.class);
    }

    @Test
    public void traceClosesTheOutlineAndRetryClearsIt() throws Exception {
        PhotoCutActivity cut = traced(new Intent());
        View options = cut.findViewById(R.id.optionLyt);
        assertEquals(View.VISIBLE, options.getVisibility());
        // The traced outline is closed by making its last point equal to its first.
        assertEquals(CropView.points.get(0), CropView.points.get(CropView.points.size() - 1));

        cut.findViewById(R.id.retryBtn).performClick();
        assertEquals(View.GONE, options.getVisibility());
        assertEquals(0, CropView.points.size());

        // Touching the start again closes the outline once it has 10 points.
        touch(cut.cropView, MotionEvent.ACTION_DOWN, 50, 50);
        // Nine moves from (60,55) to (140,95) give ten points with the start, none of them near
        // it, so nothing closes yet.
        for (int i = 1; i < 10; i++) {
            touch(cut.cropView, MotionEvent.ACTION_MOVE, 50 + 10 * i, 50 + 5 * i);
        }
        assertEquals(View.GONE, options.getVisibility());
        // A point 1 px from the start closes the outline as the eleventh point.
        touch(cut.cropView, MotionEvent.ACTION_MOVE, 51, 51);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(11, CropView.points.size());

        // With no photo to read, the trace screen closes.
        assertTrue(Robolectric.buildActivity(PhotoCutActivity.class).setup().get().isFinishing());
    }

    @Test
    public void innerCropShowsOnlyTheInsideOverTheSecondBackground() throws Exception {
        // The same checks run for a sharp and a feathered edge, each pass tracing anew.
        for (boolean feathered : new boolean[] {false, true}) {
            MasterActivity editor = innerCrop(feathered);
            Bitmap cutout = editor.maskedBitmap;
            // (160,120) is the centre of the white square, well inside the traced rectangle
            // (40,40)-(280,200).
            assertEquals(Color.WHITE, cutout.getPixel(160, 120));
            // A feathered edge fades out across the outline, a sharp one cuts there.
            int outside = Color.alpha(cutout.getPixel(10, 100)), edge = Color.alpha(cutout.getPixel(42, 120));
            assertTrue(feathered ? 0 < outside && outside < edge && edge < 255 : outside == 0 && edge == 255);
            // The editor opens on background index 1.
            assertEquals(bg(1), shown(editor));

            // Renders the whole editor layout, where the cut-out's white middle lands at the
            // screen centre.
            Bitmap screen = draw(editor.findViewById(R.id.mlayout));
            assertEquals(Color.WHITE, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
            // At (3,90) a sharp cut-out is fully transparent, so the background shows through
            // unchanged. A feathered one can still tint that pixel, so that case is not checked.
            assertTrue(feathered || screen.getPixel(3, 90) == bg(1));
        }
    }

    @Test
    public void outerCropShowsOnlyTheOutside() throws Exception {
        PhotoCutActivity cut = traced(new Intent());
        cut.findViewById(R.id.outerCropBtn).performClick();
        MasterActivity editor = next(cut, MasterActivity.class);
        Bitmap cutout = editor.maskedBitmap;
        // The outer crop keeps the red border outside the outline at full colour and clears the
        // white middle.
        assertEquals(Color.RED, cutout.getPixel(10, 100));
        assertEquals(0, Color.alpha(cutout.getPixel(160, 120)));
    }

    @Test
    public void editorBackgroundsFromThumbnailsAndGallery() throws Exception {
        MasterActivity editor = innerCrop(false);
        View options = editor.findViewById(R.id.bgOption);
        // selectImage toggles the bgOption panel: the first click shows it, the second hides it.
        editor.findViewById(R.id.selectImage).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        Gallery thumbnails = (Gallery) editor.findViewById(R.id.commonGallery);
        assertEquals(CropState.backgroundResources.length, thumbnails.getAdapter().getCount());
        // Picks thumbnail 5 as both position and id, and the background becomes that resource.
        thumbnails.performItemClick(null, 5, 5);
        assertEquals(bg(5), shown(editor));
        editor.findViewById(R.id.selectImage).performClick();
        assertEquals(View.GONE, options.getVisibility());

        editor.findViewById(R.id.btn_ImageGallery).performClick();
        // The gallery button asks for a photo with ACTION_GET_CONTENT, and the test answers the
        // request itself.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The content URI resolves to a PNG of a 60x40 blue photo, so (5,5) reads its blue border
        // rather than the white middle.
        shadowOf(editor.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(TestImages.png(TestImages.photo(60, 40, Color.BLUE))));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Color.BLUE, shown(editor));
    }

    @Test
    public void editorLayersDragPinchAndCentreKey() throws Exception {
        MasterActivity editor = innerCrop(false);
        View sorter = editor.findViewById(R.id.photoSorter);
        // The 320x240 cut-out is drawn at 0.75 to fit the 240x180 editor, centred.
        assertEquals(0, Color.alpha(draw(sorter).getPixel(20, 90)));
        assertEquals(0, Color.alpha(draw(sorter).getPixel(10, 10)));

        // The white square sits at x 60-180 on screen. Dragging from the centre 100 px left moves
        // it to -40..80, which covers (20,90).
        touch(sorter, MotionEvent.ACTION_DOWN, 120, 90);
        touch(sorter, MotionEvent.ACTION_MOVE, 20, 90);
        touch(sorter, MotionEvent.ACTION_UP, 20, 90);
        assertEquals(Color.WHITE, draw(sorter).getPixel(20, 90));

        // The centre key returns the cut-out to where it started, so (20,90) is clear again.
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(0, Color.alpha(draw(sorter).getPixel(20, 90)));

        // Pinch: the first finger goes down alone, then finger 1 joins 40 px away, with pointer
        // index 1 packed into the action's index bits.
        touch(sorter, MotionEvent.ACTION_DOWN, 100, 90);
        touch2(sorter, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 90, 140, 90);
        // Both fingers spread to 100 px apart.
        touch2(sorter, MotionEvent.ACTION_MOVE, 50, 90, 150, 90);
        // Fingers 2.5 times as far apart: the white square now covers the corner.
        assertEquals(Color.WHITE, draw(sorter).getPixel(10, 10));
    }
}
