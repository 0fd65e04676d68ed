package com.milerel.kclientlibv50;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * One of the row lists of a RecordTableView. With frozen columns the table has two lists, each
 * linked to the other, and a scroll of one moves the other to the same rows. Touches are ignored
 * while the form is blocked.
 */
public class TableListView extends ListView {
    RecordTableView table;
    CMyFormDlg form;
    TableListView linkedList = null;

    public TableListView(RecordTableView table, CMyFormDlg form) {
        super(form);
        this.table = table;
        this.form = form;
    }

    void setFrozenListView(TableListView list) {
        linkedList = list;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so no row reacts while the form is blocked.
        if (form.stopRequested) return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The list calls this after every scroll and layout of its rows.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The follower's own scroll calls back here. Once both lists line up, dy is 0 and the
        // back-and-forth stops.
        if (linkedList != null) linkedList.followScroll(this);
    }

    /**
     * Scrolls this list to the rows the source list shows. Both lists share one adapter, so their
     * rows have the same height; the offset is the distance between the two scroll positions.
     */
    void followScroll(TableListView source) {
        View first = source.getChildAt(0);
        View own = getChildAt(0);
        // With no laid-out rows there is nothing to line up.
        if (first == null || own == null) return;
        int step = first.getHeight() + source.getDividerHeight();
        // Example: source at row 10 with top -20, own list at row 8 with top 0, step 50: dy = 2*50
        // - (-20) = 120.
        int dy = (source.getFirstVisiblePosition() - getFirstVisiblePosition()) * step - (first.getTop() - own.getTop());
        if (dy == 0) return;
        // A scroll by pixels does not touch the selection; only a jump further than the list
        // height is placed by position.
        if (Math.abs(dy) < getHeight()) scrollListBy(dy);
        else setSelectionFromTop(source.getFirstVisiblePosition(), first.getTop());
    }
}
