/*
 * Tests the MSL ODS finder on a temporary root. Most checks only parse product names: their type,
 * eye, clock count and instrument, how names group and how they sort. The sol tests cover
 * formatting and the range check. Only queryEdrs reads the disk, and the last test lays out a real
 * sol folder tree for it. Each test builds its own finder on a fresh folder, so the tests share no
 * state.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.finder.FileFinderException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The MSL naming rules the finder lists, groups and orders products by, and its sol folders. */
public class MslOdsImageFileFinderTest {

	/**
	 * JUnit makes and deletes this folder for each test, so no finder root sees files left by
	 * another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Left and right eye versions of one full-frame EDR. They differ only in the second letter, L
	 * versus R, which the asserts below expect to map to eye 1 and eye 2.
	 */
	static final String L = "NLB_414937000EDR_F0151392NCAM00270M1.IMG", R = "NRB_414937000EDR_F0151392NCAM00270M1.IMG";

	@Test
	public void namesTellTypeEyeSclkAndGroup() throws Exception {
		MslOdsImageFileFinder finder = new MslOdsImageFileFinder(tmp.getRoot().getPath());
		// A full path with a matching name passes. The next two lines show that a .TXT extension
		// or an eight-digit clock field fails the check.
		assertTrue(finder.isProductNameFormatted("/x/00005/opgs/edr/ncam/" + L));
		assertFalse(finder.isProductNameFormatted("NLB_414937000EDR_F0151392NCAM00270M1.TXT"));
		assertFalse(finder.isProductNameFormatted("NLB_41493700EDR_F0151392NCAM00270M1.IMG"));
		// The type is the three letters after the nine-digit clock field: EDR here, RNG in the
		// next line. Of the two, only EDR counts as a source type.
		assertEquals("EDR", finder.extractImageType(L, (short) 0));
		assertEquals("RNG", finder.extractImageType("NLB_414937000RNG_F0151392NCAM00270M1.IMG", (short) 0));
		assertEquals("414937000", finder.extractSclk(L));
		assertEquals("ncam", finder.extractInstrumentCategory(L));
		assertEquals(1, finder.extractEyeType(L, (short) 0));
		assertEquals(2, finder.extractEyeType(R, (short) 0));
		assertTrue(finder.isTypeSource("EDR"));
		assertFalse(finder.isTypeSource("RNG"));

		// left and right of one observation share a group; another sclk is another group
		assertEquals("414937000_0151392NCAM00270_ncam", finder.getGroupId(L));
		// The id asserted above is built from the clock 414937000, the part after the F frame
		// letter up to the version (0151392NCAM00270) and the instrument ncam. The eye letter is
		// not in it, so R gives the same id.
		assertEquals(finder.getGroupId(L), finder.getGroupId(R));
		assertNotEquals(finder.getGroupId(L), finder.getGroupId("NLB_415000000EDR_F0151392NCAM00270M1.IMG"));

		// order: full before thumbnail, left before right, source before derived
		List<String> list = new ArrayList<String>(Arrays.asList("NLB_414937000RNG_F0151392NCAM00270M1.IMG", R,
				"NLB_414937000EDR_T0151392NCAM00270M1.IMG", L));
		// Expected order: L, then the RNG of the left eye, then R, then the T thumbnail last. So
		// frame is compared before eye, and eye before source versus derived.
		Collections.sort(list, finder.getImageComparator());
		assertEquals(Arrays.asList(L, "NLB_414937000RNG_F0151392NCAM00270M1.IMG", R,
				"NLB_414937000EDR_T0151392NCAM00270M1.IMG"), list);
	}

	@Test
	public void solsAreFiveDigitFoldersWithinTheRange() throws Exception {
		MslOdsImageFileFinder finder = new MslOdsImageFileFinder(tmp.getRoot().getPath());
		// Sols are padded to five digits. -1 gives UNK and Integer.MIN_VALUE gives N/A.
		assertEquals("00005", finder.formatSol(5));
		assertEquals("01234", finder.formatSol(1234));
		assertEquals("UNK", finder.formatSol(-1));
		assertEquals("N/A", finder.formatSol(Integer.MIN_VALUE));
		EdrQuery query = new EdrQuery();
		// 100000 needs six digits, beyond the five-digit sol folders, and queryEdrs refuses it
		// with errno -3027.
		query.setSol(100000);
		try {
			finder.queryEdrs(query);
			fail("sol beyond the range");
		} catch (FileFinderException ffEx) {
			assertEquals(-3027, ffEx.getErrno());
		}
		query.setSol(7);                   // no folder for the sol: nothing, no error
		assertEquals(0, finder.queryEdrs(query).getSize());
	}

	@Test
	public void listsTheEdrsOfARootWithAPlusInItsName() throws Exception {
		// A root whose folder name holds a plus sign must still be listed.
		File root = tmp.newFolder("ods+copy");
		// The sol layout the finder reads: the five-digit sol, then opgs/edr, then the instrument,
		// which is ncam for this name.
		File edrDir = new File(root, "00005/opgs/edr/ncam");
		edrDir.mkdirs();
		Files.write(new File(edrDir, L).toPath(), new byte[] {1});
		MslOdsImageFileFinder finder = new MslOdsImageFileFinder(root.getPath());
		EdrQuery query = new EdrQuery();
		query.setSol(5);
		assertEquals(1, finder.queryEdrs(query).getSize());
	}
}
