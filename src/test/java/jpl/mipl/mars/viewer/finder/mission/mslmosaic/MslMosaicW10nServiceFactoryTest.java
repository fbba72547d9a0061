/*
 * Checks that the mosaic service from the factory ignores the instruments. An EDR query gives a
 * single URL, the sol's opgs/rdr/mosaic folder.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

/** The W10n query URLs of the MSL ODS mosaic tree: one mosaic folder per sol. */
public class MslMosaicW10nServiceFactoryTest {

	@Test
	public void edrAndRdrQueriesReadTheSolsMosaicFolder() throws Exception {
		URL root = new URL("http://127.0.0.1:1/ods/");
		MslMosaicW10nService service = MslMosaicW10nServiceFactory.getService(root);
		URL[] edr = service.getEdrQueryUrls(root, "00086", new String[] {"ncam", "mcam"});
		assertEquals(1, edr.length);
		assertEquals("http://127.0.0.1:1/ods/sol/00086/opgs/rdr/mosaic/", edr[0].toString());
		// The RDR query also gives that same folder, whatever product URL and pattern are passed.
		URL[] rdr = service.getRdrQueryUrls(root, new URL(edr[0] + "N_A.IMG"), "00086", "ncam", "N*");
		assertEquals("http://127.0.0.1:1/ods/sol/00086/opgs/rdr/mosaic/", rdr[0].toString());
	}
}
