/*
 * Builds test photos and files, sends synthetic touch events, renders views to bitmaps and walks
 * from one activity to the next for the Robolectric tests. traced is the common start: it writes a
 * photo to the cache folder, opens PhotoCutActivity on it and drags a closed rectangle. next then
 * builds whatever activity was started last and runs its posted work. storage, or mounted, has to
 * run before any save or share, because FileProvider keeps its folders in static state across
 * tests.
 */
package com.belbera.cut.paste.photo.effect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Photos, touches and the trace-and-cut steps that the tests share. */
final class TestImages {

    /** The photo's colours: red around a white square in the middle. */
    static Bitmap photo(int width, int height, int color) {
        // The photo fills with the given colour, then its middle half in each direction turns
        // white: for 200x150 that is x 50-149 and y 37-111.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int y = height / 4; y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * External storage in the given state, in a new app process: FileProvider forgets the storage folders
     * of the test before.
     */
    static void storage(String state) throws Exception {
        // sCache is a private static map inside FileProvider, so it outlives each test's app and
        // can only be reached by reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(state);
    }

    static void mounted() throws Exception {
        storage(Environment.MEDIA_MOUNTED);
    }

    /** Lossless, so the colours read back as they were drawn. */
    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static File file(String name, Bitmap bitmap) throws IOException {
        // The bytes are PNG whatever the name's extension says.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(bitmap));
        out.close();
        return file;
    }

    /** Colours within a JPEG's rounding of each other. */
    static boolean near(int expected, int actual) {
        // Sums the red, green and blue differences and ignores alpha. For example, 255 vs 250 in
        // red and 10 vs 20 in blue sum to 15, which is near; any total of 24 or more is not.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with the same down and event time and no meta state; the returned
        // flag is whether the view consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A two-finger event; fingers at (x0, y0) and (x1, y1). */
    static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1, so ACTION_POINTER_DOWN with index 1 and the later moves address the
        // same second finger.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, precision 1, and zero for device, edge flags,
        // source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static Bitmap draw(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Opens the trace screen on the intent's photo, else on a 200x150 one (fitted to 320x240 on the 320x470 test screen)
     * and traces the rectangle (40,40)-(280,200) with a drag of 16 points.
     */
    static PhotoCutActivity traced(Intent intent) throws IOException {
        // A caller's own mImageUri is kept; otherwise a 200x150 red photo is written to the cache
        // folder.
        if (!intent.hasExtra("mImageUri")) {
            intent.putExtra("mImageUri", file("photo.jpg", photo(200, 150, Color.RED)).getPath());
        }
        // setup runs create, start and resume, so the crop view is ready for touches.
        PhotoCutActivity cut = Robolectric.buildActivity(PhotoCutActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PhotoCutActivity.class)).setup().get();
        View cropView = cut.cropView;
        // Clockwise from (40,40): 3 moves along the top to (220,40), 4 down the right to
        // (280,160), 4 along the bottom from (280,200) to (100,200), 3 up the left to (40,120),
        // then a lift at (40,80).
        touch(cropView, MotionEvent.ACTION_DOWN, 40, 40);
        for (int i = 1; i < 4; i++) {
            touch(cropView, MotionEvent.ACTION_MOVE, 40 + 60 * i, 40);
        }
        for (int i = 0; i < 4; i++) {
            touch(cropView, MotionEvent.ACTION_MOVE, 280, 40 + 40 * i);
        }
        for (int i = 0; i < 4; i++) {
            touch(cropView, MotionEvent.ACTION_MOVE, 280 - 60 * i, 200);
        }
        for (int i = 0; i < 3; i++) {
            touch(cropView, MotionEvent.ACTION_MOVE, 40, 200 - 40 * i);
        }
        // The lift lands 40 px below the start.
        touch(cropView, MotionEvent.ACTION_UP, 40, 80);
        return cut;
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent from the source activity's queue, so each call consumes
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work the new activity posted during setup before the test looks at it.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
