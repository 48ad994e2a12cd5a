/*
 * Robolectric tests that drive CutPasteCollageActivity end to end. Each test starts the collage
 * with storage mounted and AsyncTasks run inline. It then clicks, touches and answers the requests
 * the collage starts, and checks pixels drawn in its views and files written to external storage.
 * Requests are told apart by code: 2 is text, 3 a gallery background, 4 a gallery photo, 5 the
 * camera and 6 the crop screen. Helpers answer a request, trace a crop on PhotoCutActivity and
 * fetch the newest sticker.
 */
package com.belbera.cut.paste.photo.effect;

import static com.belbera.cut.paste.photo.effect.TestImages.draw;
import static com.belbera.cut.paste.photo.effect.TestImages.touch;
import static com.belbera.cut.paste.photo.effect.TestImages.traced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbera.cut.paste.photo.effect.text.TextActivity;
import com.belbera.cut.paste.photo.effect.utils.EditableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;

/**
 * Native graphics mode makes bitmaps hold real pixels, which every colour check here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    private CutPasteCollageActivity collage;
    /**
     * The container that holds the stickers; tests touch it and read its last child.
     */
    private ViewGroup layout;

    @Before
    public void start() throws Exception {
        TestImages.mounted();
        // AsyncTasks run on the calling thread at once, so work the collage starts in the
        // background is done before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume and makes the activity visible.
        collage = Robolectric.buildActivity(CutPasteCollageActivity.class).setup().get();
        layout = (ViewGroup) collage.findViewById(R.id.mlayout);
    }

    private void click(int id) {
        collage.findViewById(id).performClick();
        // A click can post work, and idling the main looper runs it before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private int shownBackground() {
        // Samples pixel (5, 5) of the shown background bitmap, so the tests compare backgrounds by
        // a single pixel.
        return ((BitmapDrawable) ((ImageView) collage.findViewById(R.id.bgImageView)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private Uri picked(int color) {
        // Each colour gets its own URI, so pictures of different colours never share a stream in
        // the content resolver shadow.
        Uri uri = Uri.parse("content://media/external/images/media/" + color);
        shadowOf(collage.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(TestImages.png(TestImages.photo(200, 150, color))));
        return uri;
    }

    private EditableImageView sticker() {
        ShadowLooper.idleMainLooper();
        // Pending posts run first. After bringToFront, the last child is the sticker just added or
        // touched.
        return (EditableImageView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** The colour, nearly opaque: the feathered edge lets a little through. */
    private static boolean opaque(int color, int pixel) {
        // Alpha above 128 allows the partly clear feathered edge but rejects a cut-away area.
        return TestImages.near(color, pixel) && Color.alpha(pixel) > 128;
    }

    /** Answers a started request with a result, as the app it went to would. */
    private ShadowActivity.IntentForResult answer(int requestCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        // Checks which request the collage made, so an answer never goes to the wrong screen.
        assertEquals(requestCode, started.requestCode);
        shadowOf(collage).receiveResult(started.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** Traces on the crop screen that the collage started (request 6) and returns its crop. */
    private void crop(int button) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        PhotoCutActivity cut = traced(started.intent);
        cut.findViewById(button).performClick();
        // isFinishing shows the button both set a result and ended the crop screen.
        assertTrue(cut.isFinishing());
        // The result code and data come from the crop screen itself, so the collage gets exactly
        // what that screen returned.
        shadowOf(collage).receiveResult(started.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
    }

    /** A camera app shoots a green photo into the output the collage gives; its outside becomes a sticker. */
    private EditableImageView cameraOuterCut() throws Exception {
        // Registers a fake app for ACTION_IMAGE_CAPTURE, so the capture intent resolves under the
        // package manager shadow.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(collage.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        click(R.id.selectImage);
        click(R.id.ImagefromCamera);
        // Peeks rather than takes, so answer can still take this request and check its code, 5.
        ShadowActivity.IntentForResult camera = shadowOf(collage).peekNextStartedActivityForResult();
        // Writes the shot through the content resolver into whatever EXTRA_OUTPUT URI the collage
        // chose.
        OutputStream shot = collage.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shot.write(TestImages.png(TestImages.photo(200, 150, Color.GREEN)));
        shot.close();
        // Like a camera that writes to its output, the answer carries no data, so the collage has
        // to read the photo back from that output.
        answer(5, null);
        crop(R.id.outerCropBtn);
        return sticker();
    }

    @Test
    public void cameraWithStorageNotMounted() throws Exception {
        // The collage is rebuilt after storage is marked removed, so it starts in that state. The
        // green photo must still reach the sticker.
        TestImages.storage(Environment.MEDIA_REMOVED);
        collage = Robolectric.buildActivity(CutPasteCollageActivity.class).setup().get();
        layout = (ViewGroup) collage.findViewById(R.id.mlayout);
        EditableImageView outer = cameraOuterCut();
        // Pixel 10 from the left at mid-height lies in the outer part of the cut, which an outer
        // crop keeps.
        assertTrue(opaque(Color.GREEN, draw(outer).getPixel(10, outer.getHeight() / 2)));
    }

    @Test
    public void backgroundsFromTheListAndTheGallery() {
        click(R.id.backgroundBtn);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.panelBackground).getVisibility());
        RecyclerView list = (RecyclerView) collage.findViewById(R.id.bgListView);
        // There is one list item per built-in background.
        assertEquals(CropState.backgroundResources.length, list.getAdapter().getItemCount());
        // Position 3 is picked, and the shown background must match the colour of that drawable.
        list.getChildAt(3).performClick();
        assertEquals(BitmapFactory.decodeResource(collage.getResources(), CropState.backgroundResources[3]).getPixel(0, 0),
                shownBackground());

        // The gallery button hides the panel before starting request 3, and the picked blue
        // picture then replaces the background.
        click(R.id.fromGallery);
        assertEquals(View.GONE, collage.findViewById(R.id.panelBackground).getVisibility());
        answer(3, new Intent().setData(picked(Color.BLUE)));
        assertEquals(Color.BLUE, shownBackground());
    }

    @Test
    public void photosAreCutIntoStickersAndSavedForTheImageList() throws Exception {
        click(R.id.selectImage);
        click(R.id.ImagefromGallery);
        answer(4, new Intent().setData(picked(Color.RED)));
        crop(R.id.InnercropBtn);
        // The 320x240 cut-out, centred: the inside kept, the outside gone.
        EditableImageView inner = sticker();
        // The vertical offset of the cut-out inside the sticker view; top + 120 is its middle row.
        int top = (inner.getHeight() - 240) / 2;
        assertEquals(Color.WHITE, draw(inner).getPixel(160, top + 120));
        // Near the left edge, the feathered outside must be mostly clear, with alpha under 64.
        assertTrue(Color.alpha(draw(inner).getPixel(10, top + 120)) < 64);

        EditableImageView outer = cameraOuterCut();
        assertNotEquals(inner, outer);
        // The outer cut is the reverse of the inner one: fully clear at the centre and green near
        // the edge.
        assertEquals(0, Color.alpha(draw(outer).getPixel(160, top + 120)));
        assertTrue(opaque(Color.GREEN, draw(outer).getPixel(10, top + 120)));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Cut Paste Photo/clippedphotos").listFiles();
        // Each cut, inner and outer, leaves one file in clippedphotos.
        assertEquals(2, saved.length);
        click(R.id.selectImage);
        RecyclerView list = (RecyclerView) collage.findViewById(R.id.imagesListView);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getChildAt(1);
        float x = second.getLeft() + 5, y = second.getTop() + 5;
        // A down and an up at one point make a tap on the second file. Files sort oldest first, so
        // that is the newer green outer cut.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        assertTrue(opaque(Color.GREEN, draw(sticker()).getPixel(10, top + 120)));
    }

    @Test
    public void stickerPageAndTextBecomeStickers() throws Exception {
        click(R.id.stickerBtn);
        View pager = collage.findViewById(R.id.stickerViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        GridView grid = (GridView) ((ViewGroup) pager).getChildAt(0);
        // Tapping item 2 closes the pager, and the sticker's centre must match pixel (32, 32) of
        // that drawable.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(View.GONE, pager.getVisibility());
        EditableImageView sticker = sticker();
        int color = BitmapFactory.decodeResource(collage.getResources(), Utils.listImageIds[2]).getPixel(32, 32);
        assertEquals(color, draw(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        click(R.id.textBtn);
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class, started.intent);
        // Gives the text screen a caller, as startActivityForResult would.
        shadowOf(controller.get()).setCallingActivity(collage.getComponentName());
        TextActivity text = controller.setup().get();
        ShadowLooper.idleMainLooper();
        text.findViewById(R.id.btn_activity_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        int before = layout.getChildCount();
        // The result carries no data, yet exactly one more child must appear in the container.
        shadowOf(collage).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(before + 1, layout.getChildCount());
        // The text's picture: the preview's black letters.
        android.graphics.Bitmap words = draw(sticker());
        boolean letters = false;
        for (int x = 0; x < words.getWidth(); x++) {
            // Scans the middle row for any pure black pixel.
            letters |= words.getPixel(x, words.getHeight() / 2) == Color.BLACK;
        }
        assertTrue(letters);
    }

    @Test
    public void stickersMoveScaleRotateDeleteAndComeToTheTop() {
        click(R.id.stickerBtn);
        GridView grid = (GridView) ((ViewGroup) collage.findViewById(R.id.stickerViewPager)).getChildAt(0);
        // The view is null because the grid listener reads only the position.
        grid.performItemClick(null, 0, 0);
        EditableImageView first = sticker();
        int cx = first.getWidth() / 2, cy = first.getHeight() / 2;
        int color = draw(first).getPixel(cx, cy);
        // In edit: the delete handle at the top-left corner of the 64x64 sticker.
        assertEquals(Color.RED, draw(first).getPixel(cx - 32, cy - 32));

        // Drags 50 pixels right from the centre: the colour moves with the finger and the old
        // centre becomes clear.
        touch(layout, MotionEvent.ACTION_DOWN, cx, cy);
        touch(layout, MotionEvent.ACTION_MOVE, cx + 50, cy);
        touch(layout, MotionEvent.ACTION_UP, cx + 50, cy);
        assertEquals(color, draw(first).getPixel(cx + 50, cy));
        assertEquals(0, Color.alpha(draw(first).getPixel(cx, cy)));

        // The bottom-right handle, turned a quarter and pulled twice as far from the centre.
        cx += 50;
        // The finger goes from the handle at (+32, +32) to (-64, +64) about the centre. Its
        // distance grows from about 45 to about 91, doubling, and its direction turns 90 degrees,
        // so the top-left delete handle lands at (+64, -64).
        touch(layout, MotionEvent.ACTION_DOWN, cx + 32, cy + 32);
        touch(layout, MotionEvent.ACTION_MOVE, cx - 64, cy + 64);
        touch(layout, MotionEvent.ACTION_UP, cx - 64, cy + 64);
        // (+60, 0) lies inside the doubled, 128-wide picture, so it still shows the sticker's
        // colour.
        assertEquals(color, draw(first).getPixel(cx + 60, cy));
        assertEquals(Color.RED, draw(first).getPixel(cx + 64, cy - 64));

        grid.performItemClick(null, 1, 1);
        EditableImageView second = sticker();
        // A new sticker takes the edit away from the old one.
        assertSame(second, collage.currentEditView);
        // A touch on the first, under the second, brings it to the top and into edit.
        touch(layout, MotionEvent.ACTION_DOWN, cx + 60, cy);
        touch(layout, MotionEvent.ACTION_UP, cx + 60, cy);
        // The touched sticker is now the last child, and the second no longer shows its red delete
        // handle.
        assertSame(first, sticker());
        assertSame(first, collage.currentEditView);
        assertNotEquals(Color.RED, draw(second).getPixel(second.getWidth() / 2 - 32, second.getHeight() / 2 - 32));

        // A touch on the background outside it ends the edit.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 5);
        // The edit has ended, so the spot where the handle was drawn is no longer red.
        assertNotEquals(Color.RED, draw(first).getPixel(cx + 64, cy - 64));

        // A tap on the picture puts the first sticker back into edit, and a down on its delete
        // handle then removes it. That leaves two children, the last of them the second sticker.
        touch(layout, MotionEvent.ACTION_DOWN, cx + 60, cy);
        touch(layout, MotionEvent.ACTION_UP, cx + 60, cy);
        touch(layout, MotionEvent.ACTION_DOWN, cx + 64, cy - 64);
        assertEquals(2, layout.getChildCount());
        assertSame(second, sticker());
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() {
        // A 40x40 red picture is placed as a sticker. The test then expects one JPEG in DCIM,
        // named with the image_bgChange prefix, whose centre is near white.
        collage.showCollageImage(TestImages.photo(40, 40, Color.RED));
        ShadowLooper.idleMainLooper();
        click(R.id.saveBtn);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Cut Paste Photo/DCIM").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("image_bgChange"));
        android.graphics.Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(TestImages.near(Color.WHITE, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)));
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the absolute file path, which ShareActivity opens as a File.
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("mImageUri"));
        // The collage finishes once it has handed over to the share screen.
        assertTrue(collage.isFinishing());
    }

    @Test
    public void saveWhereNoFolderCanBeMadeKeepsTheCollage() throws Exception {
        // External storage becomes a plain file, so no folder can be made under it, and start()
        // builds a fresh collage that sees it.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", "").toPath());
        start();
        click(R.id.saveBtn);
        // No share screen starts and the collage stays open.
        assertNull(shadowOf(collage).getNextStartedActivity());
        assertFalse(collage.isFinishing());
    }

    @Test
    public void backClosesPanelsThenAsksBeforeExit() {
        click(R.id.backgroundBtn);
        click(R.id.selectImage);
        click(R.id.stickerBtn);
        // Panels are listed in the order back closes them: each press hides one more from the
        // front of the list, and the later ones stay visible.
        int[] panels = {R.id.panelBackground, R.id.panelSelectImage, R.id.stickerViewPager};
        for (int i = 0; i < panels.length; i++) {
            collage.onBackPressed();
            for (int j = 0; j < panels.length; j++) {
                assertEquals(j <= i ? View.GONE : View.VISIBLE, collage.findViewById(panels[j]).getVisibility());
            }
        }
        // With every panel closed, back shows the exit dialog. Its negative button keeps the
        // collage open, and the positive button finishes it.
        collage.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(collage.isFinishing());
        collage.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(collage.isFinishing());
    }
}
