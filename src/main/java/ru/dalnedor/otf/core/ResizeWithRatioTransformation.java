/*
 * A Picasso transformation that scales a bitmap to a fixed width while keeping its height-to-width
 * ratio.
 */
package ru.dalnedor.otf.core;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeWithRatioTransformation implements Transformation {

    private int width;

    public ResizeWithRatioTransformation(int width) {
        this.width = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
        // Height truncates; a 400x300 source at width 200 gives 200x150.
        int targetHeight = (int) (width * aspectRatio);
        Bitmap result = Bitmap.createScaledBitmap(source, width, targetHeight, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The width is part of the key, so cached results for different widths stay apart.
        return "cropPosterTransformation" + width;
    }
}
