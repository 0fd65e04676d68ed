/*
 * Loads the controls of one form page from the MFPGD table and lets the dialog find, change, move
 * and release them. load runs the two queries of readPageControls, sizes one array per type code
 * from the grouped counts, then creates each control in PGDFOR order, fills it from its row and
 * records it in items, in its typed array and, for focusable types, in views. addItem and
 * removeItem keep the same lists and counts in step; applyProperty uses them to move a control and
 * its custom style from one page to another. Lookups search this page first and then recurse into
 * the pages held by RecordGridControl (type 13), PageGroup (type 15) and ChildGroup (type 16)
 * items.
 */
package com.milerel.kclientlibv50;

import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

/**
 * Holds the controls of one form page, both as one list in load order and as one array per control
 * type. The type arrays are keyed by the type code that load reads and that addItem and removeItem
 * switch on as typeCode. views keeps, in the same order, the views that take part in the focus
 * chain.
 */
public class FormPage {
    View[] views;

    /**
     * Each typeXCount is the number of used slots at the front of its typed array. After load the
     * array length equals the count, but removeItem only shifts entries down and lowers the count,
     * so the length can be larger and the count, not the length, bounds every loop.
     */
    int typeOneCount = 0;
    int typeTwoCount = 0;
    int typeFiveCount = 0;
    int typeSixCount = 0;
    int typeEightCount = 0;
    int typeFourCount = 0;
    int typeThreeCount = 0;
    int typeElevenCount = 0;
    int typeNineCount = 0;
    int typeSevenCount = 0;
    int typeTenCount = 0;
    int typeTwelveCount = 0;
    int typeThirteenCount = 0;
    int typeFourteenCount = 0;
    int typeFifteenCount = 0;
    int typeSixteenCount = 0;
    int typeSeventeenCount = 0;
    /**
     * Number of used slots in views. load sets it from the totals before views is allocated, and
     * addItem and removeItem adjust it one at a time. linkFocusOrder walks only this many entries.
     */
    int viewCount = 0;
    PageGroup rootItem = null;
    ChildGroup childGroup = null;
    /**
     * All controls of the page in load order, bounded by itemCount. Every lookup and bulk
     * operation walks this array first, so the first match here always wins over any nested page.
     */
    FormControl2[] items = null;
    ButtonItem[] typeFiveItems = null;
    Control[] typeTwoItems = null;
    FormTextField[] typeOneItems = null;
    ComboFieldView[] typeSixItems = null;
    RecordTableView[] typeNineItems = null;
    ItemStyle[] typeTenItems = null;
    PictureItem[] typeElevenItems = null;
    MemoControl[] typeThreeItems = null;
    ComboBoxFieldView[] typeEightItems = null;
    LabelControl[] typeSevenItems = null;
    RadioGroupControl[] typeFourItems = null;
    ChartControl[] typeTwelveItems = null;
    RecordGridControl[] typeThirteenItems = null;
    WebPanel[] typeFourteenItems = null;
    PageGroup[] typeFifteenItems = null;
    ChildGroup[] typeSixteenItems = null;
    FormControl[] typeSeventeenItems = null;
    int itemCount = 0; //total dos itens
    /**
     * Layout the controls' views live in. load creates it only when showNow is true, attachTo
     * replaces it, and detach clears it. Moving a control in applyProperty calls removeView and
     * addView on the old and new page's layout, so both pages must have one at that moment.
     */
    AbsoluteLayout layout = null;
    /**
     * Owning dialog, stored by load. applyProperty reads its activeLayer, layoutIndex and controls
     * (the root page used to find new parents), so load must have run before any property is
     * applied.
     */
    CMyFormDlg dialog = null;
    RecordGridControl parentItem = null;
    /**
     * Running index handed to FormControl2.loadFromRecord, one per loaded control. load never
     * resets it, so a second load on the same object continues counting from where the first
     * stopped.
     */
    int nextIndex = 0;

    /**
     * Opens both cursors for one page and section of the dialog's form and leaves reading them to
     * the caller. The table name is built from dialog.tablePrefix, and the filter uses
     * dialog.formId, the page id and the section index as text. Returns "" on success or an error
     * message that ends with the failing cursor's lastError.
     */
    static String readPageControls(CMyFormDlg dialog, int pagId, int secInd, DbCursor cursor1, DbCursor cursor2) {
        // 1st cursor provides totals
        String sql1 = "Select PGDTIP, Count(*) From " + dialog.tablePrefix + "MFPGD Where PGDIDJ = " + dialog.formId + " And PGDPID=" + CUtil.intToString(pagId) + " And PGDSEC=" + CUtil.intToString(secInd) + " Group By PGDTIP";

        // If the totals query fails, the details cursor is never opened, so the caller must not
        // read it after a non-empty result.
        if (!cursor1.open(sql1))
            return "Error reading the controls of the page!\r\n" + cursor1.lastError;

        // 2nd cursor provides the details
        String sql2 = "Select PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, PGDHGT, PGDHDD, PGDEDT, PGDIM1, PGDFNT, PGDFNS," +
                " PGDFNC, PGDFNP, PGDJTF, PGDFCR, PGDBCR, PGDSTP, PGDMSK, PGDDFV, PGDMNL, PGDMXL, PGDMNV, PGDMXV," +
                " PGDLHG, PGDIPT, PGDMND, PGDFOR, PGDTXT, PGDDSC, PGDFCE, PGDSVR, PGDSID, PGDSFD, PGDDFD, PGDTID," +
                " PGDTFD, PGDPTH, PGDPLN, PGDNOM, PGDSHD, PGDDEC, PGDSLV, PGDEVN, PGDTOS, PGDSQA," +
                " PGDOPT, PGDCTB, PGDCCL, PGDORB, PGDFLT, PGDLEP, PGDIDP, PGDBDR, PGDBDE, PGDTPM, PGDIM2, PGDTPC," +
                " PGDLNS, PGDIMX, PGDIMY, PGDXP2, PGDYP2, PGDWD2, PGDHG2, PGDANE, PGDATF, PGDMKV, PGDFVR, PGDSGL," +
                " PGDADS, PGDRHT, PGDTPB, PGDORC, PGDERC, PGDSRB, PGDSLT, PGDDET, PGDLCR, PGDSTC, PGDELH, PGDIMW," +
                " PGDIMH, PGDITX, PGDITY, PGDITW, PGDITH, PGDRDC, PGDCRP, PGDCRL, PGDPID, PGDLOP, PGDLOL, PGDCWP, PGDCWL, PGDCHP, PGDCHL, PGDSFS," +
                " PGDDBP, PGDTX1, PGDTX0, PGDBDC, PGDBSH, PGDNCP, PGDNCL, PGDHTX, PGDFS2, PGDWRP, PGDSFC, PGDSFP, PGDSBC, PGDBDS, PGDIX2, PGDIY2, PGDIW2," +
                " PGDIH2, PGDTX2, PGDTY2, PGDTW2, PGDTH2, PGDOPC, PGDMLN, PGDCIM, PGDFPS, PGDIMD, PGDRH2, PGDSWP, PGDHAL, PGDDTC, PGDHTC, PGDSCS, PGDKDA, PGDACL" +
                " From " + dialog.tablePrefix + "MFPGD Where PGDIDJ = " + dialog.formId + " And PGDPID=" + CUtil.intToString(pagId) + " And PGDSEC=" + CUtil.intToString(secInd) + " Order By PGDFOR Asc";

        // The details rows come back sorted by PGDFOR ascending. That order becomes the order of
        // items and of views, and therefore the focus chain built by linkFocusOrder. Column 1 of
        // this query is PGDTIP, which load reads as the type code.
        if (!cursor2.open(sql2))
            return "Error reading the controls of the page!\r\n" + cursor2.lastError;

        // An empty string signals success; load tests the result with equals("") and passes any
        // other text straight back to its own caller.
        return "";
    }

    /**
     * Appends a control created outside load, as applyProperty does when moving a control to this
     * page. Each list grows by allocating a new array one slot longer and copying the old entries
     * over, so each call costs time proportional to the current size.
     */
    void addItem(FormControl2 newItem) {
        // items may be null on a page that never loaded anything; the copy loop then runs zero
        // times because itemCount is 0, so no null array is touched.
        FormControl2[] new_items = new FormControl2[itemCount + 1];
        View[] new_views;
        for (int i = 0; i < itemCount; i++)
            new_items[i] = items[i];
        new_items[itemCount++] = newItem;
        items = new_items;
        // only these control types contribute a view to the focus chain
        if (newItem.typeCode == 2 ||
                newItem.typeCode == 3 ||
                newItem.typeCode == 4 ||
                newItem.typeCode == 6 ||
                newItem.typeCode == 8 ||
                newItem.typeCode == 9 ||
                newItem.typeCode == 14) {

            // getView is read once, here. A control whose view is still null takes a slot in views
            // holding null, and linkFocusOrder later skips it.
            new_views = new View[viewCount + 1];
            for (int i = 0; i < viewCount; i++)
                new_views[i] = views[i];
            new_views[viewCount++] = newItem.getView();
            views = new_views;
        }

        // typeCode selects the per-type array and the cast. An unknown code falls through the
        // switch, so the control is still added to items but to no typed array.
        switch (newItem.typeCode) {
            case 1:
                // Each case grows its typed array by one and stores the control at the new last
                // slot. The cast throws ClassCastException if typeCode does not match the object's
                // actual class, and that happens after items and views have already been extended.
                FormTextField[] new_typeOneItems = new FormTextField[typeOneCount + 1];
                for (int i = 0; i < typeOneCount; i++)
                    new_typeOneItems[i] = typeOneItems[i];
                typeOneCount++;
                new_typeOneItems[typeOneCount - 1] = (FormTextField) newItem;
                typeOneItems = new_typeOneItems;
                break;
            case 2:
                Control[] new_typeTwoItems = new Control[typeTwoCount + 1];
                for (int i = 0; i < typeTwoCount; i++)
                    new_typeTwoItems[i] = typeTwoItems[i];
                typeTwoCount++;
                new_typeTwoItems[typeTwoCount - 1] = (Control) newItem;
                typeTwoItems = new_typeTwoItems;
                break;
            case 3:
                MemoControl[] new_typeThreeItems = new MemoControl[typeThreeCount + 1];
                for (int i = 0; i < typeThreeCount; i++)
                    new_typeThreeItems[i] = typeThreeItems[i];
                typeThreeCount++;
                new_typeThreeItems[typeThreeCount - 1] = (MemoControl) newItem;
                typeThreeItems = new_typeThreeItems;
                break;
            case 4:
                RadioGroupControl[] new_typeFourItems = new RadioGroupControl[typeFourCount + 1];
                for (int i = 0; i < typeFourCount; i++)
                    new_typeFourItems[i] = typeFourItems[i];
                typeFourCount++;
                new_typeFourItems[typeFourCount - 1] = (RadioGroupControl) newItem;
                typeFourItems = new_typeFourItems;
                break;
            case 5:
                ButtonItem[] new_typeFiveItems = new ButtonItem[typeFiveCount + 1];
                for (int i = 0; i < typeFiveCount; i++)
                    new_typeFiveItems[i] = typeFiveItems[i];
                typeFiveCount++;
                new_typeFiveItems[typeFiveCount - 1] = (ButtonItem) newItem;
                typeFiveItems = new_typeFiveItems;
                break;
            case 6:
                ComboFieldView[] new_typeSixItems = new ComboFieldView[typeSixCount + 1];
                for (int i = 0; i < typeSixCount; i++)
                    new_typeSixItems[i] = typeSixItems[i];
                typeSixCount++;
                new_typeSixItems[typeSixCount - 1] = (ComboFieldView) newItem;
                typeSixItems = new_typeSixItems;
                break;
            case 7:
                LabelControl[] new_typeSevenItems = new LabelControl[typeSevenCount + 1];
                for (int i = 0; i < typeSevenCount; i++)
                    new_typeSevenItems[i] = typeSevenItems[i];
                typeSevenCount++;
                new_typeSevenItems[typeSevenCount - 1] = (LabelControl) newItem;
                typeSevenItems = new_typeSevenItems;
                break;
            case 8:
                ComboBoxFieldView[] new_typeEightItems = new ComboBoxFieldView[typeEightCount + 1];
                for (int i = 0; i < typeEightCount; i++)
                    new_typeEightItems[i] = typeEightItems[i];
                typeEightCount++;
                new_typeEightItems[typeEightCount - 1] = (ComboBoxFieldView) newItem;
                typeEightItems = new_typeEightItems;
                break;
            case 9:
                RecordTableView[] new_typeNineItems = new RecordTableView[typeNineCount + 1];
                for (int i = 0; i < typeNineCount; i++)
                    new_typeNineItems[i] = typeNineItems[i];
                typeNineCount++;
                new_typeNineItems[typeNineCount - 1] = (RecordTableView) newItem;
                typeNineItems = new_typeNineItems;
                break;
            case 10:
                ItemStyle[] new_typeTenItems = new ItemStyle[typeTenCount + 1];
                for (int i = 0; i < typeTenCount; i++)
                    new_typeTenItems[i] = typeTenItems[i];
                typeTenCount++;
                new_typeTenItems[typeTenCount - 1] = (ItemStyle) newItem;
                typeTenItems = new_typeTenItems;
                break;
            case 11:
                PictureItem[] new_typeElevenItems = new PictureItem[typeElevenCount + 1];
                for (int i = 0; i < typeElevenCount; i++)
                    new_typeElevenItems[i] = typeElevenItems[i];
                typeElevenCount++;
                new_typeElevenItems[typeElevenCount - 1] = (PictureItem) newItem;
                typeElevenItems = new_typeElevenItems;
                break;
            case 12:
                ChartControl[] new_typeTwelveItems = new ChartControl[typeTwelveCount + 1];
                for (int i = 0; i < typeTwelveCount; i++)
                    new_typeTwelveItems[i] = typeTwelveItems[i];
                typeTwelveCount++;
                new_typeTwelveItems[typeTwelveCount - 1] = (ChartControl) newItem;
                typeTwelveItems = new_typeTwelveItems;
                break;
            case 13:
                RecordGridControl[] new_typeThirteenItems = new RecordGridControl[typeThirteenCount + 1];
                for (int i = 0; i < typeThirteenCount; i++)
                    new_typeThirteenItems[i] = typeThirteenItems[i];
                typeThirteenCount++;
                new_typeThirteenItems[typeThirteenCount - 1] = (RecordGridControl) newItem;
                typeThirteenItems = new_typeThirteenItems;
                break;
            case 14:
                WebPanel[] new_typeFourteenItems = new WebPanel[typeFourteenCount + 1];
                for (int i = 0; i < typeFourteenCount; i++)
                    new_typeFourteenItems[i] = typeFourteenItems[i];
                typeFourteenCount++;
                new_typeFourteenItems[typeFourteenCount - 1] = (WebPanel) newItem;
                typeFourteenItems = new_typeFourteenItems;
                break;
            case 15:
                PageGroup[] new_typeFifteenItems = new PageGroup[typeFifteenCount + 1];
                for (int i = 0; i < typeFifteenCount; i++)
                    new_typeFifteenItems[i] = typeFifteenItems[i];
                typeFifteenCount++;
                new_typeFifteenItems[typeFifteenCount - 1] = (PageGroup) newItem;
                typeFifteenItems = new_typeFifteenItems;
                break;
            case 16:
                ChildGroup[] new_typeSixteenItems = new ChildGroup[typeSixteenCount + 1];
                for (int i = 0; i < typeSixteenCount; i++)
                    new_typeSixteenItems[i] = typeSixteenItems[i];
                typeSixteenCount++;
                new_typeSixteenItems[typeSixteenCount - 1] = (ChildGroup) newItem;
                typeSixteenItems = new_typeSixteenItems;
                break;
            case 17:
                FormControl[] new_typeSeventeenItems = new FormControl[typeSeventeenCount + 1];
                for (int i = 0; i < typeSeventeenCount; i++)
                    new_typeSeventeenItems[i] = typeSeventeenItems[i];
                typeSeventeenCount++;
                new_typeSeventeenItems[typeSeventeenCount - 1] = (FormControl) newItem;
                typeSeventeenItems = new_typeSeventeenItems;
                break;
        }
    }

    /**
     * Builds a circular focus chain over the page's usable views in views order. For views A, B
     * and C this sets A to B, B to C and C back to A, for both the down and the forward direction.
     * Call it again after visibility, enabled state or the views list changes, because the links
     * are computed only from the state at call time.
     */
    public void linkFocusOrder() {
        // collect the visible, focusable and enabled views and chain their focus order
        View[] tmp = new View[viewCount];
        // tmp is sized to viewCount but only its first tmpCnt entries are filled; later slots stay
        // null and are never read.
        int tmpCnt = 0;
        for (int k = 0; k < viewCount; k++) {
            // A view takes part only if it exists, is not a LockableWebView, is VISIBLE (not
            // INVISIBLE or GONE) and is both focusable and enabled.
            if (views[k] != null)
                if (!(views[k] instanceof LockableWebView))
                    if (views[k].getVisibility() == View.VISIBLE) {
                        if ((views[k].isFocusable()) && (views[k].isEnabled())) {
                            tmp[tmpCnt] = views[k];
                            tmpCnt++;
                        }
                    }
        }

        // Three cases follow. With 0 views nothing is changed, because the loop runs no times and
        // the wrap needs at least 2. With 2 or more the chain is built and closed. With exactly 1
        // the else branch clears its links with -1, which is View.NO_ID.
        if (tmpCnt != 1) {
            for (int k = 0; k < tmpCnt - 1; k++) {
                // Each link is set in its own try block, so an exception on one view leaves the
                // remaining links to be set anyway.
                try {
                    tmp[k].setNextFocusDownId(tmp[k + 1].getId());
                    tmp[k].setNextFocusForwardId(tmp[k + 1].getId());
                } catch (Exception e) {
                }
            }

            if (tmpCnt > 1) {
                try {
                    // The last view points back to the first, closing the ring. With exactly 2
                    // views, A and B then point at each other.
                    tmp[tmpCnt - 1].setNextFocusDownId(tmp[0].getId());
                    tmp[tmpCnt - 1].setNextFocusForwardId(tmp[0].getId());
                } catch (Exception e) {
                }
            }
        } else {
            // a single view gets no next focus target
            tmp[0].setNextFocusDownId(-1);
            tmp[0].setNextFocusForwardId(-1);
        }
    }

    /**
     * Releases resources of the children that need it. Every WebPanel deletes its temporary file
     * first, then every RecordGridControl runs updateAllRecords. Only the first typeFourteenCount
     * and typeThirteenCount entries are touched.
     */
    void finishChildren() {
        int i;
        for (i = 0; i < typeFourteenCount; i++) {
            typeFourteenItems[i].deleteTempFile();
        }
        for (i = 0; i < typeThirteenCount; i++) {
            typeThirteenItems[i].updateAllRecords();
        }
    }

    /**
     * Rebinds the existing controls to another layout without reloading them. Control i gets its
     * position i and the layout's child at the same index, since k always equals i. This assumes
     * the layout's children are in items order. Android's getChildAt returns null for an index
     * past the last child, so a layout with fewer children hands null to the later controls.
     * Always returns true.
     */
    boolean attachTo(FormLayout newLayout) {
        int k = 0;
        for (int i = 0; i < itemCount; i++) {
            items[i].attachTo(newLayout, i, dialog, newLayout.getChildAt(k));
            k++;
        }
        // The layout keeps a back-reference to this page in owner, and the page keeps the layout,
        // so each can reach the other after the switch.
        newLayout.owner = this;
        layout = newLayout;
        return true;
    }

    /**
     * Fills the page from the database. If either cursor is null, both are queried through
     * readPageControls; otherwise both must already hold the results of readPageControls for this
     * page and section. Counts are taken from the first cursor, controls from the second. showNow
     * decides whether a new layout is created and the focus chain linked. Returns "" on success or
     * the query error text.
     */
    String load(CMyFormDlg dialog, int pagId, int secInd, boolean showNow, DbCursor cursor1, DbCursor cursor2) {
        // The anonymous layout stores every intercepted touch in CDadosCarregados.lastTouchEvent
        // and then defers to the default interception, so the touch still reaches the children
        // normally.
        if (showNow)
            layout = new AbsoluteLayout(dialog) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent e) {
                    CDadosCarregados.lastTouchEvent = e;
                    return super.onInterceptTouchEvent(e);
                }
            };

        // dialog is stored before the controls are loaded, because loadFromRecord receives this
        // page and the dialog together.
        this.dialog = dialog;
        int cnt;
        int tp;

        // cursors not supplied by the caller are created, queried and closed here
        DbCursor totalsCursor;
        // A null argument means this method owns the cursor: it creates it on
        // CDadosCarregados.database and closes it at the end. A supplied cursor is left open for
        // the caller.
        if (cursor1 == null) {
            totalsCursor = new DbCursor(CDadosCarregados.database);
        } else {
            totalsCursor = cursor1;
        }

        DbCursor detailsCursor;
        if (cursor2 == null) {
            detailsCursor = new DbCursor(CDadosCarregados.database);
        } else {
            detailsCursor = cursor2;
        }

        // If only one cursor is supplied, readPageControls still runs on both, so the supplied one
        // is opened again with the query for this page and section.
        if ((cursor1 == null) || (cursor2 == null)) {
            String error = readPageControls(dialog, pagId, secInd, totalsCursor, detailsCursor);
            if (!error.equals(""))
                return error;
        }

        // 1st cursor provides totals
        totalsCursor.moveFirst();
        // viewCount is rebuilt from the totals. The per-type counters are not cleared here, so a
        // type missing from the totals keeps whatever count it had before load and still enters
        // the itemCount sum.
        viewCount = 0;

        while (totalsCursor.isEof() == false) {
            // Column 0 is the type code and column 1 its row count, as grouped by the totals
            // query.
            tp = CUtil.StringToInt(totalsCursor.get(0));
            cnt = CUtil.StringToInt(totalsCursor.get(1));

            // Allocates each typed array at its exact final size. Types 2, 3, 4, 6, 8, 9, 14 and
            // 17 also add their count to viewCount; any code outside 1..17 matches no case and is
            // ignored. For example, totals (2, 3) and (7, 1) give typeTwoItems of length 3,
            // typeSevenItems of length 1 and viewCount 3.
            switch (tp) {
                case 1:
                    typeOneItems = new FormTextField[cnt];
                    typeOneCount = cnt;
                    break;
                case 2:
                    typeTwoItems = new Control[cnt];
                    typeTwoCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 3:
                    typeThreeItems = new MemoControl[cnt];
                    typeThreeCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 4:
                    typeFourItems = new RadioGroupControl[cnt];
                    typeFourCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 5:
                    typeFiveItems = new ButtonItem[cnt];
                    typeFiveCount = cnt;
                    break;
                case 6:
                    typeSixItems = new ComboFieldView[cnt];
                    typeSixCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 7:
                    typeSevenItems = new LabelControl[cnt];
                    typeSevenCount = cnt;
                    break;
                case 8:
                    typeEightItems = new ComboBoxFieldView[cnt];
                    typeEightCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 9:
                    typeNineItems = new RecordTableView[cnt];
                    typeNineCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 10:
                    typeTenItems = new ItemStyle[cnt];
                    typeTenCount = cnt;
                    break;
                case 11:
                    typeElevenItems = new PictureItem[cnt];
                    typeElevenCount = cnt;
                    break;
                case 12:
                    typeTwelveItems = new ChartControl[cnt];
                    typeTwelveCount = cnt;
                    break;
                case 13:
                    typeThirteenItems = new RecordGridControl[cnt];
                    typeThirteenCount = cnt;
                    break;
                case 14:
                    typeFourteenItems = new WebPanel[cnt];
                    typeFourteenCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
                case 15:
                    typeFifteenItems = new PageGroup[cnt];
                    typeFifteenCount = cnt;
                    break;
                case 16:
                    typeSixteenItems = new ChildGroup[cnt];
                    typeSixteenCount = cnt;
                    break;
                case 17:
                    typeSeventeenItems = new FormControl[cnt];
                    typeSeventeenCount = cnt;
                    viewCount = viewCount + cnt;
                    break;
            }

            totalsCursor.moveNext();
        }

        // items is sized from the sum of the counts, so the details cursor must not yield more
        // rows of a type than its total, or the filling loop indexes past the end of an array.
        itemCount = typeOneCount + typeTwoCount + typeThreeCount + typeFourCount + typeFiveCount + typeSixCount + typeSevenCount + typeEightCount + typeNineCount + typeTenCount + typeElevenCount + typeTwelveCount + typeThirteenCount + typeFourteenCount + typeFifteenCount + typeSixteenCount + typeSeventeenCount;
        items = new FormControl2[itemCount];

        // With no focusable types views is not reallocated and keeps any earlier array; the
        // clearing loop below then runs zero times.
        if (viewCount > 0)
            views = new View[viewCount];

        for (int i = 0; i < viewCount; i++)
            views[i] = null;

        // If the page has any WebPanel, the dialog window is switched to hardware acceleration on
        // the UI thread. The window can be null when the dialog has none yet, and the flag is then
        // skipped.
        if (typeFourteenCount > 0) {
            CUtil.runOnUiThread(true, dialog.uiHandler, new UiAction() {
                @Override
                public void run() {
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            });
        }

        // itemCount is recounted from the rows actually placed; rows whose type falls outside
        // 1..17 are skipped and do not count.
        itemCount = 0;
        int idxTotal = 0;
        int idxView = 0;
        // One running index per type code, with slot tp-1 for code tp. It places each control in
        // its typed array in PGDFOR order. A code outside 1..17 is skipped, as the totals skip it.
        short[] idxTypes = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // the last style item read is handed to the controls loaded after it
        ItemStyle typesItem = null;
        // The details cursor is read from its first row, in the PGDFOR order set by the query.
        detailsCursor.moveFirst();

        while (detailsCursor.isEof() == false) {
            // The type code is column 1 of the details row (PGDTIP); column 0 is PGDIDC.
            tp = CUtil.StringToInt(detailsCursor.get(1));
            if (tp < 1 || tp > 17) {
                detailsCursor.moveNext();
                continue;
            }
            int tpVal = tp - 1;
            // Worked example: for rows of types 2, 7 and 2, the first goes to typeTwoItems[0] and
            // items[0], the second to typeSevenItems[0] and items[1], and the third to
            // typeTwoItems[1] and items[2].
            int idxControl = idxTypes[tpVal];

            // Each case creates the concrete control for its type and stores the same object in
            // its typed slot and in items, so both views of the page share one instance.
            switch (tp) {
                case 1:
                    typeOneItems[idxControl] = new FormTextField();
                    items[idxTotal] = typeOneItems[idxControl];
                    break;
                case 2:
                    typeTwoItems[idxControl] = new Control();
                    items[idxTotal] = typeTwoItems[idxControl];
                    break;
                case 3:
                    typeThreeItems[idxControl] = new MemoControl();
                    items[idxTotal] = typeThreeItems[idxControl];
                    break;
                case 4:
                    typeFourItems[idxControl] = new RadioGroupControl();
                    items[idxTotal] = typeFourItems[idxControl];
                    break;
                case 5:
                    typeFiveItems[idxControl] = new ButtonItem();
                    items[idxTotal] = typeFiveItems[idxControl];
                    break;
                case 6:
                    typeSixItems[idxControl] = new ComboFieldView();
                    items[idxTotal] = typeSixItems[idxControl];
                    break;
                case 7:
                    typeSevenItems[idxControl] = new LabelControl();
                    items[idxTotal] = typeSevenItems[idxControl];
                    break;
                case 8:
                    typeEightItems[idxControl] = new ComboBoxFieldView();
                    items[idxTotal] = typeEightItems[idxControl];
                    break;
                case 9:
                    typeNineItems[idxControl] = new RecordTableView();
                    items[idxTotal] = typeNineItems[idxControl];
                    break;
                case 10:
                    typeTenItems[idxControl] = new ItemStyle();
                    items[idxTotal] = typeTenItems[idxControl];
                    // A style row updates typesItem before its own loadFromRecord call, so the
                    // ItemStyle receives itself as the current style, and every later row receives
                    // it until another style row replaces it.
                    typesItem = typeTenItems[idxControl];
                    break;
                case 11:
                    typeElevenItems[idxControl] = new PictureItem();
                    items[idxTotal] = typeElevenItems[idxControl];
                    break;
                case 12:
                    typeTwelveItems[idxControl] = new ChartControl();
                    items[idxTotal] = typeTwelveItems[idxControl];
                    break;
                case 13:
                    typeThirteenItems[idxControl] = new RecordGridControl();
                    items[idxTotal] = typeThirteenItems[idxControl];
                    break;
                case 14:
                    typeFourteenItems[idxControl] = new WebPanel();
                    items[idxTotal] = typeFourteenItems[idxControl];
                    break;
                case 15:
                    typeFifteenItems[idxControl] = new PageGroup();
                    items[idxTotal] = typeFifteenItems[idxControl];
                    break;
                case 16:
                    typeSixteenItems[idxControl] = new ChildGroup();
                    items[idxTotal] = typeSixteenItems[idxControl];
                    break;
                case 17:
                    typeSeventeenItems[idxControl] = new FormControl();
                    items[idxTotal] = typeSeventeenItems[idxControl];
                    break;
            }

            // Fills the new control from the current details row. It gets this page, the showNow
            // flag, the layout (null when showNow is false), the next running index and the
            // current style item.
            FormControl2.loadFromRecord(items[idxTotal], detailsCursor, dialog, this, showNow, layout, nextIndex++, typesItem);

            // These are the same types that added to viewCount in the totals loop, so idxView ends
            // exactly at viewCount when both cursors agree.
            if ((tp == 2) ||
                    (tp == 3) ||
                    (tp == 4) ||
                    (tp == 6) ||
                    (tp == 8) ||
                    (tp == 9) ||
                    (tp == 14) ||
                    (tp == 17)) {
                views[idxView++] = items[idxTotal].getView();
            }

            // The per-type index is a short, so it can count up to 32767 controls of one type
            // before wrapping.
            idxTypes[tpVal] = (short) (idxTypes[tpVal] + 1);
            idxTotal++;
            itemCount++;
            detailsCursor.moveNext();
        }

        // Only cursors created in this call are closed; the caller keeps ownership of any cursor
        // it passed in.
        if (cursor1 == null)
            totalsCursor.close();

        if (cursor2 == null)
            detailsCursor.close();

        // Focus links are set only when the views were created for immediate display; otherwise
        // linkFocusOrder must be called once the page is shown.
        if (showNow) {
            linkFocusOrder();
        }
        return "";
    }

    /**
     * Calls detach on every control, then drops the layout reference. The controls and views
     * themselves are kept, so attachTo can later rebind them.
     */
    boolean detach() {
        for (int i = 0; i < itemCount; i++)
            items[i].detach();
        // Until attachTo stores a new layout, a control move in applyProperty involving this page
        // cannot add or remove views here. Always returns true.
        layout = null;
        return true;
    }

    /**
     * Looks up a control by caption, ignoring case, and returns its ordinal, or -1 if none
     * matches. caption must not be null; a control whose own caption is null simply never matches.
     * This page's items are searched before any nested page.
     */
    int findIdByName(String caption) {
        for (int i = 0; i < itemCount; i++)
            if (caption.equalsIgnoreCase(items[i].caption))
                return items[i].ordinal;
        int k;
        for (int i = 0; i < typeThirteenCount; i++) {
            // For RecordGridControl items only the page at index 0 is searched, whereas
            // findItemById uses the selected record.
            FormPage grdLayout = typeThirteenItems[i].getPageAt(0);
            if (grdLayout != null) {
                k = grdLayout.findIdByName(caption);
                if (k != -1)
                    return k;
            }
        }
        // Then every non-null section page of each PageGroup, recursively, in array order; the
        // first non-negative result ends the search.
        for (int i = 0; i < typeFifteenCount; i++)
            for (int k2 = 0; k2 < typeFifteenItems[i].sectionCount; k2++)
                if (typeFifteenItems[i].sections[k2].page != null) {
                    k = typeFifteenItems[i].sections[k2].page.findIdByName(caption);
                    if (k != -1)
                        return k;
                }
        // Last come the non-null pages of each ChildGroup, searched recursively in the same way.
        for (int i = 0; i < typeSixteenCount; i++)
            for (int k2 = 0; k2 < typeSixteenItems[i].pageCount; k2++)
                if (typeSixteenItems[i].pages[k2].page != null) {
                    k = typeSixteenItems[i].pages[k2].page.findIdByName(caption);
                    if (k != -1)
                        return k;
                }
        return -1;
    }

    /**
     * The id arrives as text and is parsed with CUtil.StringToInt. The result is the control's
     * getSqlValue(true), or "" when no control has that ordinal here or in a nested page.
     */
    String getTextById(String controlId) {
        String tmp = "";
        FormControl2 item = findItemById(CUtil.StringToInt(controlId));
        if (item != null)
            tmp = item.getSqlValue(true);
        return tmp;
    }

    /**
     * Returns the found control's mode, or 0 when no control matches, so 0 cannot tell a missing
     * control from one whose mode is 0.
     */
    int getStateById(String controlId) {
        int tmp = 0;
        FormControl2 item = findItemById(CUtil.StringToInt(controlId));
        if (item != null)
            tmp = item.mode;
        return tmp;
    }

    /**
     * Returns getValue of the found control, or "" when none matches.
     */
    String getLabelById(String controlId) {
        String tmp = "";
        FormControl2 item = findItemById(CUtil.StringToInt(controlId));
        if (item != null)
            tmp = item.getValue();
        return tmp;
    }

    /**
     * Finds a control by its ordinal. It searches this page, then the selected record page of each
     * RecordGridControl, then PageGroup section pages and ChildGroup pages, all recursively. The
     * first match in that order is returned, or null if none.
     */
    FormControl2 findItemById(int controlId) {
        for (int i = 0; i < itemCount; i++)
            if (items[i].ordinal == controlId)
                return items[i];
        for (int i = 0; i < typeThirteenCount; i++) {
            // getSelectedRecord can return null, for example when a grid has no selected record,
            // and that grid is then skipped.
            FormPage grdLayout = typeThirteenItems[i].getSelectedRecord();
            if (grdLayout != null) {
                FormControl2 cp = grdLayout.findItemById(controlId);
                if (cp != null)
                    return cp;
            }
        }
        for (int i = 0; i < typeFifteenCount; i++)
            for (int k2 = 0; k2 < typeFifteenItems[i].sectionCount; k2++)
                if (typeFifteenItems[i].sections[k2].page != null) {
                    FormControl2 cp = typeFifteenItems[i].sections[k2].page.findItemById(controlId);
                    if (cp != null)
                        return cp;
                }
        for (int i = 0; i < typeSixteenCount; i++)
            for (int k2 = 0; k2 < typeSixteenItems[i].pageCount; k2++)
                if (typeSixteenItems[i].pages[k2].page != null) {
                    FormControl2 cp = typeSixteenItems[i].pages[k2].page.findItemById(controlId);
                    if (cp != null)
                        return cp;
                }
        return null;
    }

    // given a control id and a grid page index, it returns the control
    // if the index is negative, the selected record of each grid is searched
    FormControl2 findItemByIdAndIndex(int controlId, int index) {
        // Controls directly on this page match on ordinal alone; the index only matters once the
        // search enters a RecordGridControl.
        for (int i = 0; i < itemCount; i++)
            if (items[i].ordinal == controlId) {
                return items[i];
            }
        for (int i = 0; i < typeThirteenCount; i++) {
            FormPage grdLayout = null;
            // A negative index uses the grid's selected record page; otherwise getPageAt(index) is
            // used, and a null page skips that grid.
            if (index < 0)
                grdLayout = typeThirteenItems[i].getSelectedRecord();
            else
                grdLayout = typeThirteenItems[i].getPageAt(index);
            if (grdLayout != null) {
                // The same index is passed down unchanged, so grids nested inside a grid page,
                // section or tab page are addressed with the same record index.
                FormControl2 cp = grdLayout.findItemByIdAndIndex(controlId, index);
                if (cp != null)
                    return cp;
            }
        }
        for (int i = 0; i < typeFifteenCount; i++)
            for (int k2 = 0; k2 < typeFifteenItems[i].sectionCount; k2++)
                if (typeFifteenItems[i].sections[k2].page != null) {
                    FormControl2 cp = typeFifteenItems[i].sections[k2].page.findItemByIdAndIndex(controlId, index);
                    if (cp != null)
                        return cp;
                }
        for (int i = 0; i < typeSixteenCount; i++)
            for (int k2 = 0; k2 < typeSixteenItems[i].pageCount; k2++)
                if (typeSixteenItems[i].pages[k2].page != null) {
                    FormControl2 cp = typeSixteenItems[i].pages[k2].page.findItemByIdAndIndex(controlId, index);
                    if (cp != null)
                        return cp;
                }
        return null;
    }

    // finds first control with the given controlId and type
    FormControl2 findItemByIdAndType(int controlId, int type) {
        // The type is compared with typeCode. This allows two controls to share an ordinal but
        // differ by type, with the first match of the right type winning.
        for (int i = 0; i < itemCount; i++)
            if (items[i].ordinal == controlId && items[i].typeCode == type)
                return items[i];
        // As in findItemById, nested grids are searched only in their selected record page.
        for (int i = 0; i < typeThirteenCount; i++) {
            FormPage grdLayout = typeThirteenItems[i].getSelectedRecord();
            if (grdLayout != null) {
                FormControl2 cp = grdLayout.findItemByIdAndType(controlId, type);
                if (cp != null)
                    return cp;
            }
        }
        for (int i = 0; i < typeFifteenCount; i++)
            for (int k2 = 0; k2 < typeFifteenItems[i].sectionCount; k2++)
                if (typeFifteenItems[i].sections[k2].page != null) {
                    FormControl2 cp = typeFifteenItems[i].sections[k2].page.findItemByIdAndType(controlId, type);
                    if (cp != null)
                        return cp;
                }
        for (int i = 0; i < typeSixteenCount; i++)
            for (int k2 = 0; k2 < typeSixteenItems[i].pageCount; k2++)
                if (typeSixteenItems[i].pages[k2].page != null) {
                    FormControl2 cp = typeSixteenItems[i].pages[k2].page.findItemByIdAndType(controlId, type);
                    if (cp != null)
                        return cp;
                }
        return null;
    }

    /**
     * Calls reset on every control of this page in items order. Nested pages are not visited here.
     */
    void refreshItems() {
        for (int i = 0; i < itemCount; i++)
            items[i].reset();
    }

    /**
     * Removes the first occurrence of ctrl from items, views and its typed array by shifting later
     * entries down one slot. For items [A, B, C] and ctrl B, slot 1 takes C, the count drops from
     * 3 to 2, and slot 2 still holds C but lies past the count. If ctrl is not found, nothing
     * changes.
     */
    void removeItem(FormControl2 ctrl) {
        int delta = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((delta != 0) || (ctrl == items[i])) {
                if (i < itemCount - 1)
                    items[i] = items[i + 1];
                delta = -1;
            }
        }

        // delta becomes -1 only once a match is seen, so every count falls by at most one per
        // call.
        if (delta != 0)
            itemCount += delta;

        delta = 0;
        // Views are matched by identity with ctrl.getView() as it is now. If that view differs
        // from the one stored when the control was added, views is left unchanged.
        for (int i = 0; i < viewCount; i++) {
            if ((delta != 0) || (ctrl.getView() == views[i])) {
                if (i < viewCount - 1)
                    views[i] = views[i + 1];
                delta = -1;
            }
        }

        if (delta != 0)
            viewCount += delta;

        // delta is reset so the typed-array pass below starts its own match search.
        delta = 0;
        // The typed array is chosen by typeCode. A control whose type does not match where it was
        // stored is left in that array.
        switch (ctrl.typeCode) {
            case 1:
                for (int i = 0; i < typeOneCount; i++) {
                    if ((delta != 0) || (ctrl == typeOneItems[i])) {
                        if (i < typeOneCount - 1)
                            typeOneItems[i] = typeOneItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeOneCount += delta;
                break;

            case 2:
                for (int i = 0; i < typeTwoCount; i++) {
                    if ((delta != 0) || (ctrl == typeTwoItems[i])) {
                        if (i < typeTwoCount - 1)
                            typeTwoItems[i] = typeTwoItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeTwoCount += delta;
                break;

            case 3:
                for (int i = 0; i < typeThreeCount; i++) {
                    if ((delta != 0) || (ctrl == typeThreeItems[i])) {
                        if (i < typeThreeCount - 1)
                            typeThreeItems[i] = typeThreeItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeThreeCount += delta;
                break;

            case 4:
                for (int i = 0; i < typeFourCount; i++) {
                    if ((delta != 0) || (ctrl == typeFourItems[i])) {
                        if (i < typeFourCount - 1)
                            typeFourItems[i] = typeFourItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeFourCount += delta;
                break;

            case 5:
                for (int i = 0; i < typeFiveCount; i++) {
                    if ((delta != 0) || (ctrl == typeFiveItems[i])) {
                        if (i < typeFiveCount - 1)
                            typeFiveItems[i] = typeFiveItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeFiveCount += delta;
                break;

            case 6:
                for (int i = 0; i < typeSixCount; i++) {
                    if ((delta != 0) || (ctrl == typeSixItems[i])) {
                        if (i < typeSixCount - 1)
                            typeSixItems[i] = typeSixItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeSixCount += delta;
                break;

            case 7:
                for (int i = 0; i < typeSevenCount; i++) {
                    if ((delta != 0) || (ctrl == typeSevenItems[i])) {
                        if (i < typeSevenCount - 1)
                            typeSevenItems[i] = typeSevenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeSevenCount += delta;
                break;

            case 8:
                for (int i = 0; i < typeEightCount; i++) {
                    if ((delta != 0) || (ctrl == typeEightItems[i])) {
                        if (i < typeEightCount - 1)
                            typeEightItems[i] = typeEightItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeEightCount += delta;
                break;

            case 9:
                for (int i = 0; i < typeNineCount; i++) {
                    if ((delta != 0) || (ctrl == typeNineItems[i])) {
                        if (i < typeNineCount - 1)
                            typeNineItems[i] = typeNineItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeNineCount += delta;
                break;

            case 10:
                for (int i = 0; i < typeTenCount; i++) {
                    if ((delta != 0) || (ctrl == typeTenItems[i])) {
                        if (i < typeTenCount - 1)
                            typeTenItems[i] = typeTenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeTenCount += delta;
                break;

            case 11:
                for (int i = 0; i < typeElevenCount; i++) {
                    if ((delta != 0) || (ctrl == typeElevenItems[i])) {
                        if (i < typeElevenCount - 1)
                            typeElevenItems[i] = typeElevenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeElevenCount += delta;
                break;

            case 12:
                for (int i = 0; i < typeTwelveCount; i++) {
                    if ((delta != 0) || (ctrl == typeTwelveItems[i])) {
                        if (i < typeTwelveCount - 1)
                            typeTwelveItems[i] = typeTwelveItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeTwelveCount += delta;
                break;

            case 13:
                for (int i = 0; i < typeThirteenCount; i++) {
                    if ((delta != 0) || (ctrl == typeThirteenItems[i])) {
                        if (i < typeThirteenCount - 1)
                            typeThirteenItems[i] = typeThirteenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeThirteenCount += delta;
                break;

            case 14:
                for (int i = 0; i < typeFourteenCount; i++) {
                    if ((delta != 0) || (ctrl == typeFourteenItems[i])) {
                        if (i < typeFourteenCount - 1)
                            typeFourteenItems[i] = typeFourteenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeFourteenCount += delta;
                break;

            case 15:
                for (int i = 0; i < typeFifteenCount; i++) {
                    if ((delta != 0) || (ctrl == typeFifteenItems[i])) {
                        if (i < typeFifteenCount - 1)
                            typeFifteenItems[i] = typeFifteenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeFifteenCount += delta;
                break;

            case 16:
                for (int i = 0; i < typeSixteenCount; i++) {
                    if ((delta != 0) || (ctrl == typeSixteenItems[i])) {
                        if (i < typeSixteenCount - 1)
                            typeSixteenItems[i] = typeSixteenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeSixteenCount += delta;
                break;

            case 17:
                for (int i = 0; i < typeSeventeenCount; i++) {
                    if ((delta != 0) || (ctrl == typeSeventeenItems[i])) {
                        if (i < typeSeventeenCount - 1)
                            typeSeventeenItems[i] = typeSeventeenItems[i + 1];
                        delta = -1;
                    }
                }
                if (delta != 0)
                    typeSeventeenCount += delta;
                break;
        }
    }

    /**
     * Applies one property to a control found by ordinal anywhere under this page. extra is passed
     * as "", so properties that read CTRL(...) from extra get nothing to parse.
     */
    void applyItemAttribute(int controlId, int property, String value) {
        FormControl2 item = findItemById(controlId);
        if (item != null)
            applyProperty(item, property, value, "");
    }

    /**
     * Applies one numbered property to a control. value is the new setting as text, and extra is
     * read only by properties 57 and 60. Unknown property numbers, including 12, do nothing, and a
     * null item is ignored. Several branches mirror the change onto item.customStyle, the extra
     * control used to draw a custom border.
     */
    void applyProperty(FormControl2 item, int property, String value, String extra) {
        if (item != null) {
            // Property 0 sets the control's value, the same path setItemText takes.
            if (property == 0) {
                item.setValue(value);
            } else if (property == 1) {
                // Only "1" means visible; any other text hides. The custom style is shown or
                // hidden with the control only while the border style is CUSTOM.
                item.setVisible(value.equals("1"));
                if (item.customStyle != null)
                    if (item.borderStyle == FormControl2.BorderStyle.CUSTOM)
                        item.customStyle.setVisible(value.equals("1"));
            } else if (property == 2) {
                // Property 2: "1" and "3" make the control editable; anything else makes it
                // read-only. For type 2 controls, "3" also turns on multiline, so "1" gives
                // editable single line and "0" gives read-only single line.
                if ((value.equals("1")) || (value.equals("3")))
                    item.setEditable(true);
                else
                    item.setEditable(false);

                if (item.typeCode == 2)
                    ((Control) item).setMultiline(value.equals("3"));
            } else if (property == 3) {
                // Only "1" makes the control mandatory; any other value, including "", clears it.
                if (value.equals("1"))
                    item.mandatory = true;
                else
                    item.mandatory = false;
            } else if (property == 4) {
                item.setText(value);
            } else if (property == 5) {
                item.setForeColor(value);
            } else if (property == 6) {
                // With a custom style, the style always takes the new colour, and the control
                // itself takes it only when the border style is NONE, so a CUSTOM-bordered control
                // keeps its own background.
                if (item.customStyle != null) {
                    if (item.borderStyle == FormControl2.BorderStyle.NONE)
                        item.setBackColor(value);
                    item.customStyle.setBackColor(value);
                } else {
                    item.setBackColor(value);
                }
            } else if (property == 7) {
                // Position and size (properties 7 to 10) are parsed with CUtil.StringToInt and
                // copied to the custom style, so the border follows the control.
                item.setX(CUtil.StringToInt(value));
                if (item.customStyle != null)
                    item.customStyle.setX(CUtil.StringToInt(value));
            } else if (property == 8) {
                item.setY(CUtil.StringToInt(value));
                if (item.customStyle != null)
                    item.customStyle.setY(CUtil.StringToInt(value));
            } else if (property == 9) {
                item.setWidth(CUtil.StringToInt(value));
                if (item.customStyle != null)
                    item.customStyle.setWidth(CUtil.StringToInt(value));
            } else if (property == 10) {
                item.setHeight(CUtil.StringToInt(value));
                if (item.customStyle != null)
                    item.customStyle.setHeight(CUtil.StringToInt(value));
            } else if (property == 11) {
                // "1" turns the border on. It is drawn by the custom style if there is one and by
                // the standard border otherwise. "-1" is written as the control's own text2 while
                // the custom style draws. Turning the border off copies the style's backColor back
                // into the control before hiding the style.
                if (value.equals("1")) {
                    // The style is made visible only if the control itself is visible; the border
                    // style changes to CUSTOM either way.
                    if (item.customStyle != null) {
                        if (item.visible)
                            item.customStyle.setVisible(true);

                        item.setBorderStyle(FormControl2.BorderStyle.CUSTOM);
                        item.setBackColor("-1");
                    } else {
                        item.setBorderStyle(FormControl2.BorderStyle.STANDARD);
                    }
                } else {
                    item.setBorderStyle(FormControl2.BorderStyle.NONE);
                    if (item.customStyle != null) {
                        item.setBackColor(item.customStyle.backColor);
                        item.customStyle.setVisible(false);
                    }
                }
            } else if (property == 13) {

                // The layer is clamped to 0..99. For example, "150" becomes 99 and "-3" becomes 0,
                // and the style always gets the same clamped layer.
                item.layer = CUtil.StringToInt(value);
                if (item.layer < 0)    {
                    item.layer = 0;
                } else if (item.layer > 99) {
                    item.layer = 99;
                }
                if (item.customStyle != null)
                    item.customStyle.layer = item.layer;
                // Because && binds tighter than ||, this reads ((index ≠ activeLayer and index ≠
                // 0) or not visible). A control stays enabled only if it is visible and its index
                // is 0 or equals the dialog's activeLayer. For example, with activeLayer 3, index
                // 3 and index 0 are enabled and index 5 is disabled.
                if ((item.layer != dialog.activeLayer) && (item.layer != 0) || (!item.visible)) {
                    item.setViewShown(false);
                    if (item.customStyle != null)
                        if (item.borderStyle == FormControl2.BorderStyle.CUSTOM)
                            item.customStyle.setViewShown(false);
                } else {
                    item.setViewShown(true);
                    if (item.customStyle != null)
                        if (item.borderStyle == FormControl2.BorderStyle.CUSTOM)
                            item.customStyle.setViewShown(true);
                }
            } else if (property == 14) {

                if (item.typeCode == 2)
                    ((Control) item).setDisplayFormat(value);

            } else if (property == 15) {
                // Property 15 changes only the font name, keeping both stored sizes and the style.
                item.setFont(value, item.fontSizes[0], item.fontSizes[1], item.fontStyle);
            } else if (property == 16) {
                // Worked example for property 16: sizes {12, 10}, layoutIndex 1 and value "14"
                // give setFont(fontName, 12, 14, fontStyle). The other slot is kept as it was.
                int[] tmp = new int[2];
                tmp[0] = item.fontSizes[0];
                tmp[1] = item.fontSizes[1];
                // dialog.layoutIndex selects which coordinate is replaced, 0 for fontSizes[0] and 1 for
                // fontSizes[1]. Any other value is outside the two-slot array.
                tmp[dialog.layoutIndex] = CUtil.StringToInt(value);
                item.setFont(item.fontName, tmp[0], tmp[1], item.fontStyle);
            } else if (property == 17) {
                // Property 17 parses value as the numeric font style and keeps name and sizes.
                item.setFont(item.fontName, item.fontSizes[0], item.fontSizes[1], CUtil.StringToInt(value));
            } else if (property == 18) {
                // Properties 14, 18, 49 to 52 and 61 check typeCode before casting, so a control
                // of another type silently ignores them.
                if (item.typeCode == 11)
                    ((PictureItem) item).setPressedPath(value);

            } else if (property == 19) {

                // The tooltip is stored as given, with no call that updates the view.
                item.tooltip = value;
            } else if (property == 20) {
                // The numeric code is turned into an alignment by FormControl2.alignmentFromCode.
                item.setAlignment(FormControl2.alignmentFromCode(CUtil.StringToInt(value)));
            } else if (property == 49) {

                if (item.typeCode == 2) {
                    Control inputwin = ((Control) item);

                    // A length limit applies only to text inputs with mode 1. An empty value
                    // or any other input type removes the limit and every input filter. For
                    // example, "10" installs a 10-character LengthFilter.
                    if (value.equals("") || (inputwin.mode != 1)) {
                        inputwin.hasMaxLength = false;

                        // editText may not exist yet. The limit is then only stored in maxLength
                        // and hasMaxLength, and refreshInput is still called.
                        if (inputwin.editText != null)
                            inputwin.editText.setFilters(new InputFilter[0]);

                    } else {
                        inputwin.hasMaxLength = true;
                        // CUtil.StringToInt parses the limit, and the same number goes into the
                        // LengthFilter below.
                        inputwin.maxLength = CUtil.StringToInt(value);

                        if (inputwin.editText != null)
                            inputwin.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputwin.maxLength)});
                    }
                    inputwin.refreshInput();
                }
            } else if (property == 50) {

                if (item.typeCode == 2) {
                    Control inputwin = ((Control) item);
                    // Minimum, maximum and digit settings apply only to text inputs with mode
                    // 2. An empty value turns the setting off but keeps the last stored number.
                    if (value.equals("") || (inputwin.mode != 2))
                        inputwin.hasMinimum = false;
                    else {
                        inputwin.hasMinimum = true;
                        // Minimum and maximum are parsed as doubles with CUtil.StringToDouble, so
                        // "2.5" is accepted.
                        inputwin.minimum = CUtil.StringToDouble(value);
                    }

                    inputwin.refreshInput();
                }
            } else if (property == 51) {

                if (item.typeCode == 2) {
                    Control inputwin = ((Control) item);
                    if (value.equals("") || (inputwin.mode != 2))
                        inputwin.hasMaximum = false;
                    else {
                        inputwin.hasMaximum = true;
                        inputwin.maximum = CUtil.StringToDouble(value);
                    }

                    inputwin.refreshInput();
                }
            } else if (property == 52) {

                if (item.typeCode == 2) {
                    Control inputwin = ((Control) item);
                    if (value.equals("") || (inputwin.mode != 2))
                        inputwin.decimalsEnabled = false;
                    else {
                        inputwin.decimalsEnabled = true;
                        inputwin.decimalPlaces = CUtil.StringToInt(value);
                    }

                    // normalizeDigits runs before refreshInput, so the displayed input is
                    // refreshed using the new decimal setting.
                    inputwin.normalizeDigits();
                    inputwin.refreshInput();
                }
            } else if (property == 57) {
                // change parent !
                String ParentName = CUtil.substringBetween("CTRL(", extra, ")");
                // extra carries CTRL(id), the ordinal of the new parent; value carries SEC_IND(n),
                // the 1-based section inside it.
                int controlId = CUtil.StringToInt(ParentName);
                FormPage target = null;

                // The parent is searched from the dialog's root page, not from this page. An id
                // that matches no control moves the item to that root page.
                FormControl2 parentItem = dialog.controls.findItemById(controlId);
                if (parentItem == null)
                    target = dialog.controls;
                else {
                    // only scroll areas can receive the control
                    if (parentItem.typeCode != 15)
                        return;

                    PageGroup parentScrollArea = (PageGroup) parentItem;
                    // SEC_IND is 1-based. For example, "SEC_IND(2)" selects sections[1], and 0 or
                    // any number past sectionCount returns without moving.
                    int index = CUtil.StringToInt(CUtil.substringBetween("SEC_IND(", value, ")")) - 1;
                    if ((index < 0) || (index >= parentScrollArea.sectionCount))
                        return;

                    target = parentScrollArea.sections[index].page;
                }

                if (target == null)
                    return;

                // Nothing happens when the item already belongs to the target page; otherwise the
                // move below needs layouts on both pages.
                FormPage oldPage = item.container;
                if (oldPage != target) {
                    // including custom style :-)
                    FormControl2 customStyle = item.customStyle;
                    // The control leaves the old page's lists and layout before its style does.
                    // Both are removed from the lists through removeItem, so counts and views stay
                    // in step.
                    oldPage.removeItem(item);
                    oldPage.layout.removeView(item.getView());
                    if (customStyle != null) {
                        oldPage.removeItem(customStyle);
                        oldPage.layout.removeView(customStyle.getView());
                    }
                    // container is updated before the control is added, so the control already
                    // points to its new page when addItem runs.
                    item.container = target;
                    if (customStyle != null) {
                        // The style's view is added before the control's, so in the new layout the
                        // control is drawn above its border, since later children draw on top.
                        target.layout.addView(customStyle.getView());
                        target.addItem(customStyle);
                    }
                    target.layout.addView(item.getView());
                    target.addItem(item);
                }
            } else if (property == 58) {

                // Opacity is parsed as an integer and mirrored onto the style only while the
                // border style is CUSTOM.
                item.setOpacity(CUtil.StringToInt(value));
                if (item.customStyle != null)
                    if (item.borderStyle == FormControl2.BorderStyle.CUSTOM)
                        item.customStyle.setOpacity(CUtil.StringToInt(value));

            } else if (property == 60) {
                // change parent !
                String path = CUtil.substringBetween("CTRL(", extra, ")");
                int controlId = CUtil.StringToInt(path);
                FormPage target = null;

                // Same move as property 57, with ChildGroup parents and TAB_IND in place of
                // PageGroup and SEC_IND. A missing parent again sends the control to the dialog's
                // root page.
                FormControl2 parentItem = dialog.controls.findItemById(controlId);
                if (parentItem == null) {
                    target = dialog.controls;
                } else {
                    // only child groups can receive the control
                    if (parentItem.typeCode != 16)
                        return;

                    ChildGroup parentChildGroup = (ChildGroup) parentItem;
                    // TAB_IND is 1-based like SEC_IND. For example, "TAB_IND(1)" selects pages[0].
                    int index = CUtil.StringToInt(CUtil.substringBetween("TAB_IND(", value, ")")) - 1;
                    if ((index < 0) || (index >= parentChildGroup.pageCount))
                        return;

                    target = parentChildGroup.pages[index].page;
                }

                if (target == null)
                    return;

                FormPage oldPage = item.container;
                if (oldPage != target) {
                    // including custom style :-)
                    FormControl2 customStyle = item.customStyle;
                    // Removal and re-adding follow the same order as in property 57, keeping the
                    // control's view above its style's.
                    oldPage.removeItem(item);
                    oldPage.layout.removeView(item.getView());
                    if (customStyle != null) {
                        oldPage.removeItem(customStyle);
                        oldPage.layout.removeView(customStyle.getView());
                    }
                    item.container = target;
                    if (customStyle != null) {
                        target.layout.addView(customStyle.getView());
                        target.addItem(customStyle);
                    }
                    target.layout.addView(item.getView());
                    target.addItem(item);
                }
            } else if (property == 61) {
                // Property 61 sets a slider value and is applied only to type 17 controls.
                if (item.typeCode == 17) {
                    ((FormControl) item).setSliderValue(CUtil.StringToInt(value));
                }
            }
        }
    }

    /**
     * Sets a control's value by ordinal, searching nested pages like findItemById; an unknown id
     * is ignored.
     */
    void setItemText(int controlId, String text) {
        FormControl2 item = findItemById(controlId);
        if (item != null) {
            item.setValue(text);
        }
    }

    /**
     * Stops and releases the page's activity. Every control gets startCycling with false and empty
     * arguments, every RecordGridControl releases its records, and then the call blocks until no
     * control reports running.
     */
    void resetItems() {
        for (int i = 0; i < itemCount; i++)
            items[i].startCycling(false, "", "", 0, 0);

        // Records are released before the wait loop, so a grid does not hold them while its page
        // waits for the controls.
        for (int i = 0; i < typeThirteenCount; i++)
            typeThirteenItems[i].releaseRecords();

        // wait until every control has stopped running
        for (int i = 0; i < itemCount; i++) {
            // Each control is polled in turn with CUtil.Sleep(100) between checks. The calling
            // thread blocks until every running flag is false, and a control that never clears it
            // keeps this loop going.
            while (items[i].running)
                CUtil.Sleep(100);
        }
    }
}
