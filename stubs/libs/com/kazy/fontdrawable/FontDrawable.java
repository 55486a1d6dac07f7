// Stand-in for the fontdrawable library (com.kazy.fontdrawable.FontDrawable), which no registry
// serves: a Drawable that draws one glyph of a Typeface, centred in its bounds, at a size given in
// dp and in one colour. Its intrinsic size is that size in pixels, square.
package com.kazy.fontdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class FontDrawable extends Drawable {

    private final String glyph;
    private final int sizePx;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FontDrawable(char glyph, Typeface typeface, int sizePx, int color) {
        this.glyph = String.valueOf(glyph);
        this.sizePx = sizePx;
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private final Context context;
        private final char glyph;
        private final Typeface typeface;
        private int sizeDp = 24;
        private int color = Color.BLACK;

        public Builder(Context context, char glyph, Typeface typeface) {
            this.context = context;
            this.glyph = glyph;
            this.typeface = typeface;
        }

        public Builder setSizeDp(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public FontDrawable build() {
            float density = context.getResources().getDisplayMetrics().density;
            return new FontDrawable(glyph, typeface, Math.round(sizeDp * density), color);
        }
    }
}
