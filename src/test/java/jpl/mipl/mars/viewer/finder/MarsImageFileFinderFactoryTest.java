/*
 * Exercises MarsImageFileFinderFactory.createInstance with several finder type names, each rooted
 * at a directory tree built in a JUnit temporary folder. Each test writes one-byte files with
 * touch, creates a finder, and checks what it returns: a sol's EDRs and how EdrGroupGenerator
 * groups them, the RDRs found for a group, thumbnails, and null for an unknown type or a root that
 * does not exist. The names helper reduces whatever an iterator yields to bare file names, so
 * results compare without the temporary root path and in iteration order.
 */
package jpl.mipl.mars.viewer.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.mission.merpdsmosaic.MerPdsMosaicLocalImageFileFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A finder made by type and root lists a sol's EDRs, grouped and ordered as MarsImageViewPanel
 * shows them, and the RDRs of a group; an unknown type gives no finder.
 */
public class MarsImageFileFinderFactoryTest {

	/**
	 * A fresh directory is created before each test and deleted after it, so the trees built by
	 * different tests never mix.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * L and R differ only in their second letter, so they share an id and form one group; L2 has a
	 * different id and a different image number, so it forms a group of its own.
	 */
	static final String L = "NLB_414937000EDR_F0151392NCAM00270M1.IMG", R = "NRB_414937000EDR_F0151392NCAM00270M1.IMG",
			L2 = "NLB_415000000EDR_F0151400NCAM00271M1.IMG";

	/**
	 * Creates dir and any missing parents, then writes each name as a file holding one byte;
	 * writing a name again overwrites it.
	 */
	static void touch(File dir, String... names) throws Exception {
		dir.mkdirs();
		for (String name : names)
			Files.write(new File(dir, name).toPath(), new byte[] {1});
	}

	/**
	 * Drains the iterator, keeps only the last path component of each element's toString, and
	 * preserves the iteration order, so the assertions also check ordering.
	 */
	static List<String> names(Iterator<?> it) {
		List<String> names = new ArrayList<String>();
		while (it.hasNext())
			names.add(new File(it.next().toString()).getName());
		return names;
	}

	@Test
	public void mslOdsFinderGroupsASolsEdrsAndFindsTheirRdrs() throws Exception {
		File root = tmp.getRoot();
		// R is written before L, so the left-first order asserted below does not simply echo the
		// order given here.
		touch(new File(root, "00005/opgs/edr/ncam"), R, L, L2);
		// Two RDRs belong to L's id and one belongs to L2's id; only the first two should come
		// back for the pair.
		touch(new File(root, "00005/opgs/rdr/ncam"), "NLB_414937000RNG_F0151392NCAM00270M1.IMG",
				"NLB_414937000XYZ_F0151392NCAM00270M1.IMG", "NLB_415000000XYZ_F0151400NCAM00271M1.IMG");
		// This product belongs to sol 6 and must be left out of the sol 5 query; the count of 3
		// below depends on that.
		touch(new File(root, "00006/opgs/edr/ncam"), "NLB_415100000EDR_F0151500NCAM00272M1.IMG");

		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_ODS", root.getAbsolutePath());
		assertEquals("MSL_ODS", finder.getType());

		// the query MarsImageViewPanel makes for sol 5
		EdrQuery query = new EdrQuery();
		query.setSol(5);
		// The sol parameter takes the finder's own formatting of the number rather than a plain
		// integer.
		query.setParameter("sol", finder.formatSol(5));
		query.setParameter("filterVersions", Boolean.FALSE);
		EdrResult edrs = finder.queryEdrs(query);
		// The 3 results are R, L and L2; the sol 6 file is excluded.
		assertEquals(3, edrs.getSize());

		EdrGroupGenerator generator = new EdrGroupGenerator(edrs);
		generator.setGroupByIdEnabled(true);
		EdrGroup[] groups = generator.getGroups();
		assertEquals(2, groups.length);
		// Nothing here fixes the order of the groups, so the pair is picked by its size rather
		// than by its index.
		EdrGroup pair = groups[0].getSize() == 2 ? groups[0] : groups[1];
		assertEquals(Arrays.asList(L, R), names(pair.iterator()));          // left eye first
		// The expected id is built from pieces of L's name, with the camera directory name
		// appended after an underscore.
		assertEquals("414937000_0151392NCAM00270_ncam", finder.getGroupId(pair.iterator().next().toString()));

		RdrQuery rdrQuery = new RdrQuery(pair);
		rdrQuery.setSol(5);
		// The raw result of queryRdrs goes through the finder's result wrapper with a property
		// manager, which keys it by the labels L-Full and R-Full.
		RdrResult rdrs = finder.getResultWrapper().wrapResult(finder.queryRdrs(rdrQuery), new PropertyManagerImpl());
		assertEquals(Arrays.asList("L-Full", "R-Full"), rdrs.getKeyList());
		// Under L-Full the EDR itself comes first, then XYZ before RNG, which is not the order
		// they were written in; L2's XYZ is absent because it belongs to the other group.
		assertEquals(Arrays.asList(L, "NLB_414937000XYZ_F0151392NCAM00270M1.IMG", "NLB_414937000RNG_F0151392NCAM00270M1.IMG"),
				names(rdrs.getRdrsFor("L-Full").iterator()));
		// Only the EDR appears under R-Full, because no right-eye RDRs were written.
		assertEquals(Arrays.asList(R), names(rdrs.getRdrsFor("R-Full").iterator()));
	}

	@Test
	public void m20FlatFinderFindsTheThumbnailOfAnEdr() throws Exception {
		File root = tmp.getRoot();
		// The two names differ in a single letter after EDR_; the finder is expected to return the
		// T name as the thumbnail of the N name.
		touch(root, "ZLF_0010_0667022370_562EDR_N0010052AUT_04096_0340LMJ01.IMG",
				"ZLF_0010_0667022370_562EDR_T0010052AUT_04096_0340LMJ01.IMG");
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("M20_FLAT", root.getAbsolutePath());
		// The list argument is null here, so the thumbnail has to be found among the files in the
		// root; the result is compared as an absolute path.
		assertEquals(new File(root, "ZLF_0010_0667022370_562EDR_T0010052AUT_04096_0340LMJ01.IMG").getAbsolutePath(),
				finder.getEdrThumbnail(new File(root, "ZLF_0010_0667022370_562EDR_N0010052AUT_04096_0340LMJ01.IMG").getPath(), null));
	}

	@Test
	public void m20OcsFindersFindTheThumbnailOfAnImageNotOnThisMachine() throws Exception {
		String edr = "http://example.org/ids/edr/ncam/ZLF_0010_0667022370_562EDR_N0010052AUT_04096_0340LMJ01.IMG",
				thumb = "http://example.org/ids/edr/ncam/ZLF_0010_0667022370_562EDR_T0010052AUT_04096_0340LMJ01.IMG";
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("M20_OCS_LOCAL", tmp.getRoot().getAbsolutePath());
		// The candidate list holds both URLs, and the thumbnail URL is returned exactly as it
		// appears there, with no local file involved.
		assertEquals(thumb, finder.getEdrThumbnail(edr, Arrays.asList(edr, thumb)));

		String mosaic = "http://example.org/ids/rdr/mosaic/NLF____0100_RAS_0010002_CYP_L_ABCDEFGJ01.IMG";
		finder = MarsImageFileFinderFactory.createInstance("M20_MOSAIC_OCS_LOCAL", tmp.getRoot().getAbsolutePath());
		// The list holds no thumbnail for the mosaic, so the mosaic finder returns null instead of
		// a guess.
		assertNull(finder.getEdrThumbnail(mosaic, Arrays.asList(mosaic)));
	}

	@Test
	public void merPdsMosaicFinderFindsTheRdrsBesideAnEdr() throws Exception {
		File site = new File(tmp.getRoot(), "site00001");
		// Both products sit in the same site directory; only the RAD product is expected back, and
		// the EDR itself is not.
		touch(site, "1NN001ILF00CYL00P1500l000M1.IMG", "1NN001RAD00CYL00P1500l000M1.IMG");
		// The cast is needed because getRdrsForEdr is called on the concrete finder class.
		MerPdsMosaicLocalImageFileFinder finder = (MerPdsMosaicLocalImageFileFinder) MarsImageFileFinderFactory
				.createInstance("MER_PDS_MOSAIC_LOCAL", tmp.getRoot().getAbsolutePath());
		assertEquals(Arrays.asList("1NN001RAD00CYL00P1500l000M1.IMG"),
				names(finder.getRdrsForEdr(new File(site, "1NN001ILF00CYL00P1500l000M1.IMG").getPath()).iterator()));
	}

	@Test
	public void uberFinderSkipsAGroupFileNoSubFinderKnows() throws Exception {
		File edrDir = new File(tmp.getRoot(), "00005/opgs/edr/ncam");
		// A label file beside the image joins the group, and the uber finder has to pass over it
		// without failing the query.
		touch(edrDir, L, "NLB_414937000EDR_F0151392NCAM00270M1.LBL");
		touch(new File(tmp.getRoot(), "00005/opgs/rdr/ncam"), "NLB_414937000RNG_F0151392NCAM00270M1.IMG");

		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_UBER_ODS", tmp.getRoot().getAbsolutePath());
		RdrQuery rdrQuery = new RdrQuery(new EdrGroup(finder, Arrays.asList(new File(edrDir, L).getPath(),
				new File(edrDir, "NLB_414937000EDR_F0151392NCAM00270M1.LBL").getPath())));
		rdrQuery.setSol(5);
		RdrResult rdrs = finder.queryRdrs(rdrQuery);
		// Only the entry keyed by the image path is checked: the EDR first, then its RNG.
		assertEquals(Arrays.asList(L, "NLB_414937000RNG_F0151392NCAM00270M1.IMG"), names(rdrs.getRdrsFor(new File(edrDir, L).getPath()).iterator()));
	}

	@Test
	public void unknownTypeOrMissingRootGivesNoFinder() throws Exception {
		// An unknown type gives null rather than an exception.
		assertNull(MarsImageFileFinderFactory.createInstance("NO_SUCH_FINDER", tmp.getRoot().getAbsolutePath()));
		// A known type still gives null when the root path does not exist.
		assertNull(MarsImageFileFinderFactory.createInstance("MSL_FLAT", tmp.getRoot() + "/no/such/root"));
	}
}
