package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryService;

/**
 * Interface for Mars2020 AWS S3 services.  Note that a query service differs
 * from the file finder service in that the file finder processes all results
 * from <code>AwsS3Service</code>, returning only those files that are Mars2020 EDR
 * and RDR products organized in directory structure(s) like this:
 * <p>
 *    <directory root>/SOL/[ids/]TYPE/INSTR/...
 * </p>
 * <p>
 * where the 'ids' sub-directory is optional, TYPE is 'edr', 'fdr', or 'rdr',
 * and INSTR is an instrument identifier such as 'mastcam-z' or 'sherloc'.
 * </p>
 * <p>
 * A query service simply returns whatever it returns from list of directories/
 * files under a particular path that may exist on a particular system.
 * </p>
 */
public 
interface M20AwsS3Service
extends
    AwsS3QueryService
{

/**
 * Get an array of file query paths to use to get a file listing from S3
 * for the specified SOL and instruments.
 * @param sol The sol in question.
 * @param instruments the instruments to look for products for.
 * @return an array of the query path string(s) to use to get a
 * listing of files for the given SOL and instruments.
 */
public
String[] getEdrQueryPaths(
    String sol,
    String[] instruments
);


/**
 * Get an array of paths to query to get a complete list of RDR files
 * for the specified EDR product path and SOL.
 * @param edrSearchPath The path to EDR products that we can find.
 * @param sol The sol in question.
 * @param instrument The instrument to look for RDR products for.
 * @param rdrPatternStr The pattern string for matching RDR products.
 * @return An array holding the path(s) to query for RDR products of the
 * given SOL and instrument.
 */
public
String[] getRdrQueryPaths(
    String edrSearchPath,
    String sol,
    String instrument,
    String rdrPatternStr
);


} /* END INTERFACE M20AwsS3Service */
