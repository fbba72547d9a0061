/*
 * Accepts a file only when its bare name, not its path, fully matches a regex.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternFileFilter implements FileFilter {

	Pattern pattern;
	
	public PatternFileFilter(Pattern pattern) {
		this.pattern = pattern;
	}
	
	@Override
	public boolean accept(File file) {
		boolean isAccepted = false;
		String filename = file.getName();
		Matcher matcher = this.pattern.matcher(filename);
		
		// matches() requires the whole name to match, so pattern "a.*" accepts "abc" but not
		// "xabc".
		if ( matcher.matches() ) {
			isAccepted = true;
		}
		
		return isAccepted;
	}

}
