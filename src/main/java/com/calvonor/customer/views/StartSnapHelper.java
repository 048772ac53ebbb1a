/*
 * Aligns the leading edge of a chosen item in a RecyclerView with the list's padded start edge.
 * findSnapView picks the target item. For a LinearLayoutManager the target is the first visible
 * item or the one after it, depending on how much of the first item is still shown. Other layout
 * managers fall back to the centre-snapping parent. calculateDistanceToFinalSnap then turns the
 * target into a scroll offset for each axis. Two OrientationHelper instances are cached between
 * calls and rebuilt when a different layout manager is passed in.
 */
package com.calvonor.customer.views;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps the item nearest the start of a linear list to the list's start edge instead of its
 * centre. Once the last item is fully shown nothing snaps, so the end of the list stays reachable.
 */
public class StartSnapHelper extends LinearSnapHelper {

    /**
     * Both helpers are cached per layout manager and recreated by their getters when null or built
     * for another manager.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // An axis the manager can't scroll keeps 0, so only the scrolling axis moves; a horizontal
        // list yields {distance, 0}.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                // Any LinearLayoutManager that can't scroll horizontally is treated as vertical.
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // A view starting at 40px with 16px start padding gives 24, a forward scroll of 24. A view
        // partly off the start gives a negative distance and scrolls back.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
        boolean isLastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

        // NO_POSITION means no item is laid out, for example with an empty adapter.
        if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
            return null;
        }

        View child = layoutManager.findViewByPosition(firstChild);
        // The first item snaps back while at least half of it is shown, otherwise the next one
        // snaps to the start.
        if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                && helper.getDecoratedEnd(child) > 0) {
            return child;
        }
        // With 200px items and the start edge at 0, an end at 120 keeps the first item, which then
        // scrolls by -80, while an end at 90 picks the next item. findViewByPosition returns null
        // when that position isn't laid out.
        return layoutManager.findViewByPosition(firstChild + 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
