/*
 * Checks the contrast screen opened from the editor's settings button, and the ContrastFilter
 * behind it. The editor comes from SaveAndShareTest.editor, an outer crop, so the red border is
 * kept and the middle is clear. ImageAdjustActivity previews the filtered cut-out: Done passes it
 * back into the editor, and Cancel leaves the editor's bitmap untouched. The last test pins the
 * filter's per-pixel arithmetic on raw ARGB ints.
 */
package com.belbera.cut.paste.photo.effect;

import static com.belbera.cut.paste.photo.effect.TestImages.draw;
import static com.belbera.cut.paste.photo.effect.TestImages.near;
import static com.belbera.cut.paste.photo.effect.TestImages.next;
import static com.belbera.cut.paste.photo.effect.TestImages.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.calvofen.filter.ContrastFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAdjustTest {

    /**
     * Presses the editor's settings button and builds the ImageAdjustActivity it started.
     */
    private static ImageAdjustActivity adjust(MasterActivity editor) {
        editor.findViewById(R.id.settingBtn).performClick();
        return next(editor, ImageAdjustActivity.class);
    }

    /**
     * The bitmap shown in the adjust screen's preview ImageView.
     */
    private static Bitmap preview(ImageAdjustActivity adjust) {
        return ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.adjustPreview)).getDrawable()).getBitmap();
    }

    @Test
    public void contrastPreviewThenDoneAdjustsTheCutoutInPlaceUpToTheSave() throws Exception {
        MasterActivity editor = SaveAndShareTest.editor();
        View sorter = editor.findViewById(R.id.photoSorter);
        // Before the drag, (10,90) is on the red border.
        assertEquals(Color.RED, draw(sorter).getPixel(10, 90));
        // Drags the cut-out 20 px right so the test can check that Done keeps its position.
        touch(sorter, MotionEvent.ACTION_DOWN, 120, 90);
        touch(sorter, MotionEvent.ACTION_MOVE, 140, 90);
        touch(sorter, MotionEvent.ACTION_UP, 140, 90);
        ImageAdjustActivity adjust = adjust(editor);
        SeekBar seekBar = (SeekBar) adjust.findViewById(R.id.contrastSeekbar);
        // Progress 100 of 200 is the unchanged middle, and setting 50 gives the contrast 0.5
        // result checked below.
        assertEquals(100, seekBar.getProgress());
        assertEquals(200, seekBar.getMax());

        seekBar.setProgress(50);
        // The outer cut-out: a red border kept, half as far from mid-grey; the middle transparent.
        assertEquals(Color.rgb(191, 64, 64), preview(adjust).getPixel(10, 100));
        assertEquals(0, Color.alpha(preview(adjust).getPixel(160, 120)));

        adjust.findViewById(R.id.btn_adjust_done).performClick();
        assertTrue(adjust.isFinishing());
        // Dragged 20 px right, where the user left it.
        assertEquals(0, Color.alpha(draw(sorter).getPixel(10, 90)));
        assertEquals(Color.rgb(191, 64, 64), draw(sorter).getPixel(30, 90));

        // The saved JPEG keeps the adjusted colour, within JPEG rounding.
        File saved = SaveAndShareTest.save(editor, DialogInterface.BUTTON_POSITIVE);
        Bitmap jpeg = BitmapFactory.decodeFile(new File(saved, "img_cutpaste1.jpg").getPath());
        assertTrue(near(Color.rgb(191, 64, 64), jpeg.getPixel(30, 90)));
    }

    @Test
    public void cancelKeepsTheCutout() throws Exception {
        MasterActivity editor = SaveAndShareTest.editor();
        Bitmap cutout = editor.maskedBitmap;
        ImageAdjustActivity adjust = adjust(editor);
        ((SeekBar) adjust.findViewById(R.id.contrastSeekbar)).setProgress(20);
        adjust.findViewById(R.id.btn_adjust_cancel).performClick();
        assertTrue(adjust.isFinishing());
        // Cancel leaves the very same bitmap object in place, not just an equal one.
        assertSame(cutout, editor.maskedBitmap);
        assertEquals(Color.RED, draw(editor.findViewById(R.id.photoSorter)).getPixel(10, 90));
    }

    @Test
    public void contrastFilterRules() {
        // A half-transparent dark colour, an opaque mid-grey and a fully transparent white; each
        // channel is one byte.
        int[] pixels = {0x80102030, 0xFF808080, 0x00FFFFFF};
        ContrastFilter filter = new ContrastFilter();
        // A new filter returns the pixels unchanged.
        assertArrayEquals(pixels, filter.filterPixels(pixels, 3, 1));

        // Channels move towards or away from mid-grey.
        filter.setContrast(0.5f);
        // These fit scaling each channel's distance from 127.5 and rounding. 0x10 is 16, and
        // (16-127.5)*0.5+127.5 = 71.75 is stored as 0x48 = 72. 0xFF gives 191.25, stored as 0xBF.
        assertArrayEquals(new int[] {0x80485058, 0xFF808080, 0x00BFBFBF}, filter.filterPixels(pixels, 3, 1));
        // Past 255 and below 0, the channels clamp; alpha stays.
        filter.setContrast(2f);
        // 0x80 = 128 at contrast 2 gives 128.5, stored as 0x81, while 0x10 gives -95.5 and clamps
        // to 0. The fully transparent pixel is still filtered.
        assertArrayEquals(new int[] {0x80000000, 0xFF818181, 0x00FFFFFF}, filter.filterPixels(pixels, 3, 1));
        filter.setContrast(-1f);
        // Negative contrast mirrors channels around mid-grey: 0x10 becomes 0xEF and 0x80 becomes
        // 0x7F.
        assertArrayEquals(new int[] {0x80EFDFCF, 0xFF7F7F7F, 0x00000000}, filter.filterPixels(pixels, 3, 1));
    }
}
