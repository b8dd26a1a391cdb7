package com.mobile.promkitti.impactapp.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a list split into sections, for AmazingListView. A row that begins a section shows
 * the section header; the list pins the header of the section at its top. While more pages may
 * come, the list shows its loading row after the last item, and reaching the last item asks for
 * the next page.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
    protected static final String TAG = AmazingAdapter.class.getSimpleName();

    interface HasMorePagesListener {
        void mayHaveMorePages();

        void noMorePages();
    }

    private HasMorePagesListener hasMorePagesListener;
    private boolean automaticNextPageLoading = false;
    private int page = 1;

    void setHasMorePagesListener(HasMorePagesListener listener) {
        hasMorePagesListener = listener;
    }

    public void notifyMayHaveMorePages() {
        automaticNextPageLoading = true;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.mayHaveMorePages();
        }
    }

    protected void notifyNoMorePages() {
        automaticNextPageLoading = false;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.noMorePages();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        if (automaticNextPageLoading && position == getCount() - 1) {
            automaticNextPageLoading = false;
            onNextPageRequested(++page);
        }
        bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
