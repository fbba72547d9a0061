package jpl.mipl.mars.viewer.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Wildcards of the EDR list filter: * any run, ? one character, the rest literal, case ignored. */
public class RegexUtilTest {

	static final String NAME = "NLB_414937000EDR_F0151392NCAM00270M1.IMG";

	@Test
	public void wildcardMatchesTheWholeName() {
		// The whole name must match, with case ignored, as "n?b_*.img" shows.
		assertTrue(RegexUtil.satifiesWildcardExpression(NAME, "NLB*EDR*"));
		assertTrue(RegexUtil.satifiesWildcardExpression(NAME, "n?b_*.img"));
		assertTrue(RegexUtil.satifiesWildcardExpression(NAME, "*"));
		assertFalse(RegexUtil.satifiesWildcardExpression(NAME, "NLB"));           // a prefix only
		assertFalse(RegexUtil.satifiesWildcardExpression(NAME, "NRB*"));
		assertFalse(RegexUtil.satifiesWildcardExpression("NLB_1.IMG", "NLB_1?IMG?")); // ? is one character
		assertTrue(RegexUtil.satifiesWildcardExpression("A+B(1).IMG", "A+B(1).*"));   // regex characters are literal
		// A dot is literal, not any character, so it does not match the x.
		assertFalse(RegexUtil.satifiesWildcardExpression("AxIMG", "A.IMG"));
	}
}
