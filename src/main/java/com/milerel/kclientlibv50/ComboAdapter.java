/*
 * Supplies the rows of a ComboFieldView's spinner, drawing every row from the field's own state,
 * such as items2, itemCount, fonts and colors, rather than from the array passed to the
 * superclass. getView draws the closed spinner with the field's gravity and the no-wrap padding.
 * getDropDownView draws list rows aligned left, with alternating and highlighted colors when the
 * field uses range sizes.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cds.CDS.WebService.R;

public class ComboAdapter extends ArrayAdapter<String>
{
    ComboFieldView field;
    
    public ComboAdapter(ComboFieldView field, Context ctx, int res, String[] items)
    {
        super(ctx, res, items);
        this.field = field;
    }
    
    /**
     * convertView is reused when given and the row layout is inflated otherwise. With noneSelected
     * set, an extra blank row sits at index itemCount: itemCount 3 gives rows 0 to 2 from items2
     * and a blank row 3.
     */
    public View buildView(int index, View convertView, ViewGroup parent, boolean disableWrap, int gravity, boolean dropdown)
    {
        View view = convertView;
        
        if (view == null) view = field.owner.getLayoutInflater().inflate(R.layout.spinner_item, null);
        
        TextView text = (TextView)(view.findViewById(R.id.spinnerItem_Text));
        
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        
        // The closed spinner drops its vertical padding so the text fits the box; without a
        // border, font padding also goes, and a custom layout also loses the right padding.
        if (disableWrap)
        {
            if ((field.borderStyle != FormControl2.BorderStyle.NONE) && (field.borderStyle != FormControl2.BorderStyle.CUSTOM))
                text.setPadding(text.getPaddingLeft(), 0, text.getPaddingRight(), 0);
            else
            {
                text.setIncludeFontPadding(false);
                text.setPadding(0, 0, field.customLayout ? 0 : text.getPaddingRight(), 0);
            }
        }
        
        try
        {
            if (field.noneSelected)
            {
                if (index == field.itemCount)
                    text.setText("");
                else
                    text.setText(field.items2[index]);
            }
            else
            {
                text.setText(field.items2[index]);
            }
        }
        catch (Exception e)
        {
            text.setText("");
        }
        
        int selIndex = field.view.getSelectedItemPosition();
        
        // A positive offset for the current layout index fixes the row height in converted
        // vertical units.
        if (field.stateSpinnerOffsets[field.owner.layoutIndex] > 0)
        {
            text.setHeight(field.owner.convertCoordinates(field.stateSpinnerOffsets[field.owner.layoutIndex], 2));
            if (!disableWrap) text.setPadding(text.getPaddingLeft(), 0, text.getPaddingRight(), 0);
        }
        
        // The selected row uses rangeMaxY for its text and rangeMaxX for its background, while the
        // other rows use the fore color with rangeMinY on odd indexes and rangeMinX on even ones.
        if (dropdown && field.sizesFromRange)
        {
            if (field.rangeFlag) text.setSingleLine(false);
            
            if (index == selIndex)
            {
                text.setTextColor(field.rangeMaxY);
                text.setBackgroundColor(field.rangeMaxX);
            }
            else
            {
                text.setTextColor(CUtil.parseColor(field.foreColor, field.owner.tablePrefix));
                if ((index % 2) != 0)
                    text.setBackgroundColor(field.rangeMinY);
                else
                    text.setBackgroundColor(field.rangeMinX);
            }
        }
        else
        {
            text.setTextColor(CUtil.parseColor(field.foreColor, field.owner.tablePrefix));
        }
        
        text.setTypeface(field.pFont, field.mask);
        text.setTextSize(CDadosCarregados.textSizeUnit, field.owner.convertValue(field.fontSizes[field.owner.layoutIndex]));
        text.setGravity(gravity);
        
        return view;
    }
    
    @Override
    public int getCount() { return field.noneSelected ? field.itemCount + 1 : field.itemCount; }
    
    @Override
    public View getDropDownView(int index, View convertView, ViewGroup parent)
    {
        return buildView(index, convertView, parent, false, Gravity.CENTER_VERTICAL | Gravity.LEFT, true);
    }
    
    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        return buildView(index, convertView, parent, true, field.gravity, false);
    }
}
