package com.milerel.kclientlibv50;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a designer value (a path, a colour, a caption) that may name global variables: each
 * GVAR(n) in it is replaced by global variable n (0..999) of the project with the given table
 * prefix, so "GVAR(3)" alone gives that variable's value and "/img/GVAR(3).png" a path built
 * from it. Any other text is kept as it is.
 */
public class PathUtil
{
	static final Pattern GLOBAL = Pattern.compile("\\bGVAR\\(\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);

	public static String resolve(String value, String prefix)
	{
		Matcher m = GLOBAL.matcher(value);
		// Without a GVAR reference no variables are loaded, and the value comes back unchanged.
		if (!m.find())
			return value;
		VariableList values = new VariableList(null);
		// The project variables are loaded once per call, and only when at least one reference
		// exists.
		CDadosCarregados.loadProjectVariables(prefix, values, new StringVariableList(null));
		StringBuffer result = new StringBuffer();
		do
		{
			int n = CUtil.StringToInt(m.group(1));
			// a number past the variables is left as written
			String v = n < values.value.length ? values.value[n] : m.group();
			// quoteReplacement makes a '$' or '\' in a variable value literal instead of a group
			// reference.
			m.appendReplacement(result, Matcher.quoteReplacement(v));
		} while (m.find());
		m.appendTail(result);
		return result.toString();
	}
}
