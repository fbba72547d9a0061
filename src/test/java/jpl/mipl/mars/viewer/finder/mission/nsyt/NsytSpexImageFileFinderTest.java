/*
 * Builds an InSight sol tree with a derived product under mipl/rdr/idc and its EDR under
 * mipl/edr/idc/linear, and expects the finder to map the product's path to the EDR's. The two
 * names differ only in the type field, XYZ versus EDR.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The InSight sol tree finder finds the source of a derived product in the sol's edr folder. */
public class NsytSpexImageFileFinderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsTheSourceOfAProductInTheMiplRdrFolder() throws Exception {
		String edr = "D000M0005_600000000EDR_F0000_0000M1.IMG", rdr = "D000M0005_600000000XYZ_F0000_0000M1.IMG";
		File source = new File(tmp.getRoot(), "0005/mipl/edr/idc/linear/" + edr);
		File product = new File(tmp.getRoot(), "0005/mipl/rdr/idc/" + rdr);
		source.getParentFile().mkdirs();
		product.getParentFile().mkdirs();
		Files.write(source.toPath(), new byte[] {1});
		Files.write(product.toPath(), new byte[] {1});
		// The root is given with a trailing separator. Both paths are compared in canonical form,
		// so extra separators or dot parts in the returned path do not fail the test.
		NsytSpexImageFileFinder finder = new NsytSpexImageFileFinder(tmp.getRoot().getPath() + File.separator);
		assertEquals(source.getCanonicalPath(), new File(finder.getSourceProductPath(product.getPath())).getCanonicalPath());
	}
}
