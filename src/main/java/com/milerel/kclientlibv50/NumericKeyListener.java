package com.milerel.kclientlibv50;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Key listener of a numeric field that shows numbers with a local decimal separator (such as
 * ","): it accepts digits, a leading sign when signed, and one decimal separator when decimal.
 * The separator is not on the number keypad, so the phone keypad is asked for.
 */
public class NumericKeyListener extends NumberKeyListener
{
	final boolean decimal;
	final String separator;
	final char minus;
	final char[] accepted;

	public NumericKeyListener(Locale locale, boolean signed, boolean decimal, String separator)
	{
		this.decimal = decimal;
		this.separator = separator;
		this.minus = DecimalFormatSymbols.getInstance(locale).getMinusSign();
		String chars = "0123456789";
		if (signed)
			chars += "-" + minus;
		if (decimal)
			chars += separator;
		accepted = chars.toCharArray();
	}

	@Override
	protected char[] getAcceptedChars()
	{
		return accepted;
	}

	@Override
	public int getInputType()
	{
		return InputType.TYPE_CLASS_PHONE;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// super.filter drops characters outside accepted. A null result means it kept them all, so
		// the original source is filtered on.
		CharSequence out = super.filter(source, start, end, dest, dstart, dend);
		if (out != null)
		{
			source = out;
			start = 0;
			end = out.length();
		}
		// The text as it would be after the change, without the replaced part.
		String before = dest.subSequence(0, dstart).toString();
		String after = dest.subSequence(dend, dest.length()).toString();
		// Whether the unreplaced text already holds a separator. For example, with "12,5" and the
		// cursor at the end, another "," is dropped.
		boolean hasSeparator = decimal && (before + after).contains(separator);
		SpannableStringBuilder kept = new SpannableStringBuilder();
		for (int i = start; i < end; i++)
		{
			char c = source.charAt(i);
			if (c == '-' || c == minus)
			{
				// a sign only in front, once
				if (before.length() + kept.length() > 0 || after.startsWith("-") || after.startsWith(String.valueOf(minus)))
					continue;
			}
			else if (decimal && separator.indexOf(c) >= 0)
			{
				if (hasSeparator)
					continue;
				hasSeparator = true;
			}
			kept.append(c);
		}
		// null tells the editor to keep source as typed; it is returned only when neither filter
		// removed anything.
		if (out == null && kept.length() == end - start)
			return null;
		return kept;
	}
}
