package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.net.MalformedURLException;
import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * Creates the W10n query service of the MSL ODS mosaic finder.  The
 * mosaics of a sol are all in one folder, &lt;root&gt;sol/&lt;sol&gt;/opgs/rdr/mosaic/,
 * which holds a mosaic's source products and its RDRs alike.
 */
public class MslMosaicW10nServiceFactory {

	protected static final String sol_dir = "sol";
	protected static final String mosaic_path = "/opgs/rdr/mosaic/";

	public static MslMosaicW10nService getService(URL location) {
		return new FileSystemService();
	}

	/** Folder-listing (file system) W10n service of the mosaic tree */
	static class FileSystemService extends W10nServiceBase implements MslMosaicW10nService {

		@Override
		public URL[] getEdrQueryUrls(URL baseUrl, String sol, String[] instruments) {
			String prefix = UrlUtils.removeEndingSlash(baseUrl.toExternalForm());
			try {
				return new URL[] { new URL(prefix + slash + sol_dir + slash + sol + mosaic_path) };
			} catch (MalformedURLException muEx) {
				return new URL[0];
			}
		}

		@Override
		public URL[] getRdrQueryUrls(URL baseUrl, URL fileUrl, String sol, String instrument, String pattern) {
			String prefix = UrlUtils.getParentUrl(fileUrl.toExternalForm());
			try {
				return new URL[] { new URL(prefix + slash) };
			} catch (MalformedURLException muEx) {
				return new URL[0];
			}
		}
	}
}
