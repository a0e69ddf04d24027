/*
 * Holds one decoded GIF frame: its bitmap, its offset within the logical screen and its display
 * delay in milliseconds. copy, and clone through it, build a new mutable bitmap copy, so each copy
 * owns its own pixels.
 */
package com.ixrilix;

import android.graphics.Bitmap;

public final class GifFrame {
    private Bitmap bitmap;
    private int left;
    private int top;
    private int delay = 100;

    public GifFrame(Bitmap bitmap, int left, int top, int delay) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
        this.delay = delay;
    }

    public final int getDelay() {
        return delay;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final int getLeft() {
        return left;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final int getTop() {
        return top;
    }

    public final GifFrame copy() {
        return new GifFrame(bitmap.copy(bitmap.getConfig(), true), left, top, delay);
    }
}
