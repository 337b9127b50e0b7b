package com.brilenor.widget.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that returns a grey copy of the image. The source bitmap is recycled.
 */
public class GrayscaleTransformation implements Transformation {

    /**
     * The Picasso instance is accepted for the caller's sake; the grey copy needs nothing from it.
     */
    public GrayscaleTransformation(Picasso picasso) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "grayscaleTransformation()";
    }
}
