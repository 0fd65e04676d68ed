package com.milerel.kclientlibv50;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cds.CDS.WebService.R;

/**
 * Row renderer of a ComboBoxFieldView: one row per option label, in the field's font, size and
 * text colour, with the optional fixed row height and row colours of the form definition.
 */
public class OptionListAdapter extends BaseAdapter
{
	ComboBoxFieldView field;

	public OptionListAdapter(ComboBoxFieldView field)
	{
		this.field = field;
	}

	@Override
	public int getCount()
	{
		// Rows come from optionCount, not optionLabels.length, so optionCount must not exceed the
		// number of labels or getItem and getView go out of bounds.
		return field.optionCount;
	}

	@Override
	public Object getItem(int position)
	{
		return field.optionLabels[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CMyFormDlg owner = field.owner;
		View view = convertView;

		// A recycled row already holds the inflated layout. Every attribute below is set again on
		// each call, so no colour or line mode is carried over from the row's last position.
		if (view == null) view = owner.getLayoutInflater().inflate(R.layout.spinner_item, parent, false);

		TextView text = (TextView)(view.findViewById(R.id.spinnerItem_Text));
		text.setText(field.optionLabels[position]);
		text.setTypeface(field.typeface, field.displayFlags);
		text.setTextSize(CDadosCarregados.textSizeUnit, owner.convertValue(field.fontSizes[owner.layoutIndex]));
		text.setEllipsize(TextUtils.TruncateAt.END);

		// A positive row height fixes the height of every row.
		if (field.itemOffsets[owner.layoutIndex] > 0)
			text.setHeight(owner.convertCoordinates(field.itemOffsets[owner.layoutIndex], 2));

		int textColor = CUtil.parseColor(field.foreColor, owner.tablePrefix);
		// The selection is read while the row is drawn, so rows change colour only when the list
		// redraws them.
		boolean selected = (position == field.getSelectedIndex());
		// allowEmpty turns the row colours on: maxLength and minLength are the odd and even row
		// backgrounds, scale and fontSizeIndex the selected row background and text, and
		// hideEmpty lets the rows wrap.
		if (field.allowEmpty)
		{
			text.setSingleLine(!field.hideEmpty);
			if (selected)
			{
				text.setTextColor(field.fontSizeIndex);
				text.setBackgroundColor(field.scale);
			}
			else
			{
				text.setTextColor(textColor);
				// Position 0, the first row, takes maxLength and position 1 takes minLength; they
				// then alternate down the list.
				if ((position % 2) != 0) text.setBackgroundColor(field.minLength);
				else text.setBackgroundColor(field.maxLength);
			}
		}
		else
		{
			// Without row colours the selected row gets the form's default selection background.
			text.setSingleLine(true);
			text.setTextColor(textColor);
			text.setBackgroundColor(selected ? Color.rgb(51, 153, 255) : Color.TRANSPARENT);
		}
		return view;
	}
}
