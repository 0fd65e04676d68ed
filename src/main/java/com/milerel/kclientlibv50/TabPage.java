package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * One tab of a tab group (one MFPTD row): the page that holds its controls, its tab title and
 * the view the pager shows.
 */
public class TabPage
{
    ChildGroup group;
    public FormPage page;
    /** 0-based position in the group's pages[]. */
    public int index;
    /**
     * A disabled page has no tab, and the tab positions of later pages skip it.
     */
    public boolean enabled = true;
    /** Background colour of the page. */
    public int color;
    /** Tab title. */
    public String caption = "";
    /** Tab image (PTDIMG). */
    public String value = "";
    /** The page's layout, which the pager adds while the tab is shown. */
    public FormLayout view = null;

    public TabPage(ChildGroup group, FormPage page)
    {
        this.group = group;
        this.page = page;
    }

    /** Height of the group; the page gets what the tab bar leaves. */
    public void setHeight(int value)
    {
        if (view != null)
            view.fixedHeight = group.owner.convertCoordinates(value - group.barHeights[group.owner.layoutIndex], 2);
    }

    /** Width of the group, which the page takes whole. */
    public void setWidth(int value)
    {
        if (view != null)
            view.fixedWidth = group.owner.convertCoordinates(value, 1);
    }

    /** Sizes the page from the group's current rectangle. */
    public void layout()
    {
        // Uses the group's rectangle for the current layout index.
        setWidth(group.rects[group.owner.layoutIndex].getWidth());
        setHeight(group.rects[group.owner.layoutIndex].getHeight());
        if (view != null)
            view.requestLayout();
    }

    public void setColor(int color)
    {
        this.color = color;
        if (view != null)
            view.setBackgroundColor(color);
    }

    public void setValue(String value)
    {
        this.value = value;
        refreshTitle();
    }

    public void setLabel(String label)
    {
        caption = label;
        refreshTitle();
    }

    /**
     * The title in the group's text colour, or in its selected colour ("-2" = none) while this
     * page's tab is selected.
     */
    public CharSequence getTitle()
    {
        String rgb = group.foreColor;
        TabLayout.Tab tab = tab();
        // "-2" means no selected colour, so a selected tab keeps the group's text colour.
        if (tab != null && tab.isSelected() && !group.selectedColor.equals("-2"))
            rgb = group.selectedColor;
        SpannableString title = new SpannableString(caption);
        title.setSpan(new ForegroundColorSpan(CUtil.parseColor(rgb, group.owner.tablePrefix)), 0, caption.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }

    /** Shows the title and image again on this page's tab. */
    public void refreshTitle()
    {
        TabLayout.Tab tab = tab();
        if (tab == null)
            return;
        tab.setText(getTitle());
        // The path goes through PathUtil so it can name global variables. Drawable.createFromPath
        // returns null for a file it cannot decode, which leaves the tab without an icon.
        tab.setIcon(value.equals("") ? null : Drawable.createFromPath(PathUtil.resolve(value, group.owner.tablePrefix)));
    }

    /** Font changes of the group show in the title. */
    public void refresh()
    {
        refreshTitle();
    }

    /**
     * The tab of this page: its position counts only the enabled pages before it. Null while the
     * group is detached or this page is disabled.
     */
    TabLayout.Tab tab()
    {
        if (group.tabLayout == null || !enabled)
            return null;
        int pos = 0;
        // Example: if page 1 of pages 0..2 is disabled, page 2 sits at tab position 1.
        for (int i = 0; i < index; i++)
            if (group.pages[i].enabled)
                pos++;
        return group.tabLayout.getTabAt(pos);
    }

    /** Creates the page's layout and puts the page's controls into it. */
    public void attach(CMyFormDlg dialog, Context context)
    {
        view = new FormLayout(dialog, page, context);
        page.attachTo(view);
        // A colour set while detached is applied here.
        view.setBackgroundColor(color);
        layout();
    }

    public void detach()
    {
        page.detach();
        // After this, the setters only store their values until the next attach.
        view = null;
    }
}
