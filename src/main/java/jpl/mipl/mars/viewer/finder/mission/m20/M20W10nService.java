package jpl.mipl.mars.viewer.finder.mission.m20;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Provides the query URLs needed to find M20 EDR and RDR products on W10n,
 * leaving the specifics of the network operations up to the implementers.
 */
public interface M20W10nService extends W10nService {

	/**
	 * Generates URLs for query paths to find EDR data, under which one 
	 * would further query to find RDR data (TDR or TRDR).
	 *  
	 * @param baseUrl For the desired PDS namespace under W10n. Example: 
	 * http://w10n.example/netprod/M20/
	 * @param sol Sol string, used for query from top directory down.
	 * @param instruments List of instrument codes.
	 * @return query URLs
	 */
	public URL[] getEdrQueryUrls(URL baseUrl, String sol, final String[] instruments);

	
	/**
	 * Generate query paths for finding RDR data corresponding to the EDR data at the given URL.
	 * Returns an array, since there are possibly multiple directories in which to search for the 
	 * RDR data.
	 *
	 * @param baseUrl base URL of the PDS namespace under W10n
	 * @param edrUrl URL corresponding to the top of the tree from which the query should descend.  
	 * For example, if searching for TRDR data, then this URL may be for an EDR folder, 
	 * such as "..../M20/001/20/ECM/".  At a minimum, the URL
	 * must have at least instrument code as the last segment of its path.
	 * @param sol sol string
	 * @param instrument instrument code
	 * @param pattern filename pattern
	 * @return query URLs
	 */
	public URL[] getRdrQueryUrls(URL baseUrl, URL edrUrl, String sol, String instrument, String pattern);

	
}
