/*
 * Drawable badge whose size follows its bounds. draw places a circle in the top right of the
 * bounds and centres the count text in it. setCount stores the text and invalidates the drawable,
 * so the host redraws it. Alpha and the colour filter are applied to both paints, so the dot and
 * the text fade and tint together.
 */
package com.calvonor.customer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

/**
 * Badge drawn in the top right corner of an icon layer: a red dot with the count text in it. An
 * empty count draws the dot alone.
 */
public class CountDrawable extends Drawable {

    private Paint badgePaint;
    private Paint textPaint;
    private Rect textRect = new Rect();
    private String count = "";

    public CountDrawable(Context context) {
        // 10sp is converted to pixels so the text scales with the user's font size setting.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param count text shown in the badge, empty for a plain dot.
     */
    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side, so the badge spans half of it. For 48x48
        // bounds the radius is 12, and the centre sits 12 px in from the right and top edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;

        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        // count starts empty, but setCount may pass null, which also draws the bare dot.
        if (count != null && count.length() > 0) {
            textPaint.getTextBounds(count, 0, count.length(), textRect);
            // Shifts the baseline so the text's measured box is centred on the circle. With a box
            // top of -8 and bottom of 0, textY = centerY + 4 - 0, four pixels below the centre.
            // CENTER alignment handles the horizontal part.
            float textY = centerY + (textRect.bottom - textRect.top) / 2f - textRect.bottom;
            canvas.drawText(count, centerX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the circle is painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
