package com.mobile.promkitti.impactapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of an AmazingAdapter. It draws a pinned header over its top row: the traffic header while
 * the second section (traffic) is at the top, the event header for the later sections and none
 * for the first. The loading view is the last row while the adapter may have more pages.
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {
    private static final int TRAFFIC_SECTION = 1;

    private AmazingAdapter adapter;
    private View loadingView;
    private boolean loadingViewShown;
    private View eventHeaderView;
    private View trafficHeaderView;
    private View headerView;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    public void setPinnedHeaderView(View eventHeader, View trafficHeader) {
        eventHeaderView = eventHeader;
        trafficHeaderView = trafficHeader;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        noMorePages();
        adapter = (AmazingAdapter) listAdapter;
        adapter.setHasMorePagesListener(this);
        super.setAdapter(listAdapter);
    }

    @Override
    public void mayHaveMorePages() {
        if (loadingView != null && !loadingViewShown) {
            addFooterView(loadingView);
            loadingViewShown = true;
        }
    }

    @Override
    public void noMorePages() {
        if (loadingViewShown) {
            removeFooterView(loadingView);
            loadingViewShown = false;
        }
    }

    void configureHeaderView(int position) {
        int section = adapter == null ? -1 : adapter.getSectionForPosition(position);
        View header = section == TRAFFIC_SECTION ? trafficHeaderView : section > TRAFFIC_SECTION ? eventHeaderView : null;
        headerView = header;
        if (header == null) {
            return;
        }
        adapter.configurePinnedHeader(header, position, 255);
        measureHeader(header);
        int top = 0;
        View firstRow = getChildAt(0);
        // The next section's first row pushes the header up as it reaches the top.
        if (firstRow != null && adapter.getPositionForSection(section + 1) == position + 1
                && firstRow.getBottom() < header.getMeasuredHeight()) {
            top = firstRow.getBottom() - header.getMeasuredHeight();
        }
        header.layout(0, top, header.getMeasuredWidth(), top + header.getMeasuredHeight());
        invalidate();
    }

    private void measureHeader(View header) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
