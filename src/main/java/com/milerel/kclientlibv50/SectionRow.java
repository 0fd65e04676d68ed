package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One section of a scroll area (one MFPTD row): the page that holds its controls, shown in its
 * own layout inside the area's content layout.
 */
public class SectionRow {
	PageGroup group;
	public FormPage page;
	/**
	 * Extent of the section along the section direction, per layout (indexed like rects).
	 */
	public int[] values = new int[2];
	/**
	 * Visible: a hidden section takes no space, so scrollToView counts only active ones.
	 */
	public boolean flag = true;
	/**
	 * Background colour of the section (PTDBCR).
	 */
	public String text = "";
	FormLayout layout = null;

	public SectionRow(PageGroup group, FormPage page) {
		this.group = group;
		this.page = page;
	}

	public boolean isActive() {
		return flag;
	}

	public int getExtent() {
		// values has two entries, so layoutIndex must be 0 or 1.
		return values[group.owner.layoutIndex];
	}

	public void setText(String color) {
		text = color;
		// The colour is stored even before attachTo, which applies it once the layout exists.
		if (layout != null)
			layout.setBackgroundColor(CUtil.parseColor(text, group.owner.tablePrefix));
	}

	public void setValue(int extent) {
		// Only the current layout's extent changes; the other layout keeps its own.
		values[group.owner.layoutIndex] = extent;
		updateLayout();
	}

	public void setFlag(boolean visible) {
		flag = visible;
		if (layout != null)
			layout.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Creates the section's layout and puts the page's controls into it.
	 */
	public void attachTo(CMyFormDlg dialog, Context context) {
		layout = new FormLayout(dialog, page, context);
		page.attachTo(layout);
		// Colour and visibility set before the layout existed are applied here.
		setText(text);
		setFlag(flag);
		updateLayout();
	}

	public View getView() {
		return layout;
	}

	/**
	 * Sizes the section for the area's current orientation: side by side (2) it takes its extent
	 * as width, otherwise as height.
	 */
	public void updateLayout() {
		if (layout == null)
			return;
		CMyFormDlg owner = group.owner;
		LinearLayout.LayoutParams lp;
		// convertCoordinates axis 1 sizes the width when the sections sit side by side, and axis 2
		// sizes the height otherwise.
		if (group.orientations[owner.layoutIndex] == 2)
			lp = new LinearLayout.LayoutParams(owner.convertCoordinates(getExtent(), 1),
					ViewGroup.LayoutParams.MATCH_PARENT);
		else
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					owner.convertCoordinates(getExtent(), 2));
		layout.setLayoutParams(lp);
	}
}
