/*
 * Draws twelve copies of one circle bitmap at positions scaled to the view's size. setTranslate
 * shifts the whole pattern by fractions of the view size and also spins each circle by an amount
 * tied to that shift, at its own rate. Positions are computed on the first draw and kept; a
 * DrawListener, if set, is told after every draw.
 */
package com.brilenor.widget.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.brilenor.widget.R;

import java.util.ArrayList;
import java.util.List;

public class LockCirclesBg extends View {

    /**
     * Empty until the first onDraw fills it; never cleared, so later size changes keep the first
     * positions.
     */
    List<CircleInfo> circleInfoList;
    Paint mainPaint;
    Bitmap circleBitmap;
    DrawListener drawListener;
    private int tintColor;

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    float translateX;
    private float translateY;

    /**
     * Uses the measured size, so calls before measuring shift nothing; width 1080 with xPercent
     * 0.1 gives translateX 108.
     */
    public void setTranslate(float xPercent, float yPercent) {
        translateX = getMeasuredWidth() * xPercent;
        translateY = getMeasuredHeight() * yPercent;
        postInvalidate();
    }

    public LockCirclesBg(Context context) {
        super(context);
        init();
    }

    private void init() {
        // If decoding throws, for example on running out of memory, the bitmap stays null and
        // drawing skips every circle; finalization and a collection are then requested.
        try {
            circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_circle);
        } catch (Throwable e) {
            System.runFinalization();
            System.gc();
        }


        circleInfoList = new ArrayList<>();

        mainPaint = new Paint();
        // Only this paint's alpha affects the bitmap drawing: 100 of 255 draws the circles about
        // 39 percent opaque.
        mainPaint.setColor(Color.argb(100, 255, 0, 0));
        mainPaint.setAntiAlias(true);
        mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public LockCirclesBg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockCirclesBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LockCirclesBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(translateX, translateY);
        if (circleInfoList.size() == 0) {
            // The smaller canvas side is passed as width and the larger as height, whatever the
            // orientation.
            initCircles(Math.min(canvas.getWidth(), canvas.getHeight()), Math.max(canvas.getWidth(), canvas.getHeight()));
        }

        for (CircleInfo circleInfo : circleInfoList) {
            canvas.save();
            drawCircle(canvas, circleInfo);
            canvas.restore();
        }
        if (drawListener != null)
            drawListener.onDraw();
    }

    /**
     * Each entry is centre x, centre y, rotation rate and radius, scaled from the sizes; with
     * width 720 and height 1280 the first sits at (-288, 589) with radius 324. Negative and
     * over-one factors place circles partly outside the unshifted view.
     */
    private void initCircles(int width, int height) {

        circleInfoList.add(new CircleInfo(Math.round(width * -0.4f), Math.round(height * 0.46f), 0.4f, Math.round(width * 0.45f)));
        circleInfoList.add(new CircleInfo(Math.round(width * -0.4f), Math.round(height * 0.95f), 0.4f, Math.round(width * 0.35f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 0), Math.round(height * 0), 0.4f, Math.round(width * 0.45f)));


        circleInfoList.add(new CircleInfo(Math.round(width * 0.78f), Math.round(height * 0.1f), 0.45f, Math.round(width * 0.35f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 0.31f), Math.round(height * 0.37f), 0.5f, Math.round(width * 0.27f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 0.9f), Math.round(height * 0.5f), 0.6f, Math.round(width * 0.35f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 0.34f), Math.round(height * 0.69f), 0.23f, Math.round(width * 0.3f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 0.2f), Math.round(height * 1.0f), 0.4f, Math.round(width * 0.25f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 0.9f), Math.round(height * 0.9f), 0.6f, Math.round(width * 0.35f)));


        circleInfoList.add(new CircleInfo(Math.round(width * 1.5f), Math.round(height * 0.0f), 0.6f, Math.round(width * 0.35f)));


        circleInfoList.add(new CircleInfo(Math.round(width * 1.5f), Math.round(height * 0.35f), 0.6f, Math.round(width * 0.25f)));
        circleInfoList.add(new CircleInfo(Math.round(width * 1.5f), Math.round(height * 0.7f), 0.6f, Math.round(width * 0.35f)));
    }

    private void drawCircle(Canvas canvas, CircleInfo circleInfo) {
        if (circleBitmap != null) {

            // Moving to the top-left of the circle's square makes (radius, radius) its centre, the
            // pivot for the rotation.
            canvas.translate(circleInfo.x - circleInfo.radius, circleInfo.y - circleInfo.radius);
            // The angle in degrees is the translation sum times the rate; a 100 px shift with rate
            // 0.4 turns that circle 40 degrees.
            canvas.rotate((translateX + translateY) * circleInfo.rotation, circleInfo.radius, circleInfo.radius);
            canvas.drawBitmap(circleBitmap, new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight()), new Rect(0, 0, circleInfo.radius * 2, circleInfo.radius * 2), mainPaint);
        }
    }

    /**
     * x and y are the centre and radius is in pixels; rotation is degrees per pixel of
     * translation.
     */
    private class CircleInfo {
        int x;
        int y;
        float rotation;
        int radius;

        public CircleInfo(int x, int y, float rotation, int radius) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            this.radius = radius;
        }
    }

    public interface DrawListener {
        void onDraw();
    }

}
