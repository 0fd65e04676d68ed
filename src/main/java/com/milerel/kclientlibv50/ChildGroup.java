/*
 * Shows a tabbed control whose pages come from the database. loadPages builds one TabPage per
 * section row and keeps an enabled-only list, visiblePages, which PageAdapter hands to a ViewPager
 * that is paired with a TabLayout. attachTo builds or adopts the FormLayout that holds the tab bar
 * and the pager, lays both out from the rect for owner.layoutIndex and barHeights, attaches every
 * page and restores the selection kept in tag. detach writes the selected page back into tag and
 * drops the views. The geometry setters always store into rects and touch the views only while
 * attached, so they work before and after attachTo.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cds.CDS.WebService.R;

public class ChildGroup extends FormControl2
{
    /**
     * Null while detached; the setters and reset test it before touching any view.
     */
    FormLayout formLayout;
    ViewPager viewPager;

    TabLayout tabLayout;
    public Alignment alignment;

    /**
     * All three start true but setEventFlags clears them and sets only those named in its hint;
     * flagX6 decides in attachTo whether tab selection runs the X6 action.
     */
    boolean flagX1 = true;
    boolean flagX6 = true;
    boolean flagX18 = true;

    public ChildGroup()
    {
        formLayout = null;
        typeCode = 16;
        layer = 0;
        // One rectangle per layout page index; owner.layoutIndex selects which one is read and
        // written.
        rects = new BoxRect[2]; rects[0] = new BoxRect(); rects[1] = new BoxRect();
        caption = "";
    }


    @Override
    public void setHeight(int value)
    {
        // Only on layout page 1 with layoutMode 2 is the value scaled before it is stored, so
        // rects[1] holds scaled units; axis code 2 converts vertical values and 1 horizontal ones,
        // as in the other setters.
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2)) value = owner.scaleHeightValue(value);
        rects[owner.layoutIndex].setHeight(value);

        if (formLayout != null)
        {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)formLayout.getLayoutParams();
            lp.height = owner.convertCoordinates(value, 2);
            formLayout.setLayoutParams(lp);
        }
        // Each page gets the same value that was stored above, after any scaling.
        for (int i = 0; i < pageCount; i++)
        {
            pages[i].setHeight(value);
        }
    }
    
    @Override
    public void setAlignment(Alignment paramAlignment) { anchorPosition = paramAlignment; }

    @Override
    public void setForeColor(String value)
    {
        foreColor = value;

        if (tabLayout != null)
        {
            // The value "-2" means no indicator color is set, so the indicator follows the fore
            // color.
            if (indicatorColor.equals("-2"))
            {
                tabLayout.setSelectedTabIndicatorColor(CUtil.parseColor(foreColor, owner.tablePrefix));
            }
            else
            {
                tabLayout.setSelectedTabIndicatorColor(CUtil.parseColor(indicatorColor, owner.tablePrefix));
            }


            // Titles are refreshed only while the tab bar exists; when detached, attachTo calls
            // this again later.
            for (int i = 0; i < pageCount; i++) pages[i].refreshTitle();
        }
    }

    @Override
    public void setValue(String s) { tag = s; }
    
    @Override
    public void setWidth(int value)
    {
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2)) value = owner.scaleWidthValue(value);
        rects[owner.layoutIndex].setWidth(value);
        
        if (formLayout != null)
        {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)formLayout.getLayoutParams();
            lp.width = owner.convertCoordinates(value, 1);
            formLayout.setLayoutParams(lp);
        }
        
        for (int i = 0; i < pageCount; i++)
        {
            pages[i].setWidth(value);
        }
    }
    
    @Override
    public void setX(int value)
    {
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2)) value = owner.scaleWidthValue(value);
        rects[owner.layoutIndex].setX(value);
        
        if (formLayout != null)
        {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)formLayout.getLayoutParams();
            lp.x = owner.convertCoordinates(value, 1);
            formLayout.setLayoutParams(lp);
        }
    }
    
    @Override
    public void setY(int value)
    {
        if ((owner.layoutIndex == 1) && (CDadosCarregados.layoutMode == 2)) value = owner.scaleHeightValue(value);
        rects[owner.layoutIndex].setY(value);
        
        if (formLayout != null)
        {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)formLayout.getLayoutParams();
            lp.y = owner.convertCoordinates(value, 2);
            formLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void refresh() 
    {
        for (int i = 0; i < pageCount; i++)
        {
            pages[i].refresh();
        }
    }

    @Override
    public void setViewShown(boolean value)
    {
        if (formLayout != null)
            formLayout.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Section ids passed here start at 1 and follow the row order of loadPages; the page keeps a
     * link back to this group through childGroup.
     */
    FormPage newPage(int id)
    {
        FormPage formPage = new FormPage();
        formPage.childGroup = this;
        formPage.load(owner, ordinal, id, false, null, null);
        return formPage;
    }

    public int pageCount;
    public TabPage pages[] = null;

    public int visibleCount;
    public TabPage visiblePages[] = null;

    /**
     * Reads this group's top-level sections (PTDPAR = 0) in PTDORD order, and columns 2 to 5 fill
     * enabled, color, caption and value. For example, rows with visible flags 1, 0, 1 give
     * pages[0..2] with ids 1 to 3, visiblePages = [p0, p2] and visibleCount 2. If the query fails,
     * a message is shown and the earlier arrays and counts stay as they were.
     */
    public void loadPages()
    {
        String s = "Select PTDWDT, PTDWD2, PTDVSB, PTDBCR, PTDTXT, PTDIMG From " + owner.tablePrefix + "MFPTD " +
            "Where PTDIDC = " + CUtil.intToString(ordinal) + " And PTDPAR = 0 Order By PTDORD Asc";

        DbCursor dbCursor = new DbCursor (CDadosCarregados.database);

        if (!dbCursor.open(s))
        {
            CUtil.ShowMessage("Error", "Error reading the sections from the scroll area!", owner, owner.uiHandler);

            dbCursor.close();
            return;
        }

        pageCount = dbCursor.getRowCount();
        pages = new TabPage[pageCount];
        // Sized for the case where every page is enabled; only the first visibleCount entries are
        // valid.
        visiblePages = new TabPage[pageCount];

        dbCursor.moveFirst();

        visibleCount = 0;
        int i = 0;

        while (dbCursor.isEof() == false)
        {
            // The pre-increment passes 1-based ids to newPage, while index stays 0-based to match
            // the slot in pages.
            TabPage tabPage = new TabPage(this, newPage(++i));

            tabPage.index = i - 1;
            tabPage.enabled = CUtil.StringToInt(dbCursor.get(2)) != 0;
            tabPage.color = CUtil.parseColor(dbCursor.get(3), owner.tablePrefix);
            tabPage.caption = dbCursor.get(4);
            tabPage.value = dbCursor.get(5);

            pages[i - 1] = tabPage;

            if (tabPage.enabled)
            {
                visiblePages[visibleCount] = tabPage;
                visibleCount++;
            }
            dbCursor.moveNext();
        }

        dbCursor.close();
    }

    /**
     * Returns the 0-based index in pages of the selected tab, or -1 when no page is visible, the
     * bar is not built or no tab is selected. Tab positions count only visible tabs, so they are
     * mapped through visiblePages: with pages 0 and 2 enabled, tab 1 maps to index 2. The holder
     * is read right after the call, so the result depends on the action having run by then.
     */
    public int selectedPageId()
    {
        final IntHolder holder = new IntHolder(-1);

        if ((visibleCount <= 0) || (tabLayout == null)) return holder.value;

        // Read the selected tab on the UI thread and map it to the page index
        CUtil.runOnUiThread(true, owner.uiHandler, new UiAction()
        {
            @Override
            public void run()
            {
                holder.value = tabLayout.getSelectedTabPosition();
                if (holder.value >= 0) holder.value = visiblePages[holder.value].index;
            }
        });

        return holder.value;
    }


    /**
     * Kept so that detach can remove exactly the listener that attachTo added.
     */
    TabLayout.OnTabSelectedListener tabListener = null;

    /**
     * Tab bar height for each layout index, in unconverted units; the pager gets the rect height
     * minus this value.
     */
    int[] barHeights = new int[2];

    /**
     * When false, the pager's touch listener consumes every touch, so the pages cannot be swiped.
     */
    public boolean allowTouch = true;

    /**
     * "-2" marks a color that is not set; indicatorHeight is in unconverted vertical units.
     */
    public String indicatorColor  = "-2";
    public String selectedColor   = "-2";
    public int    indicatorHeight = 2;


    /**
     * A standard border gets 2-pixel padding on the left, right and bottom so that the drawn
     * border is not covered by the children.
     */
    void updatePadding()
    {
        if (formLayout != null)
        {
            if (borderStyle == BorderStyle.STANDARD)
            {
                formLayout.setPadding(2, 0, 2, 2);
            }
            else
            {
                formLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Takes a 1-based page id, so id 1 addresses pages[0]; ids of 0 or below and ids above
     * pageCount are ignored, as in the next two setters.
     */
    public void setPageColor(int pageId, String colorStr)
    {
        pageId--;

        if ((pageId >= 0) && (pageId < pageCount))
        {
            pages[pageId].setColor(CUtil.parseColor(colorStr, owner.tablePrefix));
        }
    }


    public void setPageValue(int pageId, String value)
    {
        pageId--;

        if ((pageId >= 0) && (pageId < pageCount))
        {
            pages[pageId].setValue(value);
        }
    }


    public void setPageLabel(int pageId, String label)
    {
        pageId--;

        if ((pageId >= 0) && (pageId < pageCount))
        {
            pages[pageId].setLabel(label);
        }
    }


    /**
     * Acts only when the flag really changes. It rebuilds visiblePages in page order, and because
     * the adapter answers POSITION_NONE, notifyDataSetChanged rebuilds the pager. The tab bar is
     * tied to the pager and is rebuilt from the adapter's captions, so the titles are then set
     * again from getTitle.
     */
    public void setPageEnabled(int pageId, boolean enabled)
    {
        pageId--;

        if ((pageId >= 0) && (pageId < pageCount) && (pages[pageId].enabled != enabled))
        {
            pages[pageId].enabled = enabled;

            visibleCount = 0;

            for (int i = 0; i < pageCount; i++)
            {
                if (pages[i].enabled)
                {
                    visiblePages[visibleCount] = pages[i];
                    visibleCount++;
                }
            }

            if (viewPager != null)
            {
                PageAdapter adapter = (PageAdapter)viewPager.getAdapter();
                adapter.notifyDataSetChanged();

                for (int i = 0; i < visibleCount; i++)
                {
                    tabLayout.getTabAt(i).setText(visiblePages[i].getTitle());
                }
            }
        }
    }


    /**
     * The 1-based id is kept in tag even while detached. Ids of 0 or below select the first page,
     * and a disabled or out-of-range page selects nothing. The tab index is the count of enabled
     * pages up to and including the target, minus one: with enabled flags T, F, T and id 3, the
     * target is pages[2] and the count of 2 gives tab 1.
     */
    public void selectPage(int pageId)
    {
        tag = CUtil.intToString(pageId);

        if (tabLayout == null) return;

        pageId--;
        if (pageId < 0) pageId = 0;

        if ((pageId >= 0) && (pageId < pageCount) && pages[pageId].enabled)
        {
            int tabIndex = -1;

            for (int i = 0; i <= pageId; i++) if (pages[i].enabled) tabIndex++;

            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            tab.select();
        }
    }


    /**
     * Needs formLayout; attachTo calls it only after building a new view.
     */
    public void setId(int id)
    {
        viewId = id;
        formLayout.setId(id);
    }


    /**
     * Clears all three flags, then sets each one whose name appears among the hint tokens,
     * ignoring case; unknown tokens are skipped and an empty hint leaves all three false.
     */
    @Override
    public void setEventFlags(String hint)
    {
        flagX1 = false;
        flagX6 = false;
        flagX18 = false;

        if (hint.equals("")) return;
        
        CMyToken token = new CMyToken(hint, CDadosCarregados.tokenSeparator);

        while (token.HasTokens())
        {
            String sNextToken = token.GetNextToken();
            
            if (sNextToken.equalsIgnoreCase("X1"))
            {
                flagX1 = true;
                continue;
            }
            if (sNextToken.equalsIgnoreCase("X6"))
            {
                flagX6 = true;
                continue;
            }
            if (sNextToken.equalsIgnoreCase("X18"))
            {
                flagX18 = true; 
                continue;
            }
        }
    }

    /**
     * With view null, builds a FormLayout that holds the tab bar as child 0 and the pager as child
     * 1 and adds it to parent at pos. Otherwise it adopts view, which must have the same child
     * order and a PageAdapter, and points that adapter at this group. After that, appearance,
     * pages, titles, selection and listeners are applied again in that order.
     */
    @Override
    public boolean attachTo(AbsoluteLayout parent, int pos, Context context, View view)
    {
        // Attaching again first detaches, which saves the current selection into tag.
        if (formLayout != null) detach();

        if (view == null)
        {
            formLayout = new FormLayout(owner, null, context);

            viewPager = new ViewPager(context);
            // Material's TabLayout needs an AppCompat-based theme, so its context is wrapped.
            tabLayout = new TabLayout(new ContextThemeWrapper(context, R.style.Theme_AppCompat));

            viewPager.setAdapter(new PageAdapter(this));

            // Links the tabs to the pager's adapter pages, so the tab count equals visibleCount.
            tabLayout.setupWithViewPager(viewPager);

            // Bottom alignments put the bar at y = height − bar and the pager at the top, while
            // the other alignments reverse this; with height 200 and bar 30 the bar sits at 170
            // and the pager is 170 high.
            if ((alignment == Alignment.BOTTOM_LEFT) || (alignment == Alignment.BOTTOM_CENTER) ||
                (alignment == Alignment.BOTTOM_RIGHT))
            {
                formLayout.addView(tabLayout, 0,
                    new AbsoluteLayout.LayoutParams(
                        owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                        owner.convertCoordinates(barHeights[owner.layoutIndex], 2),
                        0, owner.convertCoordinates(rects[owner.layoutIndex].getHeight() - barHeights[owner.layoutIndex], 2))
                );

                formLayout.addView(viewPager, 1,
                    new AbsoluteLayout.LayoutParams(
                        owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                        owner.convertCoordinates(rects[owner.layoutIndex].getHeight() - barHeights[owner.layoutIndex], 2),
                        0, 0)
                );
            }
            else
            {
                formLayout.addView(tabLayout, 0,
                    new AbsoluteLayout.LayoutParams(
                        owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                        owner.convertCoordinates(barHeights[owner.layoutIndex], 2),
                        0, 0)
                );

                formLayout.addView(viewPager, 1,
                    new AbsoluteLayout.LayoutParams(
                        owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                        owner.convertCoordinates(rects[owner.layoutIndex].getHeight() - barHeights[owner.layoutIndex], 2),
                        0, owner.convertCoordinates(barHeights[owner.layoutIndex], 2))
                );
            }
        }
        else
        {
            formLayout = (FormLayout) view;

            tabLayout = (TabLayout) formLayout.getChildAt(0);

            viewPager = (ViewPager) formLayout.getChildAt(1);
            ((PageAdapter)viewPager.getAdapter()).setOwner(this);
        }

        tabLayout.setSelectedTabIndicatorHeight(owner.convertCoordinates(indicatorHeight, 2));
        // Mode 0 is scrollable, so a long row of tabs scrolls instead of being squeezed.
        tabLayout.setTabMode(0);

        // Re-runs every appearance setter so the stored properties reach the new views;
        // setForeColor also sets the indicator color.
        setVisible(visible);
        setBackColor(backColor);
        setForeColor(foreColor);
        setOpacity(opacity);
        setBorderStyle(borderStyle);

        for (int i = 0; i < pageCount; i++)
            pages[i].attach(owner, context);

        // A reused pager still shows the pages it was given before; it takes this group's now.
        if (view != null) viewPager.getAdapter().notifyDataSetChanged();

        // Tab positions count only enabled pages, so pos2 advances only for them; getTitle
        // replaces the caption the tab took from getPageTitle.
        int pos2 = 0;

        for (int i = 0; i < pageCount; i++)
        {
            if (pages[i].enabled)
            {
                tabLayout.getTabAt(pos2).setText(pages[i].getTitle());
                pos2++;
            }
        }

        // Restores the page id kept in tag; setEditable then applies clickability to the tab views
        // that now exist.
        selectPage(CUtil.StringToInt(tag));
        setEditable(enabled);

        // Returning true consumes the touch, so the pager does not swipe when touch is turned off
        // or the group is disabled.
        viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) { return (!allowTouch) || (!enabled); }
        });

        tabListener = null;

        // The listener is added only when the X6 event is wanted or a selected color is set.
        if (flagX6 || !selectedColor.equals("-2"))
        {
            if (tabLayout != null)
            {
                tabLayout.addOnTabSelectedListener(tabListener = new TabLayout.OnTabSelectedListener()
                {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) { }

                    // Tab selected: refresh the titles and run the X6 action
                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {
                        // Titles are refreshed only when a selected color is set and differs from
                        // the fore color.
                        if ((!selectedColor.equals("-2")) && (!selectedColor.equals(foreColor)))
                        {
                            for (int i = 0; i < pageCount; i++)
                                pages[i].refreshTitle();
                        }

                        if (flagX6)
                        {
                            // Runs event X6 for this control's ordinal on the owner's form; the
                            // callback runs on the UI thread, so the new Handler is bound to that
                            // thread's looper.
                            ActionDialog actionDialog = new ActionDialog(new Handler(), owner);

                            actionDialog.runEvent(owner.formId, ordinal, "X6");
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab)
                    {
                    }
                });
            }
        }
        // Only a newly built view is added to parent; an adopted view is not added again.
        if (view == null)
        {
            setId(pos);

            parent.addView(getView(), pos, new AbsoluteLayout.LayoutParams(
                owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
                owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
                owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2))
            );
        }

        // reset sets every layout again from the rects, so it overrides the params given when the
        // views were added.
        reset();

        return true;
    }

    /**
     * The selection is saved before the views are dropped. selectedPageId() + 1 turns it into a
     * 1-based id, so the next attachTo selects the same page; with nothing selected, -1 + 1 = 0,
     * which selectPage treats as the first page. Without a tab bar, the value comes from getValue,
     * which then returns tag.
     */
    @Override
    public boolean detach()
    {
        String ss = (tabLayout != null) ? CUtil.intToString(selectedPageId() + 1) : getValue();
        tag = ss;

        if (formLayout != null)
        {
            viewPager.setOnTouchListener(null);
            TabLayout.OnTabSelectedListener onTabSelectedListener = tabListener;
            if (onTabSelectedListener != null) tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        }

        for (int i = 0; i < pageCount; i++)
            pages[i].detach();

        formLayout = null;
        viewPager = null;
        tabLayout = null;
        tabListener = null;
        return true;
    }

    @Override
    public String getShownText() { return shownText; }

    @Override
    public int getHeight() { return rects[owner.layoutIndex].getHeight(); }

    @Override
    public View getView() { return formLayout; }

    /**
     * While the tab bar exists, returns the live 0-based index from selectedPageId, or -1 when
     * nothing is selected; otherwise it returns the stored tag.
     */
    @Override
    public String getValue()
    {
        if (tabLayout != null)
            return CUtil.intToString(selectedPageId());
        return tag;
    }
    
    @Override
    public void requestFocus() { }

    @Override
    public int getItemCount() { return 0; }

    @Override
    public int getWidth() { return rects[owner.layoutIndex].getWidth(); }
    
    @Override
    public int getX() { return rects[owner.layoutIndex].getX(); }

    @Override
    public int getY() { return rects[owner.layoutIndex].getY(); }

    /**
     * Uses the same layout rules as attachTo; tabLayout and viewPager are set and cleared together
     * with formLayout, so they are present whenever this branch runs.
     */
    @Override
    public void reset()
    {
        if (formLayout != null)
        {
            formLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2),
                owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1),
                owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2))
            );
            if ((alignment == FormControl2.Alignment.BOTTOM_LEFT) ||
                (alignment == FormControl2.Alignment.BOTTOM_CENTER) ||
                (alignment == FormControl2.Alignment.BOTTOM_RIGHT))
            {
                tabLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                    owner.convertCoordinates(barHeights[owner.layoutIndex], 2),
                    0, owner.convertCoordinates(rects[owner.layoutIndex].getHeight() - barHeights[owner.layoutIndex], 2))
                );
                viewPager.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                    owner.convertCoordinates(rects[owner.layoutIndex].getHeight() - barHeights[owner.layoutIndex], 2),
                    0, 0)
                );
            }
            else
            {
                tabLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                    owner.convertCoordinates(barHeights[owner.layoutIndex], 2),
                    0, 0)
                );
                viewPager.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1),
                    owner.convertCoordinates(rects[owner.layoutIndex].getHeight() - barHeights[owner.layoutIndex], 2),
                    0, owner.convertCoordinates(barHeights[owner.layoutIndex], 2))
                );
            }

            for (int i = 0; i < pageCount; i++)
                pages[i].layout();

            updatePadding();
        }
    }
    
    @Override
    public void setBackColor(String value)
    {
        backColor = value;
        if (formLayout != null) formLayout.setBackgroundColor(CUtil.parseColor(value, owner.tablePrefix));
    }
        
    @Override
    public void setBorderStyle(BorderStyle value)
    {
        borderStyle = value;
        if (formLayout != null)
        {
            formLayout.drawBorder = value == FormControl2.BorderStyle.STANDARD;
            formLayout.invalidate();
        }
        updatePadding();
    }
        
    @Override
    public void setText(String value) { shownText = value; }

    /**
     * enabled is stored even while detached. The cast relies on the tab bar's first child being
     * the strip of tab views, and each tab view's clickability follows the flag.
     */
    @Override
    public void setEditable(boolean value)
    {
        enabled = value;

        if (tabLayout == null) return;

        LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);

        if (tabs != null)
        {
            tabs.setEnabled(value);
            for (int i = 0; i < tabs.getChildCount(); i++)
            {
                (tabs.getChildAt(i)).setClickable(value);
            }
        }
    }
}
