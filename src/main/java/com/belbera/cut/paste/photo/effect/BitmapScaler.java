package com.belbera.cut.paste.photo.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Utility class for scaling bitmaps to a requested size.
 */
public final class BitmapScaler {
    /**
     * ScaleMode
     * <p/>
     * FIT: scales the image so that it fits within the requested size,
     * keeping its aspect ratio.
     * <p/>
     * CROP: takes the centered part of the image that has the requested
     * aspect ratio and scales it to the requested size.
     */
    public enum ScaleMode {
        CROP, FIT
    }

    /**
     * Scales the given bitmap to the requested destination dimensions
     * using the given scaling mode.
     *
     * @param bitmap The input bitmap
     * @param width  Used to determine destination size.
     * @param height Used to determine destination size.
     * @param scaleMode The desired scaling mode.
     * @return A new ARGB_8888 bitmap holding the scaled image.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
                                     ScaleMode scaleMode) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        
        //Logic for determining how to scale the bitmap
        Rect srcRect;
        if (scaleMode == ScaleMode.CROP) {
            float srcAspect = (float) srcWidth / srcHeight;
            float dstAspect = (float) width / height;
            
            // The source is wider than the target, so its width is trimmed and the crop is
            // centered horizontally. Example: 400x200 into 100x100 gives dstAspect 1, width 200,
            // left 100, rect (100,0,300,200).
            if (srcAspect > dstAspect) {
                int srcRectWidth = (int) (srcHeight * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                int srcRectRight = srcRectLeft + srcRectWidth;
                srcRect = new Rect(srcRectLeft, 0, srcRectRight, srcHeight);
            } else {
                // The source is taller than or equal to the target, so its height is trimmed and
                // the crop is centered vertically.
                int srcRectHeight = (int) (srcWidth / dstAspect);
                int srcRectTop = (srcHeight - srcRectHeight) / 2;
                int srcRectBottom = srcRectTop + srcRectHeight;
                srcRect = new Rect(0, srcRectTop, srcWidth, srcRectBottom);
            }
        } else {
            srcRect = new Rect(0, 0, srcWidth, srcHeight);
        }

        // FIT compares the source aspect ratio with the requested one and keeps the source ratio.
        // Example: 400x200 into 100x100 gives srcAspect 2 > 1, so dstRect is 100x50.
        int dstWidth = bitmap.getWidth();
        int dstHeight = bitmap.getHeight();
        Rect dstRect;
        if (scaleMode == ScaleMode.FIT) {
            float srcAspect = (float) dstWidth / dstHeight;
            float dstAspect = (float) width / height;
            
            if (srcAspect > dstAspect) {
                dstRect = new Rect(0, 0, width, (int)(width / srcAspect));
            } else {
                dstRect = new Rect(0, 0, (int)(srcAspect * height), height);
            }
        } else {
            dstRect = new Rect(0, 0, width, height);
        }

        // Sized to dstRect, so with FIT one side may be smaller than requested.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
