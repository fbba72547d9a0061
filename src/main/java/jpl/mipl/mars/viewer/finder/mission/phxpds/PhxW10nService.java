package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Provides the query URLs needed to find Phoenix PDS EDR and RDR products on W10n,
 * leaving the network operations to the implementers.
 */
public interface PhxW10nService extends W10nService {

	/**
	 * @return the W10n URLs under which the EDR products of a sol are listed
	 */
	public URL[] getEdrQueryUrls(URL baseUrl, String sol, String[] instruments);

	/**
	 * @return the W10n URLs under which the RDR products of the EDR at fileUrl are listed
	 */
	public URL[] getRdrQueryUrls(URL baseUrl, URL fileUrl, String[] instrPaths, String sol, String instrument, String pattern);
}
