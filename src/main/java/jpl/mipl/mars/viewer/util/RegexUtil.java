package jpl.mipl.mars.viewer.util;

import java.util.regex.Pattern;

/**
 * Wildcard expressions, as typed in the EDR list filter: '*' stands for any
 * run of characters, '?' for one character, everything else for itself.
 * Matching ignores case.
 */
public class RegexUtil {

	private RegexUtil() {}

	/**
	 * @return the regular expression that the wildcard expression stands for
	 */
	private static String wildcardToRegex(String wildcardExpr)
	{
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (int i = 0; i < wildcardExpr.length(); i++)
		{
			char c = wildcardExpr.charAt(i);
			if (c == '*' || c == '?')
			{
				if (literal.length() > 0)
				{
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			}
			else
			{
				literal.append(c);
			}
		}
		if (literal.length() > 0)
			regex.append(Pattern.quote(literal.toString()));
		return regex.toString();
	}

	/**
	 * @return true when the whole of name matches the wildcard expression
	 */
	public static boolean satifiesWildcardExpression(String name, String wildcardExpr)
	{
		if (name == null || wildcardExpr == null)
			return false;
		Pattern pattern = Pattern.compile(wildcardToRegex(wildcardExpr), Pattern.CASE_INSENSITIVE);
		return pattern.matcher(name).matches();
	}
}
