package com.milerel.kclientlibv50;

/**
 * Splits a text into the tokens between separators, left to right: "X1;X6" gives "X1" and
 * "X6", "a;;b" gives "a", "" and "b". A separator at the very end starts no further token, and an
 * empty text has none.
 */
public class CMyToken
{
	String text;
	String separator;
	int position = 0;

	public CMyToken(String text, String separator)
	{
		this.text = text;
		this.separator = separator;
	}

	public boolean HasTokens()
	{
		// A trailing separator leaves position at the end, so "a;" gives "a" and then no more
		// tokens.
		return position < text.length();
	}

	// the next token, "" when there is none left
	public String GetNextToken()
	{
		if (!HasTokens())
			return "";
		int end = text.indexOf(separator, position);
		String token;
		if (end < 0)
		{
			token = text.substring(position);
			position = text.length();
		}
		else
		{
			token = text.substring(position, end);
			// Skips the whole separator, so separators longer than one character work.
			position = end + separator.length();
		}
		return token;
	}
}
