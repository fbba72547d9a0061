/*
 * Walks a file finder's sol range one sol at a time, querying the finder for EDRs on each sol and
 * recording which sols return any, in chunks of a set size. The inner SolRangeTracker keeps the
 * crawl position, so each getPopulatedSols call resumes where the previous one stopped, and
 * hasMore reports whether sols remain. Each chunk comes back as a CrawlerResult holding its first
 * and last sol and the sols with data.
 */
package jpl.mipl.mars.viewer.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

public class FileFinderCrawler {

  public static final int NO_CHUNK = -1;
  protected MarsImageFileFinder finder;
  /**
   * When true, a failed query for one sol is dropped and that sol is simply not counted as having
   * data; no setter is shown, so it stays true.
   */
  protected boolean ignoreFFEx = true;
  protected boolean edrOnly = true;
  protected int chunkSize = NO_CHUNK;
  /**
   * Built once from the finder's sol range, so a crawler makes a single pass; a second pass needs
   * a new crawler.
   */
  protected SolRangeTracker tracker;

  public FileFinderCrawler(MarsImageFileFinder finder) {
    this.finder = finder;
    init();
  }

  protected void init() {
    tracker = new SolRangeTracker(finder.getSolRange());
  }

  protected void setEdrOnly(boolean flag) {
    edrOnly = flag;
  }
  protected boolean getEdrOnly() {
    return(edrOnly);
  }

  /**
   * Any size below 1 (for example 0) becomes NO_CHUNK, which makes one getPopulatedSols call crawl
   * the whole remaining range.
   */
  protected void setChunkSize(int size) {
    if(size < 1) {
      size = NO_CHUNK;
    }

    chunkSize = size;
  }
  protected int getChunkSize() {
    return(chunkSize);
  }

  /**
   * Queries the next chunk of sols and collects those that contain data.
   */
  public CrawlerResult getPopulatedSols() throws FileFinderException {
    CrawlerResult result = new CrawlerResult();

    int chunkCount = 0;
    while((chunkSize == NO_CHUNK || chunkCount < chunkSize) && tracker.hasNext()) {
      int curSol = tracker.next();

      if(chunkCount == 0) {
        result.initialSol = curSol;
      }
      // The sol becomes endSol when it fills the chunk (count 19 with size 20, since 19 + 1 == 20)
      // or when the range is exhausted; with NO_CHUNK only the second case can apply.
      if(chunkCount + 1 == chunkSize || tracker.hasNext() == false) {
        result.endSol = curSol;
      }

      chunkCount++;
      EdrQuery edrRequest = generateEdrQueryForSol(curSol);
      EdrResult edrResult = null;
      try {
        edrResult = finder.queryEdrs(edrRequest);
      }
      catch(FileFinderException ffEx) {
        if(ignoreFFEx == false) {
          throw(ffEx);
        }
      }

      // A null result (swallowed exception) or an empty one both leave the sol out.
      if(edrResult != null && edrResult.getSize() > 0) {
        result.solsWithData.add(curSol);
      }
    }

    return(result);
  }

  public boolean hasMore() {
    return(tracker.hasNext());
  }

  /**
   * The sol is passed both as an int and as the finder's own string form under "sol", and
   * filterVersions is set to false.
   */
  protected EdrQuery generateEdrQueryForSol(int sol) {
    EdrQuery request = new EdrQuery();

    request.setSol(sol);
    String solStr = finder.formatSol(sol);
    request.setParameter("sol", solStr);
    Boolean bValue = new Boolean(false);
    request.setParameter("filterVersions", bValue);

    return(request);
  }

  class SolRangeTracker {
    SolRange target;
    boolean isUknownSupported;
    int nextSol = -1;

    public SolRangeTracker(SolRange target) {
      this.target = target;
      init();
    }
    protected void init() {
      isUknownSupported = target.isUnknownUsed();
    }

    /**
     * Before the first next() the answer depends only on whether the range is defined; afterwards
     * it is true while the position has not passed the range end.
     */
    public boolean hasNext() {
      if(nextSol == -1) {
        if(target.isRangeDefined() == true) {
          return(true);
        }
      }
      else if(nextSol <= target.getEnd()) {
        return(true);
      }

      return(false);
    }

    /**
     * Returns the current position, then advances it by one; the position ends at end + 1, which
     * makes hasNext false.
     */
    public int next() {
      int rVal = nextSol;

      if(nextSol == -1) {
        nextSol = target.getStart();
      }
      else if(nextSol <= target.getEnd()) {
        nextSol++;
      }

      return(rVal);
    }
  }

  /**
   * Takes a finder type and root, and exits with status 2 on missing arguments or any finder
   * failure.
   */
  public static void main(String[] args) {
    if(args.length < 2) {
      System.err.println("Expected arguments: ffType ffRoot");
      System.exit(2);
    }

    String ffType = args[0];
    String ffRoot = args[1];

    MarsImageFileFinder ff = null;

    try {
      ff = MarsImageFileFinderFactory.createInstance(ffType, ffRoot);
    }
    catch(IOException ioEx) {
      System.out.println("Unabled to instantiate file finder: " +
        ioEx.getMessage());
      System.exit(2);
    }

    if(ff == null) {
      System.out.println("Unabled to instantiate file finder.");
      System.exit(2);
    }

    FileFinderCrawler crawler = new FileFinderCrawler(ff);
    // Each loop pass handles up to 20 sols and prints either the sols with data or the empty span.
    crawler.setChunkSize(20);

    int solWithDataCount = 0;
    List<Integer> allDataSols = new ArrayList<Integer>();
    while(crawler.hasMore()) {
      CrawlerResult result = null;
      try {
        result = crawler.getPopulatedSols();
      }
      catch(FileFinderException ffEx) {
        System.out.println("Unabled to query file finder: " +
          ffEx.getMessage());
        System.exit(2);
      }

      if(result != null) {
// TODO : Log warnings
        int resultSize = result.solsWithData.size();
        if(resultSize == 0) {
          System.out.println("No products found in SOLs " + result.initialSol +
            " to " + result.endSol);
        }
        else {
          solWithDataCount += resultSize;
          allDataSols.addAll(result.solsWithData);

          StringBuffer buffer = new StringBuffer(
            "Found data in SOLs: ");
          for(Integer curSol : result.solsWithData) {
            buffer.append(curSol).append("  ");
          }
          System.out.println(buffer.toString());
        }
      }
    }

    System.out.println("Total number of SOLs with data: " + solWithDataCount);
  }

  class CrawlerResult {
    public List<Integer> solsWithData = new ArrayList<Integer>();
    public int initialSol;
    public int endSol;
  }
}
