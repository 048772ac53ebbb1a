/*
 * Item decoration that reserves a strip below the items in getItemOffsets and paints the indicator
 * into it in onDrawOver. It first draws every line in the inactive colour, then draws the active
 * part over them. The active page and the swipe progress come from the LinearLayoutManager's first
 * visible item, so the list must use that layout manager and have an adapter set. The single Paint
 * is recoloured by each draw step, so the order of the steps decides which colour ends up on top.
 */
package com.calvonor.customer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Draws one short line per item below a horizontal, paged RecyclerView and highlights the line of
 * the page being shown, moving the highlight along while the pages are swiped.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * ARGB values: opaque white for the current page, and white at 0x66 of 0xFF alpha (about 40%)
     * for the other pages.
     */
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    /**
     * Height of the space kept below the items for the indicator.
     */
    private final int indicatorHeight;
    private final float indicatorStrokeWidth;
    private final float indicatorItemLength;
    private final float indicatorItemPadding;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint paint = new Paint();

    public LinePagerIndicatorDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // All sizes are in dp scaled by density. At density 2 the strip is 32 px high, and the
        // lines are 32 px long, 4 px thick and 8 px apart.
        indicatorHeight = (int) (density * 16);
        indicatorStrokeWidth = density * 2;
        indicatorItemLength = density * 16;
        indicatorItemPadding = density * 4;

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(indicatorStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Counts every adapter item, not only the visible ones, so there is one line per page.
        int itemCount = parent.getAdapter().getItemCount();

        // Lines and the gaps between them are centred horizontally.
        float totalLength = indicatorItemLength * itemCount;
        // Gaps fall only between lines, hence itemCount - 1. max(0, ...) stops an empty list from
        // producing negative padding.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * indicatorItemPadding;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // Example at density 2 with 3 items: 96 px of lines plus 16 px of gaps makes 112 px. In a
        // 400 px wide list the first line therefore starts at x = 144.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // Vertically centred in the space kept by getItemOffsets.
        float indicatorPosY = parent.getHeight() - indicatorHeight / 2F;

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The first visible item is taken as the active page. NO_POSITION, which occurs when no
        // item is laid out, leaves only the inactive lines drawn.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // How far the first visible page has been swiped out, from 0 to 1.
        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();
        // left is 0 when the page is at rest and negative as it slides left. With width 400 and
        // left -100 the raw fraction is 0.25, which the accelerate-decelerate curve maps to about
        // 0.15.
        float progress = interpolator.getInterpolation(left * -1 / (float) width);

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        paint.setColor(COLOR_INACTIVE);

        // Each line takes its own length plus one gap, so line i starts at indicatorStartX + i *
        // itemWidth.
        float itemWidth = indicatorItemLength + indicatorItemPadding;
        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            c.drawLine(start, indicatorPosY, start + indicatorItemLength, indicatorPosY, paint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        paint.setColor(COLOR_ACTIVE);

        float itemWidth = indicatorItemLength + indicatorItemPadding;
        float highlightStart = indicatorStartX + itemWidth * highlightPosition;

        // Progress is exactly zero only when the page is at rest, because the interpolator maps 0
        // to 0.
        if (progress == 0F) {
            // Not swiping: the whole line of the current page is highlighted.
            c.drawLine(highlightStart, indicatorPosY,
                    highlightStart + indicatorItemLength, indicatorPosY, paint);
        } else {
            // Swiping: the end of the current line and the start of the next one are highlighted.
            float partialLength = indicatorItemLength * progress;
            // The current line's highlight shrinks from its left as progress grows. At progress
            // 0.25 with 32 px lines, it covers the last 24 px of the current line and the first 8
            // px of the next.
            c.drawLine(highlightStart + partialLength, indicatorPosY,
                    highlightStart + indicatorItemLength, indicatorPosY, paint);

            // On the last page there is no next line, so only the shrinking part of the current
            // line is drawn.
            if (highlightPosition < itemCount - 1) {
                highlightStart += itemWidth;
                c.drawLine(highlightStart, indicatorPosY,
                        highlightStart + partialLength, indicatorPosY, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the same bottom inset, which gives the indicator its strip inside the
        // list below the items.
        outRect.bottom = indicatorHeight;
    }
}
