/*
 * Merges the instrument metadata of every sub-finder of a DispatchableMarsImageFileFinder into one
 * MissionSpecInstrumentInfo. At construction it stores each sub-finder's info in finder order and
 * builds name and category arrays that keep only distinct values, in order of first appearance.
 * These arrays and the list of infos are fixed after that. Lookups by instrument id or category
 * ask the stored infos in finder order and return the first non-null answer, so an earlier finder
 * wins when two disagree.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class DispatchableMissionSpecInstrumentInfo implements MissionSpecInstrumentInfo {

    /**
     * The combined finder; the order of its getFileFinders() array sets the priority used by every
     * lookup below.
     */
    DispatchableMarsImageFileFinder finder;

    /**
	 * MissionSpecInstrumentInfos corresponding to the each of the subdelegated 
	 * MarsImageFileFinders.
	 */
    MissionSpecInstrumentInfo finderInfos[];

    /**
	 * Distinct instrument names in order of first appearance; never null.
	 * Collected from all of the subdelegate MissionSpecInstrumentInfos.
	 */
    String[] instrumentNames;

    /**
	 * Distinct categories in order of first appearance; never null.
	 */
    String[] instrumentCategories;

    public DispatchableMissionSpecInstrumentInfo(DispatchableMarsImageFileFinder combinedFinder) {
        finder = combinedFinder;
        // initialize reads the finder field, so the field must be assigned before this call.
        initialize();
    }

    /**
	 * Collects the infos, instrument names and categories of all sub-finders.
	 */
    protected void initialize() {
        // The empty arrays serve as type templates for toArray below; with zero sub-finders both
        // fields stay empty rather than null.
        instrumentNames = new String[0];
        instrumentCategories = new String[0];
        List<String> instrumentNameList = new ArrayList<String>();
        List<String> instrumentCategoryList = new ArrayList<String>();
        MarsImageFileFinder[] finders = finder.getFileFinders();
        int finderCount = finders.length;
        // Each info is kept at the same index as its finder, so the lookup loops follow finder
        // order.
        finderInfos = new MissionSpecInstrumentInfo[finderCount];
        // Example: finder A lists names [X, Y] and finder B lists [Y, Z]; the merged names are [X,
        // Y, Z].
        for (int i = 0; i < finders.length; i++) {
            MarsImageFileFinder curFinder = finders[i];
            MissionSpecInstrumentInfo curInfo = curFinder.getInstrumentInfo();
            finderInfos[i] = curInfo;
            String[] instrNames = curInfo.getInstrumentNames();
            for (int j = 0, length = instrNames.length; j < length; j++) {
                String instrName = instrNames[j];
                // contains compares with equals, so names that differ only in case are both kept;
                // each check scans the list, so the cost grows with the square of the total count.
                if (!instrumentNameList.contains(instrName)) {
                    instrumentNameList.add(instrName);
                }
            }
            String[] instrCats = curInfo.getInstrumentCategories();
            for (int j = 0, length = instrCats.length; j < length; j++) {
                String instrCat = instrCats[j];
                if (!instrumentCategoryList.contains(instrCat)) {
                    instrumentCategoryList.add(instrCat);
                }
            }
        }
        // A zero-length template makes toArray allocate a new String array of exactly the list's
        // size.
        instrumentNames = instrumentNameList.toArray(instrumentNames);
        instrumentCategories = instrumentCategoryList.toArray(instrumentCategories);
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo#getInstrumentNames()
	 */
    public String[] getInstrumentNames() {
        // The stored array itself is returned, not a copy.
        return instrumentNames;
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo#getInstrumentCategories()
	 */
    public String[] getInstrumentCategories() {
        return instrumentCategories;
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo#getInstrumentName(java.lang.String)
	 */
    public String getInstrumentName(String instrumentId) {
        String name = null;
        // The loop stops at the first info that knows the id; null entries are skipped, and null
        // is returned when no info gives a name.
        for (int i = 0; i < finderInfos.length && name == null; i++) {
            MissionSpecInstrumentInfo curInfo = finderInfos[i];
            if (curInfo != null) {
                String curName = curInfo.getInstrumentName(instrumentId);
                if (curName != null) {
                    name = curName;
                }
            }
        }
        return name;
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo#getInstrumentCategory(java.lang.String)
	 */
    public String getInstrumentCategory(String instrumentId) {
        String category = null;
        // Same first-non-null rule as getInstrumentName, applied to categories.
        for (int i = 0; i < finderInfos.length && category == null; i++) {
            MissionSpecInstrumentInfo curInfo = finderInfos[i];
            if (curInfo != null) {
                String curCat = curInfo.getInstrumentCategory(instrumentId);
                if (curCat != null) {
                    category = curCat;
                }
            }
        }
        return category;
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo#isCategoryStereo(java.lang.String)
	 */
    public boolean isCategoryStereo(String category) {
        boolean isStereo = false;
        // The category counts as stereo if any sub-info says so; with no sub-finders, or none
        // saying yes, the result is false.
        for (int i = 0; i < finderInfos.length && !isStereo; i++) {
            MissionSpecInstrumentInfo curInfo = finderInfos[i];
            if (curInfo != null) {
                boolean curIsStereo = curInfo.isCategoryStereo(category);
                if (curIsStereo) {
                    isStereo = curIsStereo;
                }
            }
        }
        return isStereo;
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo#getCategoryReadableName(java.lang.String)
	 */
    public String getCategoryReadableName(String category) {
        String readable = null;
        // The first non-null readable name in finder order wins.
        for (int i = 0; i < finderInfos.length && readable == null; i++) {
            MissionSpecInstrumentInfo curInfo = finderInfos[i];
            if (curInfo != null) {
                String curRead = curInfo.getCategoryReadableName(category);
                if (curRead != null) {
                    readable = curRead;
                }
            }
        }
        return readable;
    }
}
