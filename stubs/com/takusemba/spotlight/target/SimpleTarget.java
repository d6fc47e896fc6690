// Stands in for the Spotlight fork's com.takusemba.spotlight.target.SimpleTarget.
// A small replacement written for this project: a plain holder for what SpotlightView draws.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleTarget {

    private final List<PointF> points;
    private final List<Bitmap> bitmaps;
    private final Bitmap blurBitmap;
    private final Rect touchArea;
    private final String description;
    private final boolean fillBorderArea;

    private SimpleTarget(Builder builder) {
        this.points = builder.points;
        this.bitmaps = builder.bitmaps;
        this.blurBitmap = builder.blurBitmap;
        this.touchArea = builder.touchArea;
        this.description = builder.description;
        this.fillBorderArea = builder.fillBorderArea;
    }

    /**
     * Window coordinates of each bitmap's top-left corner, paired with getBitmaps() by index.
     */
    public List<PointF> getPoints() {
        return points;
    }

    /**
     * May hold nulls, which are not drawn.
     */
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    public Rect getTouchArea() {
        return touchArea;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFillBorderArea() {
        return fillBorderArea;
    }

    public static class Builder {

        private List<PointF> points = new ArrayList<>();
        private List<Bitmap> bitmaps = new ArrayList<>();
        private Bitmap blurBitmap;
        private Rect touchArea;
        private String description;
        private boolean fillBorderArea;

        public Builder(Activity activity) {
        }

        public Builder setPoint(float x, float y) {
            this.points = Collections.singletonList(new PointF(x, y));
            return this;
        }

        public Builder setPoints(List<PointF> points) {
            this.points = points;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmaps = Collections.singletonList(bitmap);
            return this;
        }

        public Builder setBitmaps(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setBlurBitmap(Bitmap blurBitmap) {
            this.blurBitmap = blurBitmap;
            return this;
        }

        public Builder setTouchArea(Rect touchArea) {
            this.touchArea = touchArea;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFillBorderArea(boolean fillBorderArea) {
            this.fillBorderArea = fillBorderArea;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(this);
        }
    }
}
