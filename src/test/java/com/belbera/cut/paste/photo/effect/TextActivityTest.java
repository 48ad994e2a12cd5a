/*
 * Tests the text screen under Robolectric with native graphics, reaching it either by clicking
 * addText on an editor from SaveAndShareTest.editor() or by building it on its own. The type
 * helper fills the edit field and confirms with its done button. Each test then reads the
 * signaturePreview TextView for text, color, font, size, style, underline and shadow, or checks
 * the editor's layer count. The gallery test registers MediaProvider under the "media" authority,
 * so a picked content URI resolves to a real image file through the static path it sets first.
 */
package com.belbera.cut.paste.photo.effect;

import static com.belbera.cut.paste.photo.effect.TestImages.next;
import static com.belbera.cut.paste.photo.effect.TestImages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbera.cut.paste.photo.effect.text.ColorPalette;
import com.belbera.cut.paste.photo.effect.text.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    /** Opens the text screen from the editor's addText. */
    private static TextActivity fromEditor(MasterActivity editor) {
        // The click must come before next is called, since the text screen is only started by
        // addText.
        editor.findViewById(R.id.addText).performClick();
        return next(editor, TextActivity.class);
    }

    private static TextView preview(TextActivity text) {
        return (TextView) text.findViewById(R.id.signaturePreview);
    }

    private static void type(TextActivity text, String words) {
        ((EditText) text.findViewById(R.id.editfield)).setText(words);
        // Setting the field alone is not enough: the first test shows the preview only changes
        // once this done button is clicked.
        text.findViewById(R.id.btn_editText_done).performClick();
    }

    @Test
    public void typedTextGoesToThePreview() throws Exception {
        TextActivity text = fromEditor(SaveAndShareTest.editor());
        type(text, "Hello");
        assertEquals("Hello", preview(text).getText().toString());
        // An empty entry is confirmed, yet the preview must keep "Hello", so empty input never
        // clears earlier text.
        type(text, "");
        assertEquals("Hello", preview(text).getText().toString());
    }

    @Test
    public void lookShowsOnThePreview() throws Exception {
        TextActivity text = fromEditor(SaveAndShareTest.editor());
        TextView preview = preview(text);
        // A fresh screen starts on the second palette color, index 1, not the first.
        assertEquals(ColorPalette.COLORS[1], preview.getCurrentTextColor());
        android.view.View picker = text.findViewById(R.id.picker);
        // The x of width * 2.5 / COLORS.length is the middle of the third equal-width slot: with
        // 10 colors on a 400-pixel picker, x is 100, inside slot 2 (80 to 120), so COLORS[2] is
        // expected.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 2.5f / ColorPalette.COLORS.length, 5);
        assertEquals(ColorPalette.COLORS[2], preview.getCurrentTextColor());

        Typeface before = preview.getTypeface();
        ((Gallery) text.findViewById(R.id.fontGrid)).performItemClick(null, 0, 0);
        assertNotEquals(before, preview.getTypeface());
        ((SeekBar) text.findViewById(R.id.textSizeSeekbar)).setProgress(300);
        // The assertion expects progress 300 to become 30 scaled pixels, a tenth of the progress
        // times scaledDensity; at a scaledDensity of 2 that is 60 px.
        assertEquals(30 * text.getResources().getDisplayMetrics().scaledDensity, preview.getTextSize(), 0.01);

        // The two arrays pair by index, and NORMAL comes last so the final click is checked to
        // undo the earlier styles.
        int[] buttons = {R.id.boldBtn, R.id.italicBtn, R.id.bolditalicBtn, R.id.normalBtn};
        int[] styles = {Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC, Typeface.NORMAL};
        for (int i = 0; i < buttons.length; i++) {
            text.findViewById(buttons[i]).performClick();
            assertEquals(styles[i], preview.getTypeface().getStyle());
        }

        text.findViewById(R.id.underLineBtn).performClick();
        assertEquals(1, ((Spanned) preview.getText()).getSpans(0, preview.length(), UnderlineSpan.class).length);
        text.findViewById(R.id.underLineBtn).performClick();
        // After the second click the text may be plain or still Spanned, so either form passes as
        // long as no UnderlineSpan is left.
        assertTrue(!(preview.getText() instanceof Spanned)
                || ((Spanned) preview.getText()).getSpans(0, preview.length(), UnderlineSpan.class).length == 0);

        // The shadow button toggles: the first click sets radius 5, the second sets it back to 0.
        text.findViewById(R.id.shadowBtn).performClick();
        assertEquals(5, preview.getShadowRadius(), 0);
        text.findViewById(R.id.shadowBtn).performClick();
        assertEquals(0, preview.getShadowRadius(), 0);
    }

    @Test
    public void doneAddsTheTextLayerToTheEditorAndCancelAddsNothing() throws Exception {
        MasterActivity editor = SaveAndShareTest.editor();
        TextActivity text = fromEditor(editor);
        text.findViewById(R.id.btn_activity_cancel).performClick();
        assertTrue(text.isFinishing());
        // The editor already holds one layer, so a count still at 1 shows cancel added none.
        assertEquals(1, editor.layers.size());

        // A second text screen is opened from the same editor, so the count carries over.
        text = fromEditor(editor);
        type(text, "Hi");
        text.findViewById(R.id.btn_activity_done).performClick();
        assertTrue(text.isFinishing());
        // Done with "Hi" typed adds exactly one layer, taking the count from 1 to 2.
        assertEquals(2, editor.layers.size());
    }

    /** A gallery that answers a picked image's file path, as MediaStore does. */
    public static class MediaProvider extends InternalStorageContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every query
         * returns whatever it holds then.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection and selection are ignored: every query gets one row with a DATA
            // column holding path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
    }

    @Test
    public void galleryResultBecomesTheTextBackground() throws Exception {
        // Built directly rather than from the editor, since only the background is checked.
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        File picked = TestImages.file("picked.png", TestImages.photo(40, 40, Color.GREEN));
        MediaProvider.path = picked.getPath();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Request code 1 is used for the pick, so receiveResult answers it under that code.
        text.startActivityForResult(pick, 1);
        shadowOf(text).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        BitmapDrawable background = (BitmapDrawable) text.findViewById(R.id.mlayout).getBackground();
        assertNotNull(background);
        // The 40x40 picked image comes back 320 wide, so the screen scales it before setting it as
        // background; pixel (2, 2) is still green.
        assertEquals(320, background.getBitmap().getWidth());
        assertEquals(Color.GREEN, background.getBitmap().getPixel(2, 2));
    }
}
