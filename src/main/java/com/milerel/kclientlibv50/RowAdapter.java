/*
 * Builds the row views of a RecordTableView's lists from the table's own state. getCount, getItem
 * and getView read only table fields. getView picks the column range from the list that asks,
 * reuses or builds a RowLayout with one TextView per column, then sets each cell's text, font,
 * alignment, colours and size. RowLayout draws the dividers over the cells.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row renderer of a RecordTableView. One adapter serves both lists of a table with frozen
 * columns: the table's listView shows the first frozenCount columns and frozenListView the rest;
 * without frozen columns listView shows them all. Columns follow columnOrder, with their widths,
 * visibility, alignment and display format.
 */
public class RowAdapter extends BaseAdapter {
    RecordTableView table;

    public RowAdapter(RecordTableView table) {
        this.table = table;
    }

    @Override
    public int getCount() {
        // The count is read from the table on each call, so rows loaded later show once the list
        // asks again.
        return table.loadedCount.get();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row container; divider modes 2 and 3 draw a vertical line after every column.
     */
    class RowLayout extends LinearLayout {
        Paint paint = new Paint();

        RowLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Lines are drawn after the children so they lie over cell backgrounds, in each cell's
            // last pixel column; a zero-width cell gets none.
            super.dispatchDraw(canvas);
            if (table.dividerMode == 2 || table.dividerMode == 3) {
                paint.setColor(table.dividerColor);
                for (int i = 0; i < getChildCount(); i++) {
                    View cell = getChildAt(i);
                    if (cell.getWidth() > 0) canvas.drawLine(cell.getRight() - 1, 0, cell.getRight() - 1, getHeight(), paint);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CMyFormDlg owner = table.owner;
        // Columns [first, last) in display order: with columnCount 5 and frozenCount 2, listView
        // shows 0..1 and frozenListView 2..4.
        int first = 0, last = table.columnCount;
        if (table.frozenCount > 0) {
            if (parent == table.listView) last = table.frozenCount;
            else first = table.frozenCount;
        }

        RowLayout row;
        // A recycled row is kept only with one cell per column of this range, since the loop below
        // reads child i - first.
        if (convertView instanceof RowLayout && ((RowLayout) convertView).getChildCount() == last - first) {
            row = (RowLayout) convertView;
        } else {
            row = new RowLayout(owner);
            for (int i = first; i < last; i++) row.addView(new TextView(owner));
        }

        int layout = owner.layoutIndex;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A positive stored row height for the current layout fixes the row height on axis 2;
        // otherwise rows wrap their content.
        if (table.lastRows[layout] > 0) height = owner.convertCoordinates(table.lastRows[layout], 2);

        // The selected row, and in multi mode the current row too, uses the selection colours.
        boolean selected = position == table.selectedRow
                || (table.hasExtra && table.mode3 == RecordTableView.MODE_MULTI && position == table.previousRow);
        int textColor = CUtil.parseColor(table.foreColor, owner.tablePrefix);
        IntHolder fore = new IntHolder(textColor);
        IntHolder back = new IntHolder(Color.TRANSPARENT);

        for (int i = first; i < last; i++) {
            int col = table.columnOrder[i];
            TextView cell = (TextView) row.getChildAt(i - first);
            String value = null;
            if (table.cellValues[col] != null) value = table.cellValues[col][position];
            cell.setText(table.formatCell(position, col, value == null ? "" : value));
            cell.setTypeface(table.headerTypeface, table.headerStyle);
            cell.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(table.fontSizes[layout]));
            cell.setSingleLine(!table.columnFlag[col]);
            cell.setEllipsize(table.columnFlag[col] ? null : TextUtils.TruncateAt.END);
            cell.setPadding(5, 0, 5, 0);
            if (table.columnAlign[col] == 2) cell.setGravity(Gravity.CENTER);
            else if (table.columnAlign[col] == 3) cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else cell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // The two holders are shared by all cells, so each branch sets both: selection
            // colours, those getCellColors writes when it returns true, or default text on
            // transparent.
            if (selected) {
                fore.value = table.whiteColor;
                back.value = table.blueColor;
            } else if (!table.getCellColors(position, col, fore, back)) {
                fore.value = textColor;
                back.value = Color.TRANSPARENT;
            }
            cell.setTextColor(fore.value);
            cell.setBackgroundColor(back.value);
            // Width is the column width times columnVisible, so 0 there gives a cell that takes no
            // space.
            cell.setLayoutParams(new LinearLayout.LayoutParams(table.columnWidths[col] * table.columnVisible[col], height));
        }
        return row;
    }
}
