/*
 * Wraps an EdrGroup with its matching expression and the character positions where that expression
 * differs, and renders the expression as HTML with those positions coloured. The HTML is built on
 * first request and then cached. Ordering and equality compare only the expression text. The two
 * colour names are static, so they are shared by every entry.
 */
package jpl.mipl.mars.viewer.util;

import java.util.Iterator;

import jpl.mipl.mars.viewer.api.EdrGroup;

public class EdrListEntry implements Comparable {
  protected EdrGroup _edrGroup;
  /**
   * Holds character indices into _expression that are drawn in the highlight colour.
   */
  protected int[] _differenceArray;
  protected String _expression;
  /**
   * Stays null until the first getHtmlExpression call, which caches the HTML here.
   */
  protected String _formattedExpr = null;
  protected static final String DEFAULT_COLOR_NAME = "BLACK";
  protected static final String DEFAULT_HL_COLOR_NAME = "#c82536";
  protected static String __colorName = DEFAULT_COLOR_NAME;
  protected static String __hlColorName = DEFAULT_HL_COLOR_NAME;
  // constructor
  public EdrListEntry(EdrGroup edrGroup, String expression, int[] diffArray) {
    _edrGroup = edrGroup;
    _expression = expression;
    _differenceArray = diffArray;
  }
  
  public Iterator getResultIterator() {
  	return _edrGroup.iterator();
  }
  
  public int getResultSize() {
  	return _edrGroup.getSize();
  }
  
  public String getExpression() {
    return _expression;
  }
  public String getHtmlExpression() {
    if (_formattedExpr == null) {
      _formattedExpr = formatExpression();
    }
    return _formattedExpr;
  }
  protected String formatExpression() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<HTML>");
    // build array of difference array information to quickly determine
    //   character position highlight
    boolean[] diff = new boolean[_expression.length()];
    for (int i = 0; i < _differenceArray.length; i++) {
      // guard from indices that could have come from regular expressions
      if (_differenceArray[i] < diff.length) {
        diff[_differenceArray[i]] = true;
      }
    }
    // setup logic to iterate over substrings that are either all 'highlighted'
    //   or all normal
    boolean highlightMode = diff.length > 0 && diff[0];
    int p = 0, q = 1;
    while (p < diff.length) {
      // empty loop body - goal is to find span of equal values
      for (;q < diff.length && diff[p] == diff[q];q++);
      String subStr = _expression.substring(p, q);
      if (highlightMode) {
        buffer.append(wrapHighlightText(subStr));
      } else {
        buffer.append(wrapNormalText(subStr));
      }
      p = q;
      // q starts one past the new p, because diff[p] trivially matches itself.
      q++;
      highlightMode = ! highlightMode;
    }
    buffer.append("</HTML>");
    return buffer.toString();
  }
  protected String wrapHighlightText(String text) {
    return "<FONT COLOR=" + __hlColorName + ">" + text + "</FONT>";
  }
  protected String wrapNormalText(String text) {
    return "<FONT COLOR=" + __colorName + ">" + text + "</FONT>";
  }
  public EdrGroup getEdrGroup() {
    return _edrGroup;
  }
	/**
	 * Anything that is not an EdrListEntry compares as equal (0).
	 */
	public int compareTo(Object o) {
		int rVal = 0;
		if (o instanceof EdrListEntry) {
      EdrListEntry other = (EdrListEntry) o;
      rVal = _expression.compareTo(other.getExpression());
		}
		return rVal;
	}
	/**
	 * Two entries are equal when their expressions match, even if they wrap different groups.
	 */
	public boolean equals(Object obj) {
		if (! (obj instanceof EdrListEntry)) {
			return false;
		}		
		EdrListEntry other = (EdrListEntry)obj;
    if (this.compareTo(other) == 0) {
      return true;
    }
    return false;
	}
  public String toString() {
  	return _expression;
  }
}
