/*
 * Control is an editable text field on a form, built on a DialogEditText that sits in an
 * AbsoluteLayout. It keeps its geometry in two BoxRect entries, one per owner.layoutIndex, and
 * keeps its value in the fields tag, lastValue and cachedText, so all setters work while no view
 * exists. attachTo creates or adopts the view and replays every stored setting onto it; detach
 * saves the value into tag and drops the view. Values flow inward through setValue, which
 * normalizes them by mode, writes the bound variables in CDadosCarregados and shows display text.
 * Edits flow outward through the TextWatcher and the focus-loss checks into applyText, which
 * converts the shown text back to storage form. Script events named X1, X2, X3, X6, X7, X15 and
 * X18 are switched on by setEventFlags and run through ActionDialog, and per-field key actions are
 * read lazily from the form's MFACT table.
 */
package com.milerel.kclientlibv50;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Locale;

public class Control extends FormControl2{

    /**
     * Two rects are created so that index 0 and index 1 of owner.layoutIndex both have geometry.
     * An actionCount of -1 marks the key actions as not yet loaded, so the first checkKeyScripts
     * call loads them.
     */
    public Control()
    {
        this.typeCode = 2;
        this.layer = 0;
        this.rects = new BoxRect[2];
        this.rects[0] = new BoxRect();
        this.rects[1] = new BoxRect();
        this.caption = "";
        this.actionCount = -1;
    }

    @Override
    public void setHeight(int coord)
    {
        // In screen mode 2 the second rect set holds coordinates scaled to the current screen, so
        // only layoutIndex == 1 is rescaled.
        if (this.owner.layoutIndex == 1  &&  CDadosCarregados.layoutMode == 2) coord = this.owner.scaleHeightValue(coord);
        // The rect keeps the design-unit value, and getHeight returns it unchanged. The view gets
        // convertCoordinates(coord, 2); axis argument 2 is used for every vertical value in this
        // class and 1 for every horizontal one.
        this.rects[this.owner.layoutIndex].setHeight(coord);
        if (this.editText != null)
        {
            // The cast requires AbsoluteLayout params on the view; attachTo installs them before
            // any later geometry call reaches this branch.
            AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.editText.getLayoutParams();
            layout.height = this.owner.convertCoordinates(coord, 2);
            this.editText.setLayoutParams(layout);
        }
    }

    @Override
    public void setAlignment(Alignment align)
    {
        // The alignment is stored even without a view so that attachTo can replay it. A value that
        // matches none of the nine cases leaves the view's gravity as it was.
        this.anchorPosition = align;
        if (this.editText != null)
        {
            if (align == Alignment.TOP_LEFT)
                this.editText.setGravity(Gravity.LEFT | Gravity.TOP);
            else if (align == Alignment.TOP_CENTER)
                this.editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            else if (align == Alignment.TOP_RIGHT)
                this.editText.setGravity(Gravity.RIGHT | Gravity.TOP);
            else if (align == Alignment.CENTER_LEFT)
                this.editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else if (align == Alignment.CENTER)
                this.editText.setGravity(Gravity.CENTER);
            else if (align == Alignment.CENTER_RIGHT)
                this.editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else if (align == Alignment.BOTTOM_LEFT)
                this.editText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            else if (align == Alignment.BOTTOM_CENTER)
                this.editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            else if (align == Alignment.BOTTOM_RIGHT)
                this.editText.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        }
    }

    @Override
    public void setForeColor(String text)
    {
        this.foreColor = text;
        if (this.editText != null)
        {
            // The colour string is resolved against the owner's tablePrefix, the same way as every
            // other colour in this class.
            int caption = CUtil.parseColor(text, this.owner.tablePrefix);
            ColorStateList colors = this.editText.getTextColors();
            // If the view has no colour list yet, a single colour is used for all states.
            if (colors == null) this.editText.setTextColor(caption);
            else
            {
                // By default the disabled colour already in the list is kept, falling back to the
                // new colour. A textColor other than "-2" replaces it, so "-2" acts as the
                // no-override value.
                int disabledColor = colors.getColorForState(new int[]{-android.R.attr.state_enabled}, caption);
                if (!this.textColor.equals("-2")) disabledColor = CUtil.parseColor(this.textColor, this.owner.tablePrefix);
                // ColorStateList picks the first entry whose states match. The empty state set
                // matches everything, so it has to come after the not-enabled entry, or the
                // disabled colour would never be used.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                };
                int[] fgColors = new int[]{
                        disabledColor,
                        caption
                };
                this.editText.setTextColor( new ColorStateList(states, fgColors) );
            }
        }
    }

    @Override
    public void setValue(String text)
    {
        // tag keeps the argument exactly as given, before any sign removal or date formatting.
        // getValue returns it while no view exists, and attachTo replays it.
        this.tag = text;
        // In numeric mode 2 with negatives disallowed, text whose trimmed form starts with a minus
        // is replaced by CUtil.mid of the trimmed text from index 1. This happens before lastValue
        // and the variables see it.
        if (this.mode == 2  &&  !this.allowNegative  &&  CUtil.Left(CUtil.trim(text), 1).equals("-"))
            text = CUtil.mid(CUtil.trim(text), 1);
        this.lastValue = text;
        // For date mode 3 the value is parsed with the storage mask (rightMask) and formatted
        // again with it, so lastValue holds a normalized stored form. The display text is then
        // formatted with leftMask. If rightMask is empty, lastValue stays as given. An empty value
        // skips all formatting and shows an empty field.
        if (this.mode == 3  &&  !this.lastValue.equals(""))
        {
            String text2 = this.lastValue;
            if (!this.rightMask.equals(""))
            {
                text2 = CUtil.unformatDate(text2, this.rightMask);
                this.lastValue = CUtil.formatDate(text2, this.rightMask);
            }
            if (!this.leftMask.equals("")) text2 = CUtil.formatDate(text2, this.leftMask);
            text = text2;
        }
        else if (this.mode == 4  &&  !this.lastValue.equals(""))
        {
            String text2 = this.lastValue;
            if (!this.rightMask.equals(""))
            {
                text2 = CUtil.unformatTime(text2, this.rightMask);
                this.lastValue = CUtil.formatTime(text2, this.rightMask);
            }
            if (!this.leftMask.equals("")) text2 = CUtil.formatTime(text2, this.leftMask);
            text = text2;
        }
        else if (this.mode == 8  &&  !this.lastValue.equals(""))
        {
            String text2 = this.lastValue;
            if (!this.rightMask.equals(""))
            {
                text2 = CUtil.unformatDateTime(text2, this.rightMask);
                this.lastValue = CUtil.formatDateTime(text2, this.rightMask);
            }
            if (!this.leftMask.equals("")) text2 = CUtil.formatDateTime(text2, this.leftMask);
            text = text2;
        }
        // The bound variables receive lastValue, the stored form, never the display text. A
        // dataRow from 0 to 999 is written with a null first argument, and a dataCol from 0 to 99
        // is written with the owner. The flag mode != 2 is false only for numeric fields.
        if (this.dataRow >= 0  &&  this.dataRow < 1000) CDadosCarregados.setVariable(null, null, this.dataRow, this.lastValue, true, this.mode != 2, this.owner.tablePrefix);
        if (this.dataCol >= 0  &&  this.dataCol < 100) CDadosCarregados.setVariable(this.owner, null, this.dataCol, this.lastValue, true, this.mode != 2, this.owner.tablePrefix);
        // Every dot in the display text becomes the local separator. With separator "," the value
        // "3.5" is shown as "3,5" while lastValue keeps "3.5".
        if (this.localizedDecimal) text = text.replace(".", CDadosCarregados.decimalSeparator);
        // cachedText is updated before the view changes. In sync mode the TextWatcher compares the
        // view text with it, so this text is not reverted.
        this.cachedText = text;
        if (this.editText != null)
        {
            final String text2 = text;
            // The text change is handed to CUtil.runOnUiThread with the owner's uiHandler. The
            // final copy is needed because the anonymous UiAction captures it.
            CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    Control.this.editText.setText(text2);
                }
            });
        }
    }

    @Override
    public void setWidth(int coord)
    {
        // Horizontal values are scaled by width in screen mode 2 and converted with axis argument
        // 1, mirroring setHeight.
        if (this.owner.layoutIndex == 1  &&  CDadosCarregados.layoutMode == 2) coord = this.owner.scaleWidthValue(coord);
        this.rects[this.owner.layoutIndex].setWidth(coord);
        if (this.editText != null)
        {
            AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.editText.getLayoutParams();
            layout.width = this.owner.convertCoordinates(coord, 1);
            this.editText.setLayoutParams(layout);
        }
    }

    @Override
    public void setX(int coord)
    {
        // The x position follows the same width scaling and axis-1 conversion as setWidth.
        if (this.owner.layoutIndex == 1  &&  CDadosCarregados.layoutMode == 2) coord = this.owner.scaleWidthValue(coord);
        this.rects[this.owner.layoutIndex].setX(coord);
        if (this.editText != null)
        {
            AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.editText.getLayoutParams();
            layout.x = this.owner.convertCoordinates(coord, 1);
            this.editText.setLayoutParams(layout);
        }
    }

    @Override
    public void setY(int coord)
    {
        // The y position follows the same height scaling and axis-2 conversion as setHeight.
        if (this.owner.layoutIndex == 1  &&  CDadosCarregados.layoutMode == 2) coord = this.owner.scaleHeightValue(coord);
        this.rects[this.owner.layoutIndex].setY(coord);
        if (this.editText != null)
        {
            AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.editText.getLayoutParams();
            layout.y = this.owner.convertCoordinates(coord, 2);
            this.editText.setLayoutParams(layout);
        }
    }

    @Override
    public void refresh()
    {
        // The font size for the current layout index is multiplied by the scale set in
        // updatePadding and then truncated. Size 20 with scale 0.85 gives 17.
        if (this.editText != null)
            CUtil.applyFont(this.owner, this.editText, this.fontName, (int)((double)this.fontSizes[this.owner.layoutIndex] * this.scale), this.fontStyle, this.owner.tablePrefix);
    }

    @Override
    public void setViewShown(boolean value)
    {
        if (this.editText != null)
        {
            // INVISIBLE hides the field but keeps its space in the layout. The container's focus
            // order is then relinked, as setEditable also does.
            this.editText.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            this.container.linkFocusOrder();
        }
    }

    /**
     * Fills the value for modes whose content comes from the device or is generated, rather than
     * from tag.
     */
    void applyCachedValue()
    {
        // When needsCombine is set, date and time modes take the current date (text1) and time
        // (text2) from CUtil.getDateAndTime. The chosen part is formatted with the storage mask
        // and passed through setValue, which also renders it with the display mask.
        if (this.needsCombine)
        {
            if (this.mode == 3)
            {
                StringHolder text1 = new StringHolder("");
                StringHolder text2 = new StringHolder("");
                CUtil.getDateAndTime(text1, text2);
                text1.value = CUtil.formatDate(text1.value, this.rightMask);
                this.setValue(text1.value);
            }
            else if (this.mode == 4)
            {
                StringHolder text1 = new StringHolder("");
                StringHolder text2 = new StringHolder("");
                CUtil.getDateAndTime(text1, text2);
                text2.value = CUtil.formatTime(text2.value, this.rightMask);
                this.setValue(text2.value);
            }
            else if (this.mode == 8)
            {
                StringHolder text1 = new StringHolder("");
                StringHolder text2 = new StringHolder("");
                CUtil.getDateAndTime(text1, text2);
                // Mode 8 joins the date and time strings before formatting them as one date-time
                // value.
                text1.value = text1.value +text2.value;
                text1.value = CUtil.formatDateTime(text1.value, this.rightMask);
                this.setValue(text1.value);
            }
        }
        // Mode 5 builds its value from prefixValue followed by a generated id. Mode 6 takes the
        // shared autoFillValue and also writes it to both bound variables with the flag set to
        // true.
        if (this.mode == 5 )
            this.setValue(this.prefixValue + CUtil.generateId());
        else if (this.mode == 6 )
        {
            this.setValue(CDadosCarregados.autoFillValue);
            if (this.dataRow >= 0  &&  this.dataRow < 1000) CDadosCarregados.setVariable(null, null, this.dataRow, CDadosCarregados.autoFillValue, true, true, this.owner.tablePrefix);
            if (this.dataCol >= 0  &&  this.dataCol < 100) CDadosCarregados.setVariable(this.owner, null, this.dataCol, CDadosCarregados.autoFillValue, true, true, this.owner.tablePrefix);
        }
    }

    void loadActions()
    {
        // The query selects this control's actions on this form and skips event codes starting
        // with X, V or S, ignoring case. Rows are ordered by ACTORD, and column 3 is read only for
        // that ordering. The loop below reads columns by position, so the select list order must
        // stay as it is.
        String query = "Select ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA From " + this.owner.tablePrefix + "MFACT Where ACTIDJ = " + this.owner.formId + " And ACTIDC = " + CUtil.intToString(this.ordinal) + " And ACTEVN Not Like 'X%' COLLATE NOCASE And ACTEVN Not Like 'V%' COLLATE NOCASE And ACTEVN Not Like 'S%' COLLATE NOCASE Order By ACTORD Asc";
        DbCursor table1 = new DbCursor(CDadosCarregados.database);
        // If the query cannot be opened, a message is shown and actionCount keeps its earlier
        // value, -1 on the first call. The next key press then tries to load again.
        if (!table1.open(query))
        {
            CUtil.ShowMessage("Error", "Error reading the actions of the page!", this.owner, this.owner.uiHandler);
            table1.close();
            return;
        }
        // With zero rows, actionCount becomes 0 and no arrays are made, so no later call loads
        // again.
        this.actionCount = table1.getRowCount();
        if (this.actionCount == 0)
        {
            table1.close();
            return;
        }
        this.actions = new ScriptCommand[this.actionCount];
        this.actionCodes = new int[this.actionCount];
        this.eventCodes = new int[this.actionCount];
        table1.moveFirst();
        // The three arrays are parallel, and index i2 ties an event code to its action code and
        // command. The loop trusts getRowCount to match the rows that are walked.
        for (int i2 = 0; !table1.isEof(); i2++)
        {
            this.actions[i2] = new ScriptCommand();
            this.actions[i2].parameter = table1.get(2);
            this.actions[i2].actionId = CUtil.StringToInt(table1.get(4));
            this.actionCodes[i2] = CUtil.StringToInt(table1.get(1));
            this.eventCodes[i2] = CUtil.StringToInt(table1.get(0));
            table1.moveNext();
        }
        table1.close();
    }

    /**
     * Returns true only when neither the form-level X15 event nor a field key action took the key.
     * The key listener then passes the key on to owner.processKey.
     */
    boolean checkKeyScripts(int keyCode)
    {
        if (this.actionCount == -1) this.loadActions();
        // The key code is stored globally before any script runs.
        CDadosCarregados.lastKeyCode = keyCode;
        // The form's X15 event runs only when keyEnabled is set by setEventFlags or left at its
        // default.
        boolean callForm = this.keyEnabled  && new ActionDialog(new Handler(), this.owner).runEvent(this.owner.formId, this.ordinal, "X15");
        boolean callField = false;
        // The loop body runs at most once because of the break at its end. Field actions run only
        // if some eventCodes entry equals the key. With eventCodes {13, 40}, key 13 calls
        // runKeyActions, while key 9 leaves callField false.
        while (this.actionCount > 0  &&  !callField)
        {
            boolean canStart = false;
            for (int i = 0; i < this.actionCount  &&  !canStart; i++)
                if (this.eventCodes[i] == keyCode) canStart = true;
            if (canStart)
                callField = new ActionDialog(new Handler(), this.owner).runKeyActions(this.actionCount, this.actions, this.actionCodes, this.ordinal, keyCode, this.eventCodes, null);
            break;
        }
        return !callForm && !callField;
    }

    public String getHintText()
    {
        return this.hintText;
    }

    /**
     * The hint and its colour are applied on the UI thread. The action reads the hintText field
     * when it runs, not the argument. The colour is set only when hintColor is not "-2".
     */
    public void applyHintText(String text)
    {
        this.hintText = text;
        if (this.editText != null)
        {
            CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    Control.this.editText.setHint(Control.this.hintText);
                    if (!Control.this.hintColor.equals("-2"))
                        Control.this.editText.setHintTextColor(CUtil.parseColor(Control.this.hintColor, Control.this.owner.tablePrefix));
                }
            });
        }
    }

    void configureInputType()
    {
        if (this.editText == null) return;
        // localizedDecimal is reset on each call, so a control that leaves mode 2 or loses
        // decimals stops converting separators.
        this.localizedDecimal = false;
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (this.mode == 1)
        {
            inputType = InputType.TYPE_CLASS_TEXT;
            // The capitalize field, which setMultiline writes, adds the multi-line flag in text
            // mode 1.
            if (this.capitalize) inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        else if (this.mode == 2)
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
            if (this.allowNegative) inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            // The decimal flag is added unless decimals are enabled with zero places.
            // decimalsEnabled true with decimalPlaces 0 gives an integer keyboard, while
            // decimalsEnabled false still allows a decimal point.
            if (!this.decimalsEnabled  ||  (this.decimalsEnabled  && this.decimalPlaces > 0)) inputType = inputType | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        else if (this.mode == 7)
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        this.editText.setInputType(inputType);
        // When local decimal input is on and the separator is neither "." nor empty, a
        // NumericKeyListener that accepts that separator replaces the key listener.
        // localizedDecimal then tells every reader and writer to swap the separator and the dot.
        if (this.mode == 2  &&  CDadosCarregados.localDecimalInput  &&  !CDadosCarregados.decimalSeparator.equals(".")  &&  !CDadosCarregados.decimalSeparator.equals(""))
        {
            if (!this.decimalsEnabled  ||  (this.decimalsEnabled  && this.decimalPlaces > 0))
            {
                this.editText.setKeyListener(new NumericKeyListener(Locale.getDefault(), this.allowNegative, true, CDadosCarregados.decimalSeparator));
                this.localizedDecimal = true;
            }
        }
    }

    void attachFocusListener()
    {
        if (this.editText == null) return;
        // A listener is needed only for focus events, limits, decimals, date or time modes, or a
        // field inside a parent item. Otherwise any earlier listener is removed.
        if (!this.focusEnabled  &&  !this.focusLostEnabled  &&  !this.hasMinimum  &&  !this.hasMaximum  &&
                !this.hasMaxLength  &&  !this.decimalsEnabled  &&  this.mode != 3  &&
                this.mode != 4  &&  this.mode != 8  &&  this.container.parentItem == null)
        {
            this.editText.setOnFocusChangeListener(null);
            return;
        }
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus first selects the parent item's record for this container and then
                // runs X2.
                if (hasFocus  &&  Control.this.container.parentItem != null)
                    Control.this.container.parentItem.selectRecordOf(Control.this.container, false);
                if (hasFocus  &&  Control.this.focusEnabled)
                    new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X2");
                // Checks run only on focus loss. The local separator is turned back into a dot,
                // and empty text skips them all. Each check tests the text read here, so several
                // can fire in turn and the last one decides the shown text. Every correction calls
                // applyText so the bound variables match the view.
                if (!hasFocus  &&  (Control.this.hasMinimum  ||  Control.this.hasMaximum  ||  Control.this.hasMaxLength  ||  Control.this.decimalsEnabled  ||
                        Control.this.mode == 3  ||  Control.this.mode == 4  ||  Control.this.mode == 8))
                {
                    String text = Control.this.editText.getText().toString();
                    if (Control.this.localizedDecimal) text = text.replace(CDadosCarregados.decimalSeparator, ".");
                    if (!text.equals(""))
                    {
                        double val1 = CUtil.StringToDouble(text);
                        if (Control.this.hasMinimum  &&  val1 < Control.this.minimum)
                        {
                            Control.this.cachedText = "";
                            Control.this.editText.setText(Control.this.cachedText);
                            Control.this.applyText();
                        }
                        if (Control.this.hasMaximum  &&  val1 > Control.this.maximum)
                        {
                            Control.this.cachedText = "";
                            Control.this.editText.setText(Control.this.cachedText);
                            Control.this.applyText();
                        }
                        // The maxLength check keeps only the first maxLength characters.
                        if (Control.this.hasMaxLength  &&  text.length() > Control.this.maxLength)
                        {
                            Control.this.cachedText = CUtil.Left(text, Control.this.maxLength);
                            Control.this.editText.setText(Control.this.cachedText);
                            Control.this.applyText();
                        }
                        if (Control.this.mode == 2)
                        {
                            // Extra decimals are cut off. With decimalPlaces 2, "12.3456" has the
                            // dot at 2 and 4 decimals, so finalLength is 7 - 2 = 5, giving "12.34"
                            // with the cursor at 5.
                            if (Control.this.decimalsEnabled  &&  Control.this.decimalPlaces > 0)
                            {
                                int pos = text.indexOf('.');
                                if (pos >= 0)
                                {
                                    int decPlaces = text.length() - pos - 1;
                                    if (decPlaces > Control.this.decimalPlaces)
                                    {
                                        int finalLength = text.length() - (decPlaces - Control.this.decimalPlaces);
                                        text = CUtil.Left(text, finalLength);
                                        if (Control.this.localizedDecimal) text = text.replace(".", CDadosCarregados.decimalSeparator);
                                        Control.this.cachedText = text;
                                        Control.this.editText.setText(Control.this.cachedText);
                                        Control.this.editText.setSelection(finalLength);
                                        Control.this.applyText();
                                    }
                                }
                            }
                            // Any minus sign is removed when negatives are disallowed; this also
                            // sees the text left by the decimal cut.
                            if (!Control.this.allowNegative  &&  text.indexOf('-') >= 0)
                            {
                                Control.this.cachedText = text.replace("-", "");
                                Control.this.editText.setText(Control.this.cachedText);
                                Control.this.applyText();
                            }
                        }
                        else if (Control.this.mode == 3)
                        {
                            // A date that does not fit the display mask is cleared. The check only
                            // runs when a display mask exists and a stored value is present.
                            if (!Control.this.leftMask.equals("")  &&  !Control.this.lastValue.equals("")  &&  !CUtil.isValidDate(text, Control.this.leftMask))
                            {
                                Control.this.cachedText = "";
                                Control.this.editText.setText(Control.this.cachedText);
                                Control.this.applyText();
                            }
                        }
                        else if (Control.this.mode == 4)
                        {
                            if (!Control.this.leftMask.equals("")  &&  !Control.this.lastValue.equals(""))
                            {
                                String text2 = text;
                                // Pad a single leading digit with a zero when it is followed by the mask's separator
                                if (text2.length() > 1  &&  Character.isDigit(text2.charAt(0))  &&  !Character.isDigit(text2.charAt(1))  && text2.charAt(1) == Control.this.leftMask.charAt(2))
                                    text2 = "0" + text2;
                                // With a mask whose third character is ':', typed "9:30" becomes
                                // "09:30" before validation. An invalid result clears the field,
                                // and a valid padded result replaces the shown text.
                                if (!CUtil.isValidTime(text2, Control.this.leftMask))
                                {
                                    Control.this.cachedText = "";
                                    Control.this.editText.setText(Control.this.cachedText);
                                    Control.this.applyText();
                                }
                                else if (!text.equals(text2))
                                {
                                    Control.this.cachedText = text2;
                                    Control.this.editText.setText(Control.this.cachedText);
                                    Control.this.applyText();
                                }
                            }
                        }
                        else if (Control.this.mode == 8)
                        {
                            if (!Control.this.leftMask.equals("")  &&  !Control.this.lastValue.equals("")  &&  !CUtil.isValidDateTime(text, Control.this.leftMask))
                            {
                                Control.this.cachedText = "";
                                Control.this.editText.setText(Control.this.cachedText);
                                Control.this.applyText();
                            }
                        }
                    }
                }
                // X3 runs after all corrections, so its scripts see the corrected value.
                if (!hasFocus  &&  Control.this.focusLostEnabled)
                    new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X3");
            }
        });
    }

    void updatePadding()
    {
        // scale goes back to 1.0 on each call and is lowered only by the standard-border case
        // below.
        this.scale = 1.0;
        if (this.editText != null)
        {
            // The view's own paddings are read once, with -1 meaning not yet read. Later calls
            // therefore start from the originals instead of from capped values.
            if (this.paddingLeft < 0) this.paddingLeft = this.editText.getPaddingLeft();
            if (this.paddingTop < 0) this.paddingTop = this.editText.getPaddingTop();
            if (this.paddingRight < 0) this.paddingRight = this.editText.getPaddingRight();
            if (this.paddingBottom < 0) this.paddingBottom = this.editText.getPaddingBottom();
            this.editText.setIncludeFontPadding(false);
            if (this.borderStyle == BorderStyle.STANDARD)
            {
                // The standard border caps top and bottom padding at 6 pixels.
                this.editText.setPadding(this.paddingLeft, Math.min(6, this.paddingTop), this.paddingRight, Math.min(6, this.paddingBottom));
                // If the inner height, which is the converted height minus both paddings minus 2,
                // is below the converted font size, the font is shrunk. With height 40, paddings 6
                // + 6 and font 30: 40 - 12 - 2 = 26 < 30, so scale = 1 - (12 - 6) / 40 = 0.85.
                if (this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2) - this.editText.getPaddingTop() - this.editText.getPaddingBottom() - 2 < this.owner.convertValue(this.fontSizes[this.owner.layoutIndex]))
                {
                    this.scale = this.editText.getPaddingTop() + this.editText.getPaddingBottom();
                    if (this.scale > 6.0) this.scale = 1.0 - (this.scale - 6.0) / (double)this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2);
                    else this.scale = 1.0;
                }
            }
            else if (this.borderStyle == BorderStyle.CUSTOM)
            {
                IntHolder p1 = new IntHolder(0);
                IntHolder p2 = new IntHolder(0);
                IntHolder p3 = new IntHolder(0);
                IntHolder p4 = new IntHolder(0);
                // layoutCustom fills the four paddings, which are applied in left, top, right,
                // bottom order. Each non-zero value gets 2 extra pixels on the left and 1 on the
                // other sides.
                this.layoutCustom(p1, p2, p3, p4);
                if (p1.value > 0) p1.value = p1.value + 2;
                if (p2.value > 0) p2.value = p2.value + 1;
                if (p3.value > 0) p3.value = p3.value + 1;
                if (p4.value > 0) p4.value = p4.value + 1;
                this.editText.setPadding(p1.value, p2.value, p3.value, p4.value);
            }
            else this.editText.setPadding(0, 0, 0, 0);
            // refresh runs last so the font is sized with the scale just computed.
            this.refresh();
        }
    }

    public void setTextSync(boolean value)
    {
        this.syncMode = value;
        // Snapshots the shown text. In sync mode the TextWatcher restores cachedText after any
        // differing change, so only changes that update cachedText first, such as setValue, last.
        if (this.editText != null) this.cachedText = this.editText.getText().toString();
    }

    public void setMultiline(boolean value)
    {
        // Multi-line input is kept in the capitalize field and takes effect through
        // configureInputType.
        this.capitalize = value;
        this.configureInputType();
    }

    public void setDisplayFormat(String mask)
    {
        // lastValue holds the stored form, so the value can be shown again through the new mask
        // without losing data.
        this.leftMask = mask;
        // Date and time values are shown again through the new display mask.
        if (this.mode == 3  ||  this.mode == 4  ||  this.mode == 8) this.setValue(this.lastValue);
    }

    void refreshInput()
    {
        // Limits changed by a script take effect in the keyboard type and the focus-loss checks.
        this.configureInputType();
        // The focus listener is rebuilt or removed to match the current limits and mode.
        this.attachFocusListener();
    }

    void normalizeDigits()
    {
        // Cuts the current value to decimalPlaces decimals, as the focus-loss check does.
        if (this.mode != 2  ||  !this.decimalsEnabled) return;
        String text = this.getValue();
        int pos = text.indexOf('.');
        // With decimalPlaces 2, "3.14159" becomes "3.14". With decimalPlaces 0, "7.5" is cut at
        // the dot to "7", unlike the focus check, which skips zero places.
        if (pos >= 0  &&  text.length() - pos - 1 > this.decimalPlaces)
            this.setValue(CUtil.Left(text, this.decimalPlaces > 0 ? pos + 1 + this.decimalPlaces : pos));
    }

    void applyText()
    {
        // Without a view the text is empty. The local separator is turned back into a dot before
        // storage.
        String text = this.editText != null ? this.editText.getText().toString() : "";
        if (this.localizedDecimal) text = text.replace(CDadosCarregados.decimalSeparator, ".");
        // Date and time text is parsed with the display mask and formatted with the storage mask,
        // the reverse of setValue, and then kept in lastValue.
        if (this.mode == 3)
        {
            if (!this.leftMask.equals("")) text = CUtil.unformatDate(text, this.leftMask);
            if (!this.rightMask.equals("")) text = CUtil.formatDate(text, this.rightMask);
            this.lastValue = text;
        }
        else if (this.mode == 4)
        {
            if (!this.leftMask.equals("")) text = CUtil.unformatTime(text, this.leftMask);
            if (!this.rightMask.equals("")) text = CUtil.formatTime(text, this.rightMask);
            this.lastValue = text;
        }
        else if (this.mode == 5)
        {
            if (!this.leftMask.equals("")) text = CUtil.unformatDateTime(text, this.leftMask);
            if (!this.rightMask.equals("")) text = CUtil.formatDateTime(text, this.rightMask);
            this.lastValue = text;
        }
        else if (this.mode == 8)
        {
            if (!this.leftMask.equals("")) text = CUtil.unformatDateTime(text, this.leftMask);
            if (!this.rightMask.equals("")) text = CUtil.formatDateTime(text, this.rightMask);
            this.lastValue = text;
        }
        // Modes without a branch, such as text and numeric, write the shown text as it is, with
        // the same variable indexes and flag as setValue.
        if (this.dataRow >= 0  &&  this.dataRow < 1000) CDadosCarregados.setVariable(null, null, this.dataRow, text, true, this.mode != 2, this.owner.tablePrefix);
        if (this.dataCol >= 0  &&  this.dataCol < 100) CDadosCarregados.setVariable(this.owner, null, this.dataCol, text, true, this.mode != 2, this.owner.tablePrefix);
    }

    public void setId(int id)
    {
        this.viewId = id;
        // attachTo calls this only for a view it creates, and passes the same xmlId to addView as
        // the child index.
        this.editText.setId(id);
    }

    @Override
    public void setEventFlags(String events)
    {
        // Every flag is cleared first, so only the listed events stay enabled. The true defaults
        // on the fields apply only until the first call.
        this.tapEnabled = false;
        this.focusEnabled = false;
        this.focusLostEnabled = false;
        this.changeEnabled = false;
        this.doubleTapEnabled = false;
        this.keyEnabled = false;
        this.longPressEnabled = false;
        this.specialEnabled = false;
        // Tokens are compared without regard to case, and unknown tokens are ignored. The events
        // "X1" and "X6" enable tap and change only.
        CMyToken token = new CMyToken(events, CDadosCarregados.tokenSeparator);
        while (token.HasTokens())
        {
            String event = token.GetNextToken();
            if (event.equalsIgnoreCase("X1")) this.tapEnabled = true;
            else if (event.equalsIgnoreCase("X2")) this.focusEnabled = true;
            else if (event.equalsIgnoreCase("X3")) this.focusLostEnabled = true;
            else if (event.equalsIgnoreCase("X6")) this.changeEnabled = true;
            else if (event.equalsIgnoreCase("X7")) this.doubleTapEnabled = true;
            else if (event.equalsIgnoreCase("X15")) this.keyEnabled = true;
            else if (event.equalsIgnoreCase("X18")) this.longPressEnabled = true;
            else if (event.equalsIgnoreCase("S_(6)")) this.specialEnabled = true;
        }
    }

    @Override
    public boolean detach()
    {
        // The value is saved into tag before the view is dropped, so getValue and the next
        // attachTo can still see it.
        this.tag = this.getValue();
        if (this.editText != null)
        {
            this.editText.setOnKeyListener(null);
            // The focus listener is cleared under the same limit, event and mode conditions that
            // attachFocusListener tests.
            if (this.focusEnabled  ||  this.focusLostEnabled  ||  this.hasMinimum  ||  this.hasMaximum  ||
                    this.hasMaxLength  ||  this.decimalsEnabled  ||  this.mode == 3  ||
                    this.mode == 4  ||  this.mode == 8)
                this.editText.setOnFocusChangeListener(null);
            if (this.textWatcher != null)
            {
                // The watcher is removed and forgotten so a later attachTo can install a new one
                // without stacking two.
                this.editText.removeTextChangedListener(this.textWatcher);
                this.textWatcher = null;
            }
            if (this.doubleTapEnabled  ||  this.tapEnabled) this.editText.setOnTouchListener(null);
            if (this.longPressEnabled) this.editText.setOnLongClickListener(null);
        }
        // The method always returns true and leaves the control with no view; setters then only
        // store values until attachTo runs again.
        this.editText = null;
        this.background = null;
        return true;
    }

    @Override
    public String getShownText()
    {
        // The result is whatever the UI action stored before the call returned; otherwise it stays
        // empty. Without a view it returns "" instead of falling back on tag as getValue does.
        StringHolder text2 = new StringHolder("");
        if (this.editText != null)
            CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    text2.value = Control.this.editText.getText().toString();
                }
            });
        if (this.localizedDecimal) text2.value = text2.value.replace(CDadosCarregados.decimalSeparator , ".");
        return text2.value;
    }

    @Override
    public int getItemCount()
    {
        return 0;
    }

    @Override
    public int getHeight()
    {
        // Returns the stored design-unit value for the current layout index, not the view's pixel
        // height.
        return this.rects[this.owner.layoutIndex].getHeight();
    }

    @Override
    public View getView()
    {
        return this.editText;
    }

    @Override
    public String getValue()
    {
        // Date and time modes return the stored form in lastValue. When lastValue is empty they
        // fall through to reading the view or tag.
        if (this.mode == 3  ||  this.mode == 4  ||  this.mode == 8)
        {
            if (!this.lastValue.equals("")) return this.lastValue;
        }
        else if (mode == 5)
        {
            // Mode 5 builds a fresh value from prefixValue and CUtil.generateId() on each call,
            // shows it, and writes it to the bound variables.
            String text = this.prefixValue + CUtil.generateId();
            this.setValue(text);
            if (this.dataRow >= 0  &&  this.dataRow < 1000) CDadosCarregados.setVariable(null, null, this.dataRow, text, true, true, this.owner.tablePrefix);
            if (this.dataCol >= 0  &&  this.dataCol < 100) CDadosCarregados.setVariable(this.owner, null, this.dataCol, text, true, true, this.owner.tablePrefix);
            return text;
        }
        // Without a view, tag holds the value last passed to setValue.
        if (this.editText == null) return this.tag;
        StringHolder text2 = new StringHolder("");
        CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction() {
            @Override
            public void run() {
                text2.value = Control.this.editText.getText().toString();
            }
        });
        if (this.localizedDecimal) text2.value = text2.value.replace(CDadosCarregados.decimalSeparator, ".");
        return text2.value;
    }

    @Override
    public int getWidth()
    {
        return this.rects[this.owner.layoutIndex].getWidth();
    }

    @Override
    public int getX()
    {
        return this.rects[this.owner.layoutIndex].getX();
    }

    @Override
    public int getY()
    {
        return this.rects[this.owner.layoutIndex].getY();
    }

    @Override
    public void reset()
    {
        if (this.editText != null)
        {
            // The layout params are rebuilt from the rect for the current owner.layoutIndex.
            // updatePadding then recomputes the padding and font scale, which depend on the
            // height.
            this.editText.setLayoutParams(new AbsoluteLayout.LayoutParams(this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getWidth(), 1), this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2),
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getX(), 1), this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getY(), 2)));
            this.updatePadding();
        }
    }

    @Override
    public void setBackColor(String text)
    {
        this.backColor = text;
        if (this.editText != null)
        {
            // A colour string that parses to a negative number, such as "-2", makes the background
            // transparent.
            if (CUtil.StringToInt(text) < 0) this.editText.setBackgroundColor(Color.TRANSPARENT);
            else if (this.borderStyle == BorderStyle.STANDARD)
            {
                // With the standard border, a fresh system edit-box drawable is tinted with a
                // MULTIPLY filter, so its border shading stays and takes on the colour. Other
                // styles get a flat colour.
                this.background = this.editText.getResources().getDrawable(android.R.drawable.editbox_background);
                this.background.setColorFilter(CUtil.parseColor(this.backColor, this.owner.tablePrefix), PorterDuff.Mode.MULTIPLY);
                this.editText.setBackgroundDrawable(this.background);
            }
            else this.editText.setBackgroundColor(CUtil.parseColor(backColor, this.owner.tablePrefix));
        }
    }

    @Override
    public void setBorderStyle(BorderStyle value)
    {
        this.borderStyle = value;
        // The background is chosen by border style, so it is rebuilt first. updatePadding then
        // sizes padding and font for the new style.
        this.setBackColor(this.backColor);
        this.updatePadding();
    }

    @Override
    public void setText(String text)
    {
        // Only shownText and the view change here. After attachTo, the TextWatcher then runs
        // applyText, unless sync mode reverts the text because cachedText differs.
        this.shownText = text;
        if (this.editText != null)
        {
            final String text2 = text;
            CUtil.runOnUiThread(true, this.owner.uiHandler, new UiAction() {
                @Override
                public void run() {
                    String txt = text2;
                    if (Control.this.localizedDecimal) txt = txt.replace(".", CDadosCarregados.decimalSeparator);
                    Control.this.editText.setText(txt);
                }
            });
        }
    }

    @Override
    public void setEditable(boolean value)
    {
        this.enabled = value;
        if (this.editText != null)
        {
            // Focusable, focusable in touch mode and enabled are changed together. A disabled
            // field uses the disabled colour set up in setForeColor.
            this.editText.setFocusable(this.enabled);
            this.editText.setFocusableInTouchMode(this.enabled);
            this.editText.setEnabled(this.enabled);
            this.container.linkFocusOrder();
        }
    }

    @Override
    public void requestFocus()
    {
        if (this.editText != null) this.editText.requestFocus();
	}

    @Override
    public boolean attachTo(AbsoluteLayout container, int xmlId, Context context, View dummyView)
    {
        final Context ctx = context;
        // A control that is already attached is detached first, so its listeners are not left on
        // the old view.
        if (this.editText != null) this.detach();
        // Without dummyView a new DialogEditText with the system edit-box background is created.
        // Otherwise the given view is adopted and keeps its own background.
        if (dummyView == null)
        {
            this.editText = new DialogEditText(this.owner, context);
            this.background = this.editText.getResources().getDrawable(android.R.drawable.editbox_background);
            this.editText.setBackgroundDrawable(this.background);
        }
        else
        {
            this.editText = (DialogEditText)dummyView;
            this.background = this.editText.getBackground();
        }
        // onInit runs before any stored setting reaches the view.
        this.onInit();
        // The input type is set before setValue so that localizedDecimal is already known when the
        // value is formatted for display.
        this.configureInputType();
        this.setVisible(this.visible);
        this.setForeColor(this.foreColor);
        this.setBackColor(this.backColor);
        this.setOpacity(this.opacity);
        this.setAlignment(this.anchorPosition);
        this.setEditable(this.enabled);
        this.setTextSync(this.syncMode);
        this.refresh();
        // setBorderStyle reapplies the background and padding after refresh, and calls refresh
        // again with the new scale.
        this.setBorderStyle(this.borderStyle);
        // The length filter stops typing beyond maxLength; the focus-loss check also cuts text
        // that got longer in other ways.
        if (this.hasMaxLength) this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        this.applyHintText(this.hintText);
        // The value is shown before the TextWatcher is added, so the initial text neither runs
        // applyText nor fires X6.
        this.setValue(this.tag);
        if (dummyView == null)
        {
            this.setId(xmlId);
            AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getWidth(), 1), this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2),
                    this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getX(), 1), this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getY(), 2));
            // A new view is added with params built from the current rect; an adopted view keeps
            // its params object with updated fields.
            container.addView(this.getView(), xmlId, layout);
        }
        else
        {
            AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.editText.getLayoutParams();
            layout.x = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getX(), 1);
            layout.y = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getY(), 2);
            layout.width = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getWidth(), 1);
            layout.height = this.owner.convertCoordinates(this.rects[this.owner.layoutIndex].getHeight(), 2);
            this.editText.setLayoutParams(layout);
        }
        // Padding is computed again now that the view has its final height.
        this.updatePadding();
        this.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int rawKeyCode, KeyEvent event) {
                // The last key event is stored on the owner before the mode check, so it is kept
                // even when no script runs.
                Control.this.owner.lastKeyEvent = event;
                // The key event mode selects whether scripts fire on key down (1), key up (2) or both (3)
                boolean keyDown = event.getAction() == KeyEvent.ACTION_DOWN && (CDadosCarregados.keyEventMode == 1 || CDadosCarregados.keyEventMode == 3);
                boolean keyUp =  event.getAction() == KeyEvent.ACTION_UP && (CDadosCarregados.keyEventMode == 2 || CDadosCarregados.keyEventMode == 3);
                // With keyEventMode 3 the scripts run on both the down and the up action of one
                // press.
                if (!keyDown && !keyUp) return false;
                int keyCode = KeyCodes.fromKeyCode(rawKeyCode);
                if (Control.this.checkKeyScripts(keyCode)) Control.this.owner.processKey(keyCode);
                // Returning false lets the EditText handle every key normally, whatever the
                // scripts did.
                return false;
            }
        });
        this.attachFocusListener();
        this.textWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // The null check stops work after detach has dropped the view.
                if (Control.this.editText == null) return;
                // In sync mode any text that differs from cachedText is replaced by it, after
                // cutting cachedText to maxLength. That setText calls this watcher again, which
                // finds the texts equal and goes on to normal processing.
                if (Control.this.syncMode  &&  !Control.this.editText.getText().toString().equals(Control.this.cachedText))
                {
                    if (Control.this.hasMaxLength  &&  Control.this.cachedText.length() > Control.this.maxLength)
                        Control.this.cachedText = CUtil.Left(Control.this.cachedText, Control.this.maxLength);
                    Control.this.editText.setText(Control.this.cachedText);
                    return;
                }
                String text = s.toString();
                if (Control.this.localizedDecimal) text = text.replace(CDadosCarregados.decimalSeparator, ".");
                // Extra decimals are cut while typing, with the same arithmetic as the focus-loss
                // check. The setText call runs this watcher again with the shorter text.
                if (Control.this.decimalsEnabled  &&  Control.this.decimalPlaces > 0)
                {
                    int pos = text.indexOf('.');
                    if (pos >= 0)
                    {
                        int decPlaces = text.length() - pos - 1;
                        if (decPlaces > Control.this.decimalPlaces)
                        {
                            int finalLength = text.length() - (decPlaces - Control.this.decimalPlaces);
                            text = CUtil.Left(text, finalLength);
                            if (Control.this.localizedDecimal) text = text.replace(".", CDadosCarregados.decimalSeparator);
                            Control.this.cachedText = text;
                            Control.this.editText.setText(Control.this.cachedText);
                            Control.this.editText.setSelection(finalLength);
                        }
                    }
                }
                // applyText updates the variables before X6 runs. X6 fires only when the text
                // differs from the one seen at the last X6, so repeated callbacks with the same
                // text do not fire it twice.
                Control.this.applyText();
                if (Control.this.changeEnabled  &&  !Control.this.lastChangeText.equals(text))
                {
                    Control.this.lastChangeText = text;
                    new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X6");
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };
        this.editText.addTextChangedListener(this.textWatcher);
        if (this.doubleTapEnabled  ||  this.tapEnabled)
        {
            // The detector is built only when tap or double-tap is enabled, and detach removes the
            // touch listener under the same condition.
            final GestureDetector gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    // The single tap is confirmed by GestureDetector only when no second tap
                    // follows, so a double tap does not also fire X1.
                    if (Control.this.tapEnabled)
                    {
                        // stopRequested suppresses scripts while the owner is stopping, but the
                        // tap is still consumed.
                        if (!Control.this.owner.stopRequested)
                            new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X1");
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (Control.this.tapEnabled  &&  !Control.this.owner.stopRequested)
                    {
                        // A fling that moves less than 30 pixels on both axes counts as a tap and
                        // runs X1. Returning false leaves the fling unconsumed.
                        float changeX = Math.abs(e1.getX() - e2.getX());
                        float changeY = Math.abs(e1.getY() - e2.getY());
                        // A very short fling is treated as a tap
                        if (changeX < 30f && changeY < 30f)
                            new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X1");
                        return false;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e)
                {
                    if (Control.this.doubleTapEnabled)
                    {
                        if (!Control.this.owner.stopRequested)
                            new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X7");
                        return true;
                    }
                    return false;
                }
            });
            this.editText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // onTouch returns the detector's result, so an event the detector reports as
                    // handled is consumed here.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        if (this.longPressEnabled)
        {
            this.editText.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // The long press selects the parent item's record before X18 runs. Returning
                    // true consumes the long click even while the owner is stopping.
                    if (!Control.this.owner.stopRequested)
                    {
                        if (Control.this.container.parentItem != null)
                            Control.this.container.parentItem.selectRecordOf(Control.this.container, false);
                        new ActionDialog(new Handler(), Control.this.owner).runEvent(Control.this.owner.formId, Control.this.ordinal, "X18");
                    }
                    return true;
                }
            });
        }
        return true;
    }

    /**
     * Empty hook that attachTo calls after the view is assigned and before any stored setting is
     * applied to it.
     */
    @SuppressLint("NewApi")
    public void onInit()
    {
    }

    /**
     * "-2" means no hint colour override, so applyHintText leaves the view's hint colour alone.
     */
    String hintColor = "-2";
    /**
     * Disabled text colour used by setForeColor; "-2" means keep the view's existing disabled
     * colour.
     */
    String textColor = "-2";
    boolean syncMode = false;
    String hintText = "";
    /**
     * Starts as null; attachTo fills it through setTextSync and setValue before the TextWatcher
     * compares it.
     */
    String cachedText;
    boolean allowNegative = false;
    String defaultText = "";
    boolean decimalsEnabled = false;
    /**
     * Number of decimals allowed in mode 2. With decimalsEnabled set, 0 removes the decimal key
     * instead of cutting typed text.
     */
    int decimalPlaces = 0 ;
    /**
     * Numeric bounds checked on focus loss; text outside them is cleared, not clamped.
     */
    boolean hasMinimum = false ;
    double minimum = 0 ;
    boolean hasMaximum = false ;
    double maximum = 0 ;
    boolean hasMaxLength = false ;
    /**
     * Maximum text length, enforced by an input filter from attachTo and again on focus loss and
     * in sync mode.
     */
    int maxLength = 0 ;
    /**
     * Despite its name, this is the multi-line flag that setMultiline sets for text mode 1.
     */
    boolean capitalize = false ;
    /**
     * True when the view shows the local decimal separator; values are stored with a dot.
     */
    boolean localizedDecimal = false ;
    /**
     * Text that last fired X6, compared in the TextWatcher so that the same text does not fire it
     * again.
     */
    String lastChangeText = "";
    /**
     * leftMask is the display mask and rightMask the storage mask for date and time modes; an
     * empty mask skips that conversion step.
     */
    String leftMask = "" ;
    String rightMask = "" ;
    String prefixValue = "" ;
    /**
     * Stored form of a date or time value, which getValue returns in those modes.
     */
    String lastValue = "" ;
    /**
     * Event flags start true, so every event is live until setEventFlags lists the wanted ones.
     */
    boolean tapEnabled = true ;
    boolean focusEnabled = true ;
    boolean focusLostEnabled = true ;
    boolean changeEnabled = true ;
    boolean doubleTapEnabled = true ;
    boolean keyEnabled = true ;
    boolean longPressEnabled = true ;
    boolean specialEnabled = true;
    /**
     * Font size factor from updatePadding, between 0 and 1, applied in refresh.
     */
    double scale = 1.0;
    /**
     * View paddings read once by updatePadding; -1 means not yet read.
     */
    int paddingLeft = -1, paddingTop = -1, paddingRight = -1, paddingBottom = -1 ;
    /**
     * When set, applyCachedValue fills date and time modes with the current date or time.
     */
    boolean needsCombine = false ;
    TextWatcher textWatcher = null ;
    public DialogEditText editText = null;
    Drawable background = null;
    /**
     * -1 means the key actions are not loaded, 0 means none exist; otherwise it is the length of
     * the three arrays below.
     */
    int actionCount = -1;
    ScriptCommand[] actions;
    /**
     * Parallel to actions, holding the ACTACT and ACTEVN codes of each row.
     */
    int[] actionCodes, eventCodes;
}
