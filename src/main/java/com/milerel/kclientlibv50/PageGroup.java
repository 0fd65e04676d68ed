/*
 * Shows a scrollable area made of sections, each backed by a FormPage of fields. loadSections
 * reads the section rows from the MFPTD table into SectionRow objects. attachTo then builds a
 * FormLayout container, or reuses one, holding two nested scroll views and a LinearLayout, and
 * adds each section's view in order, so loadSections must run first. Position and size live in
 * rects, one per owner.layoutIndex. The setters store there and also update container4's layout
 * params once it exists. reset reapplies geometry and orientation, swapping the outer and inner
 * scroll views when the orientation changes.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PageGroup extends FormControl2 {

	/**
	 * Both flags start true, but setEventFlags clears both before enabling only the events named
	 * in its hint. detach clears only the listeners whose flag is set.
	 */
	boolean clickEnabled = true;
	boolean longClickEnabled = true;
	/**
	 * Null while the control is not attached; every method that touches the views checks it first,
	 * except setViewId.
	 */
	FormLayout container4 = null;
	View outerView = null; // scroll view attached to the container
	View innerView = null; // scroll view that holds the content layout
	LinearLayout contentLayout = null;
	/**
	 * Set only by reset. When sections sit side by side, heightLimited is true if the content's
	 * cross size fits within the area's height. When they are stacked, widthLimited plays the same
	 * role for width.
	 */
	boolean heightLimited = false;
	boolean widthLimited = false;
	/**
	 * Indexed by owner.layoutIndex, like rects. Value 2 lays sections out side by side, so the inner
	 * view scrolls horizontally; any other value stacks them vertically.
	 */
	int[] orientations = new int[2]; // per layout; 2 = sections side by side
	/**
	 * reset uses this as the content layout's height when sections sit side by side and as its
	 * width when stacked. That is the size across the scroll direction, converted with
	 * owner.convertCoordinates.
	 */
	int[] sizeLimits = new int[2]; // per layout; length of the content

	@Override
	public int getItemCount() {
		return 0;
	}

	/**
	 * Stays null until loadSections succeeds. sectionCount bounds every loop over it, and while it
	 * is 0 those loops do nothing. Index 0 holds section number 1.
	 */
	public SectionRow[] sections = null;
	public int sectionCount = 0;

	public  PageGroup() {
		// Two rectangles, one for each value of owner.layoutIndex (0 and 1). Every getter and
		// setter reads the one for the current index.
		typeCode = 15;
		layer = 0;
		rects = new BoxRect[2];
		rects[0] = new BoxRect();
		rects[1] = new BoxRect();
		caption = "";
	}

	@Override
	public void setHeight(int value) {
		// Only layout 1 in layoutMode 2 scales the incoming value. The stored rect value is
		// therefore already scaled, and later reads return it as is.
		if (owner.layoutIndex == 1
				&& CDadosCarregados.layoutMode == 2) {
			value = owner.scaleHeightValue(value);
		}

		// The rect is updated even when no view exists, so attachTo and reset pick up values set
		// before attachment.
		rects[owner.layoutIndex].setHeight(value);
		if (container4 != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) container4.getLayoutParams();
			layoutParams.height = owner.convertCoordinates(value, 2);
			container4.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void setAlignment(Alignment value) {
		anchorPosition = value;
	}

	@Override
	public void setForeColor(String value) {
		foreColor = value;
	}

	@Override
	public void setValue(String value) {
		tag = value;
	}

	@Override
	public void setWidth(int value) {
		if (owner.layoutIndex == 1
				&& CDadosCarregados.layoutMode == 2) {
			value = owner.scaleWidthValue(value);
		}

		rects[owner.layoutIndex].setWidth(value);
		if (container4 != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) container4.getLayoutParams();
			layoutParams.width = owner.convertCoordinates(value, 1);
			container4.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void setX(int value) {
		if (owner.layoutIndex == 1
				&& CDadosCarregados.layoutMode == 2) {
			// X is scaled and converted along the width axis (1), matching setWidth; setY and
			// setHeight use the height axis (2).
			value = owner.scaleWidthValue(value);
		}

		rects[owner.layoutIndex].setX(value);
		if (container4 != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) container4.getLayoutParams();
			layoutParams.x = owner.convertCoordinates(value, 1);
			container4.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void setY(int value) {
		if (owner.layoutIndex == 1
				&& CDadosCarregados.layoutMode == 2) {
			value = owner.scaleHeightValue(value);
		}

		rects[owner.layoutIndex].setY(value);
		if (container4 != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) container4
					.getLayoutParams();
			layoutParams.y = owner.convertCoordinates(value, 2);
			container4.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void setViewShown(boolean value) {
		if (container4 != null) {
			// INVISIBLE rather than GONE, so the area keeps its space in the parent
			// AbsoluteLayout.
			container4.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
		}

	}

	/**
	 * Creates the page that holds the fields of one section.
	 * */
	FormPage createSectionPanel(int sectionNumber) {
		FormPage page = new FormPage();
		// rootItem is set before load so the page is already linked to this area while it loads
		// the given section number.
		page.rootItem = this;
		page.load(owner, ordinal, sectionNumber, false, null,
				null);
		return page;
	}

	/**
	 * Loads the section definitions of the scroll area from the database.
	 * */
	public void loadSections() {
		// Selects the top-level rows (PTDPAR = 0) for this control's ordinal in PTDORD order.
		// Column 0 feeds values[0], column 1 feeds values[1] only in layoutMode 3, column 2 feeds
		// flag and column 3 feeds text.
		String query = "Select PTDWDT, PTDWD2, PTDVSB, PTDBCR From "
				+ owner.tablePrefix
				+ "MFPTD Where PTDIDC = "
				+ CUtil.intToString(ordinal)
				+ " And PTDPAR = 0 Order By" + " PTDORD Asc";
		DbCursor cursor = new DbCursor(
				CDadosCarregados.database);
		if (cursor.open(query)) {
			// The array is sized from the row count, and count is pre-incremented, so sections are
			// numbered from 1 and stored at count - 1.
			sectionCount = cursor.getRowCount();
			sections = new SectionRow[sectionCount];
			int count = 0;
			cursor.moveFirst();

			while (!cursor.isEof()) {
				SectionRow row = new SectionRow(this,
						this.createSectionPanel(++count));
				row.values[0] = CUtil.StringToInt(cursor.get(0));
				// In modes 1 and 2, values[1] is values[0] scaled along the axis chosen by layout
				// 1's orientation. For example, orientations[1] == 2 uses the width scale, since
				// sections then run horizontally. Mode 3 reads a separate stored value, and other
				// modes copy values[0].
				if (CDadosCarregados.layoutMode == 1
						|| CDadosCarregados.layoutMode == 2) {
					if (this.orientations[1] == 2) {
						row.values[1] = owner.scaleWidthValue(row.values[0]);
					} else {
						row.values[1] = owner.scaleHeightValue(row.values[0]);
					}
				} else if (CDadosCarregados.layoutMode == 3) {
					row.values[1] = CUtil.StringToInt(cursor.get(1));
				} else {
					row.values[1] = row.values[0];
				}

				// Any nonzero number counts as true.
				row.flag = CUtil.StringToInt(cursor.get(2)) != 0;
				row.text = PathUtil.resolve(cursor.get(3),
						owner.tablePrefix);
				this.sections[count - 1] = row;
				cursor.moveNext();
			}

			cursor.close();
		} else {
			// On failure, sections and sectionCount keep their earlier values; on a first load
			// that means no sections.
			CUtil.ShowMessage("Error",
					"Error reading the sections from the scroll area!", owner,
					owner.uiHandler);
			cursor.close();
		}

	}

	/**
	 * Scrolls the content so that the given field is shown, if it belongs to
	 * an active section.
	 */
	public void scrollToView(FormControl2 field) {
		if (container4 != null) {
			// Fields with typeCode 2 that are already visible are left where they are.
			if (field.typeCode != 2
					|| field.getView().getVisibility() != View.VISIBLE) {
				// offset accumulates the extents of the active sections before the one that holds
				// the field. The break at found skips adding that section's own extent. If the
				// holding section is inactive, the method returns without scrolling, and a field
				// that is never found causes no scroll.
				int offset = 0;
				boolean found = false;

				for (int section = 0; section < this.sectionCount; ++section) {
					if (this.sections[section].page != null) {
						for (int item = 0; item < this.sections[section].page.itemCount; ++item) {
							if (this.sections[section].page.items[item] == field) {
								if (!this.sections[section].isActive()) {
									return;
								}

								found = true;
								break;
							}
						}
					}

					if (found) {
						break;
					}

					if (this.sections[section].isActive()) {
						offset = offset + this.sections[section].getExtent();
					}
				}

				if (found) {
					int sectionOffset;
					int fieldStart;
					int fieldEnd;
					int scrollPos;
					int visibleEnd;
					int delta;
					// Both branches apply the same rule along the scroll axis, in pixels. The
					// field's start is its own coordinate plus the section offset, and its end is
					// start plus size. The visible window is the inner view's scroll position plus
					// the area's size.
					if (this.orientations[owner.layoutIndex] == 2) {
						sectionOffset = owner.convertCoordinates(offset, 1);
						fieldStart = owner.convertCoordinates(
								field.rects[owner.layoutIndex].getX(), 1);
						fieldEnd = owner.convertCoordinates(
								field.rects[owner.layoutIndex].getWidth(), 1);
						fieldStart += sectionOffset;
						fieldEnd += fieldStart;
						scrollPos = this.innerView.getScrollX();
						visibleEnd = scrollPos
								+ owner.convertCoordinates(
										rects[owner.layoutIndex].getWidth(),
										1);
						// Worked case with scrollPos 100 and a visible size of 200 (end 300). A
						// field at 250..330 scrolls forward by 330 - 300 + 4 = 34. A field at
						// 280..600 would need 304, but that would pass its start, so delta is
						// capped to 280 - 100 = 180, bringing its start to the edge. A field at 50
						// scrolls back by 50 - 100 - 1 = -51.
						if (fieldStart >= scrollPos) {
							if (fieldStart < visibleEnd) {
								if (fieldEnd < visibleEnd) {
									// The field already lies wholly inside the window, so nothing
									// moves.
									return;
								}

								delta = fieldEnd - visibleEnd + 4;
								if (fieldStart - delta < scrollPos) {
									delta = fieldStart - scrollPos;
								}
							} else {
								delta = fieldEnd - visibleEnd + 4;
								if (fieldStart - delta < scrollPos) {
									delta = fieldStart - scrollPos;
								}
							}
						} else {
							delta = fieldStart - scrollPos - 1;
						}

						if (delta != 0) {
							this.innerView.scrollBy(delta, 0);
							return;
						}
					} else {
						sectionOffset = owner.convertCoordinates(offset, 2);
						fieldStart = owner.convertCoordinates(
								field.rects[owner.layoutIndex].getY(), 2);
						fieldEnd = owner.convertCoordinates(
								field.rects[owner.layoutIndex].getHeight(), 2);
						fieldStart += sectionOffset;
						fieldEnd += fieldStart;
						scrollPos = this.innerView
								.getScrollY();
						visibleEnd = scrollPos
								+ owner.convertCoordinates(
										rects[owner.layoutIndex].getHeight(), 2);
						if (fieldStart >= scrollPos) {
							if (fieldStart < visibleEnd) {
								if (fieldEnd < visibleEnd) {
									return;
								}

								delta = fieldEnd - visibleEnd + 4;
								if (fieldStart - delta < scrollPos) {
									delta = fieldStart - scrollPos;
								}
							} else {
								delta = fieldEnd - visibleEnd + 4;
								if (fieldStart - delta < scrollPos) {
									delta = fieldStart - scrollPos;
								}
							}
						} else {
							delta = fieldStart - scrollPos - 1;
						}

						if (delta != 0) {
							this.innerView.scrollBy(0, delta);
							return;
						}
					}
				}

			}
		}
	}

	/**
	 * Called from reset and setBorderStyle. The standard border gets 2,2,1,1 padding; any other
	 * style gets none.
	 */
	void applyBorderPadding() {
		if (container4 != null) {
			if (borderStyle == BorderStyle.STANDARD) {
				container4.setPadding(2, 2, 1, 1);
			} else {
				container4.setPadding(0, 0, 0, 0);
			}

		}
	}

	public void setSectionText(int sectionNumber, String text) {
		// Section numbers are 1-based. A number above sectionCount is ignored; the setters for
		// value and flag below follow the same rule.
		sectionNumber--;
		if (sectionNumber < this.sectionCount) {
			this.sections[sectionNumber].setText(PathUtil.resolve(text,
					owner.tablePrefix));
		}

	}

	public void setSectionValue(int sectionNumber, int value) {
		sectionNumber--;
		if (sectionNumber < this.sectionCount) {
			this.sections[sectionNumber].setValue(value);
		}

	}

	public void setSectionFlag(int sectionNumber, boolean flag) {
		sectionNumber--;
		if (sectionNumber < this.sectionCount) {
			this.sections[sectionNumber].setFlag(flag);
		}

	}

	@Override
	public void refresh() {
	}

	@Override
	public void requestFocus() {
	}

	public void setViewId(int id) {
		// Dereferences container4, so this must run only after attachTo has created the container.
		viewId = id;
		container4.setId(id);
	}

	/**
	 * Enables the click (X1) and long-click (X18) events listed in the hint.
	 * */
	@Override
	public void setEventFlags(String hint) {
		// Both events start disabled, so an empty hint leaves both off. Tokens are split with
		// CDadosCarregados.tokenSeparator and matched without regard to case.
		clickEnabled = false;
		longClickEnabled = false;
		if (!hint.equals("")) {
			CMyToken token = new CMyToken(hint,
					CDadosCarregados.tokenSeparator);

			while (token.HasTokens()) {
				String name = token.GetNextToken();
				if (name.equalsIgnoreCase("X1")) {
					clickEnabled = true;
				} else if (name.equalsIgnoreCase("X18")) {
					longClickEnabled = true;
				}
			}

		}
	}

	@Override
	public boolean attachTo(AbsoluteLayout parent, int position, Context context,
			View existingView) {
		// Re-attaching first drops the listeners and view references held from the previous
		// attachment.
		if (this.container4 != null) {
			this.detach();
		}

		int pos;
		// A new tree puts the scroll view for the scroll direction inside: side by side gives
		// vertical outer, horizontal inner and horizontal content, and otherwise the reverse. The
		// outer view fills the container from 0,0 at the rect's size.
		if (existingView == null) {
			this.container4 = new FormLayout(owner, null,
					context);
			ScrollView verticalScrollView = new VerticalScrollView(this, context);
			HorizontalScrollView horizontalScrollView = new HorizontalScrollView2(this, context);
			this.contentLayout = new LinearLayout(context);
			if (this.orientations[owner.layoutIndex] == 2) {
				this.outerView = verticalScrollView;
				this.innerView = horizontalScrollView;
				this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
				verticalScrollView.addView(horizontalScrollView);
				horizontalScrollView.addView(this.contentLayout);
			} else {
				this.outerView = horizontalScrollView;
				this.innerView = verticalScrollView;
				this.contentLayout.setOrientation(LinearLayout.VERTICAL);
				horizontalScrollView.addView(verticalScrollView);
				verticalScrollView.addView(this.contentLayout);
			}

			this.container4.addView(this.outerView, 0,
					new AbsoluteLayout.LayoutParams(owner
							.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner
									.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), 0, 0));
		} else {
			// The reused container's structure is recognised from the type of its first child, so
			// it must have the same nesting that the branch above builds.
			this.container4 = (FormLayout) existingView;
			View child = this.container4.getChildAt(0);
			if (child instanceof VerticalScrollView) {
				VerticalScrollView verticalView = (VerticalScrollView) child;
				this.outerView = verticalView;
				HorizontalScrollView2 horizontalView = (HorizontalScrollView2) verticalView
						.getChildAt(0);
				this.innerView = horizontalView;
				this.contentLayout = (LinearLayout) horizontalView.getChildAt(0);
			} else {
				HorizontalScrollView2 horizontalView = (HorizontalScrollView2) child;
				this.outerView = horizontalView;
				VerticalScrollView verticalView = (VerticalScrollView) horizontalView
						.getChildAt(0);
				this.innerView = verticalView;
				this.contentLayout = (LinearLayout) verticalView.getChildAt(0);
			}
			// The sections the view showed before make way for this area's own.
			this.contentLayout.removeAllViews();
		}

		// Reapplies the stored state to the container, which may have been reused with other
		// settings.
		this.setVisible(this.visible);
		this.setBackColor(this.backColor);
		this.setOpacity(this.opacity);
		this.setEditable(this.enabled);
		this.setBorderStyle(this.borderStyle);

		// Requires loadSections to have run. Each section attaches its views and is appended in
		// section order.
		for (pos = 0; pos < this.sectionCount; ++pos) {
			this.sections[pos].attachTo(this.owner, context);
			this.contentLayout.addView(this.sections[pos].getView());
		}

		if (this.clickEnabled) {
			if (this.contentLayout != null) {
				this.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks are ignored while the owner's stopRequested flag is set.
						// Otherwise event X1 for this control's ordinal runs through a new
						// ActionDialog.
						if (!owner.stopRequested) {
							ActionDialog dispatcher = new ActionDialog(
									new Handler(), owner);
							dispatcher.runEvent(owner.formId,
									ordinal, "X1");
						}
					}
				});
			}
		}

		if (this.longClickEnabled) {
			if (this.contentLayout != null) {
				this.contentLayout
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!owner.stopRequested) {
									// Before X18 runs, the record holding this control's container
									// is selected in its parent item when there is one. Returning
									// true consumes the long click in every case.
									if (container.parentItem != null) {
										container.parentItem
												.selectRecordOf(container, false);
									}

									ActionDialog dispatcher = new ActionDialog(
											new Handler(),
											owner);
									dispatcher.runEvent(
											owner.formId,
											ordinal, "X18");
								}

								return true;
							}
						});
			}
		}

		// Only a newly built container is added to the parent, at the given position and with that
		// position as its view id. A reused view is left where it is in the hierarchy.
		if (existingView == null) {
			this.setViewId(position);
			parent.addView(
					this.getView(),
					position,
					new AbsoluteLayout.LayoutParams(owner
							.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner
									.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), owner
											.convertCoordinates(rects[owner.layoutIndex].getX(), 1), owner
													.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
		}

		// reset places the container and fixes the scroll nesting, which may not match the current
		// orientation when the view was reused.
		this.reset();
		return true;
	}

	@Override
	public boolean detach() {
		
		// Clears the listeners and drops the references, but does not remove container4 from its
		// parent.
		if (this.contentLayout != null) {
			this.contentLayout.setOnTouchListener((View.OnTouchListener) null);
			if (this.clickEnabled) {
				this.contentLayout.setOnClickListener((View.OnClickListener) null);
			}

			if (this.longClickEnabled) {
				this.contentLayout
						.setOnLongClickListener((View.OnLongClickListener) null);
			}
		}

		this.container4 = null;
		this.outerView = null;
		this.innerView = null;
		this.contentLayout = null;
		return true;
	}

	@Override
	public String getShownText() {
		return this.shownText;
	}

	@Override
	public int getHeight() {
		return this.rects[owner.layoutIndex].getHeight();
	}

	@Override
	public View getView() {
		return this.container4;
	}

	@Override
	public String getValue() {
		return foreColor;
	}

	@Override
	public int getWidth() {
		return this.rects[owner.layoutIndex].getWidth();
	}

	@Override
	public int getX() {
		return this.rects[owner.layoutIndex].getX();
	}

	@Override
	public int getY() {
		return this.rects[owner.layoutIndex].getY();
	}

	/**
	 * Applies the current size and scroll orientation to the container, the
	 * scroll views and the sections.
	 * */
	@Override
	public void reset() {
		if (this.container4 != null) {
			int pos;
			View oldOuter;
			View oldInner;

			// The container is placed at the current rectangle, as in attachTo.
			this.container4
					.setLayoutParams(new AbsoluteLayout.LayoutParams(owner
							.convertCoordinates(
									this.rects[owner.layoutIndex].getWidth(), 1),
							owner.convertCoordinates(
									this.rects[owner.layoutIndex].getHeight(), 2),
							owner.convertCoordinates(
									this.rects[owner.layoutIndex].getX(), 1),
							owner.convertCoordinates(
									this.rects[owner.layoutIndex].getY(), 2)));
			// Side-by-side sections need the vertical view outside. If the tree is nested the
			// other way, all three views are unhooked, set to MATCH_PARENT, swapped between
			// outerView and innerView, and re-nested. They are then put back at index 0 of the
			// container.
			if (this.orientations[owner.layoutIndex] == 2) {
				if (!(this.outerView instanceof VerticalScrollView)) {
					this.container4.removeView(this.outerView);
					((HorizontalScrollView2) this.outerView)
							.removeView(this.innerView);
					((VerticalScrollView) this.innerView)
							.removeView(this.contentLayout);
					this.outerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					this.outerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					this.innerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					this.innerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					oldInner = this.innerView;
					oldOuter = this.outerView;
					this.outerView = oldInner;
					this.innerView = oldOuter;
					((VerticalScrollView) this.outerView).addView(oldOuter);
					((HorizontalScrollView2) this.innerView)
							.addView(this.contentLayout);
					this.container4.addView(this.outerView, 0,
							new AbsoluteLayout.LayoutParams(owner
									.convertCoordinates(this.rects[owner.layoutIndex]
											.getWidth(), 1), owner
									.convertCoordinates(this.rects[owner.layoutIndex]
											.getHeight(), 2), 0, 0));
				}

				// The content fills at least the area's width and scrolls horizontally, with its
				// height fixed by sizeLimits. For example, sizeLimits 300 and a rect height of 400
				// makes heightLimited true.
				this.contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				this.contentLayout.getLayoutParams().height = owner
						.convertCoordinates(this.sizeLimits[owner.layoutIndex], 2);
				this.contentLayout
						.setMinimumWidth(owner.convertCoordinates(
								this.rects[owner.layoutIndex].getWidth(), 1));
				this.contentLayout.setMinimumHeight(0);
				this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
				this.heightLimited = this.sizeLimits[owner.layoutIndex] <= this.rects[owner.layoutIndex]
						.getHeight();
				this.widthLimited = false;
			} else {
				if (!(this.outerView instanceof HorizontalScrollView2)) {
					this.container4.removeView(this.outerView);
					((VerticalScrollView) this.outerView)
							.removeView(this.innerView);
					((HorizontalScrollView2) this.innerView)
							.removeView(this.contentLayout);
					this.outerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					this.outerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					this.innerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					this.innerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					oldInner = this.innerView;
					oldOuter = this.outerView;
					this.outerView = oldInner;
					this.innerView = oldOuter;
					((HorizontalScrollView2) this.outerView).addView(oldOuter);
					((VerticalScrollView) this.innerView)
							.addView(this.contentLayout);
					this.container4.addView(this.outerView, 0,
							new AbsoluteLayout.LayoutParams(owner
									.convertCoordinates(this.rects[owner.layoutIndex]
											.getWidth(), 1), owner
									.convertCoordinates(this.rects[owner.layoutIndex]
											.getHeight(), 2), 0, 0));
				}

				// The stacked layout mirrors the branch above: width comes from sizeLimits, the
				// minimum height is the area's height, and widthLimited compares against the rect
				// width.
				this.contentLayout.getLayoutParams().width = owner
						.convertCoordinates(this.sizeLimits[owner.layoutIndex], 1);
				this.contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				this.contentLayout.setMinimumWidth(0);
				this.contentLayout
						.setMinimumHeight(owner.convertCoordinates(
								this.rects[owner.layoutIndex].getHeight(), 2));
				this.contentLayout.setOrientation(LinearLayout.VERTICAL);
				this.heightLimited = false;
				this.widthLimited = this.sizeLimits[owner.layoutIndex] <= this.rects[owner.layoutIndex]
						.getWidth();
			}

			// In both orientations the outer view is resized to the rect and kept at 0,0 inside
			// the container.
			this.outerView
					.setLayoutParams(new AbsoluteLayout.LayoutParams(
							owner.convertCoordinates(
									this.rects[owner.layoutIndex].getWidth(), 1),
							owner.convertCoordinates(
									this.rects[owner.layoutIndex].getHeight(), 2),
							0, 0));

			// Sections update their own layout only after the scroll views are in their final
			// nesting.
			for (pos = 0; pos < this.sectionCount; ++pos) {
				this.sections[pos].updateLayout();
			}

			this.applyBorderPadding();
		}
	}

	@Override
	public void setBackColor(String color) {
		this.backColor = color;
		if (this.container4 != null) {
			this.container4
					.setBackgroundColor(CUtil.parseColor(color,
							owner.tablePrefix));
		}

	}

	@Override
	public void setBorderStyle(BorderStyle style) {
		this.borderStyle = style;
		if (this.container4 != null) {
			// The FormLayout draws the border from this flag, and invalidate forces a redraw.
			// Padding is still applied when unattached, because applyBorderPadding checks the
			// container itself.
			this.container4.drawBorder = (style == BorderStyle.STANDARD);
			this.container4.invalidate();
		}

		this.applyBorderPadding();
	}

	@Override
	public void setText(String value) {
		this.shownText = value;
	}

	@Override
	public void setEditable(boolean value) {
		this.enabled = value;
		if (this.container4 != null) {
			this.container4.setEnabled(value);
		}

	}
}
