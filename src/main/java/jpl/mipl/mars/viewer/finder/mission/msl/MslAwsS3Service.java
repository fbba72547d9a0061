package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryService;

public interface MslAwsS3Service
    extends AwsS3QueryService
{
    /**
     * construct the EDR query parameter strings, one for each instrument in the set.
     * @param sol the sol to use.
     * @param instruments the instrument-name subfolders to look for in the sol folder.
     * @return array of query strings, each of which can be passed to query().
     */
    public String[] getEdrQueryPaths(String sol, String[] instruments);

    /**
     * Get the RDR query parameter strings.
     * @param edrPath the EDR path.
     * @param sol the sol folder to search in.
     * @param instrument the EDR instrument, to be used in filtering the RDR query to certain folders.
     * @param pattern the search pattern.
     * @return array of query strings for the RDRs.
     */
    public String[] getRdrQueryPaths(String edrPath, String sol, String instrument,
        String pattern);
}
