/*
 * Builds one load list from two LowestLodLoadStrategy instances: every identifier from the
 * MODE_FURTHEST_LOD pass first, then those from the MODE_CLOSEST_LOD pass that the first list
 * lacks.
 */
package jpl.mipl.mars.viewer.mesh.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.mesh.api.LoadStrategy;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;

public class LowestThenHighestLodLoadStrategy implements LoadStrategy {


    protected LowestLodLoadStrategy loStrat = new LowestLodLoadStrategy(LowestLodLoadStrategy.MODE_FURTHEST_LOD);
    protected LowestLodLoadStrategy hiStrat = new LowestLodLoadStrategy(LowestLodLoadStrategy.MODE_CLOSEST_LOD);

    public List<MeshWedgeTileLodIdentifier> getLoadList(MeshInfo meshInfo) {

        List<MeshWedgeTileLodIdentifier> myList = new ArrayList<MeshWedgeTileLodIdentifier>();

        List<MeshWedgeTileLodIdentifier> loList = loStrat.getLoadList(meshInfo);
        List<MeshWedgeTileLodIdentifier> hiList = hiStrat.getLoadList(meshInfo);


        // Keeps the first list's order and any repeats it holds.
        for (MeshWedgeTileLodIdentifier id : loList) {
            myList.add(id);
        }
        for (MeshWedgeTileLodIdentifier id : hiList) {
            // Matching uses the identifier's equals and scans loList each time. Repeats within
            // hiList are still added.
            if (!loList.contains(id))
                myList.add(id);
        }


        return myList;
    }
}
