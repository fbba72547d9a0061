package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.UnderlySelector;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 This object is responsible for selection one edr path from a List of 
 those paths for use as the base (underneath) layer for all RDRs to be displayed
 in a layered fashion for a specific product. 

 */

public class DefaultUnderlySelector implements UnderlySelector {

    /**
	 * The selection is always the first item in the list after excluding items
	 * that wouldn't qualify as source/baseline for any useful RDRs.
	 */
    public static final int MODE_FIRST = 0;

    /**
	 * The selection is always the last item in the list after excluding items
	 * that wouldn't qualify as source/baseline for any useful RDRs.
	 */
    public static final int MODE_LAST = 1;

    public static final int MODE_DEFAULT = MODE_FIRST;

    protected int selectionMode;

    protected MarsImageFileFinder finder;

    protected ImageConfiguration ic;

    protected ImageTypeLookup imageLookup;

    /**
	 * @param anyFinder
	 */
    public DefaultUnderlySelector(MarsImageFileFinder anyFinder) {
        finder = anyFinder;
        init();
    }

    /**
	 * @param anyFinder
	 * @param selMode MODE_FIRST or MODE_LAST; any other value keeps the default mode
	 */
    public DefaultUnderlySelector(MarsImageFileFinder anyFinder, int selMode) {
        this(anyFinder);
        if (selMode == MODE_FIRST || selMode == MODE_LAST) {
            selectionMode = selMode;
        }
    }

    /**
	 * Sets the default mode and looks up the image configuration.
	 */
    protected void init() {
        selectionMode = MODE_DEFAULT;
        ic = ImageConfigurationSingleton.getConfiguration();
        imageLookup = ic.getImageLookup();
    }

    /**
	 * 
	 * @param edrPaths
	 */
    public Object select(List<Object> edrPaths) {
        // separate select(List) from select(List,Object)?
        if (edrPaths == null) {
            return null;
        }
        List<Object> subset = subsetUnderlays(edrPaths);
        Object selected = selectPreferredSource(subset);
        if (selected == null) {
            switch (selectionMode) {
                case MODE_FIRST:
                    selected = selectFirst(subset);
                    break;
                case MODE_LAST:
                    selected = selectLast(subset);
                    break;
            }
        }
        return selected;
    }

    /**
		 * This implementation prefers no source and returns null, so the
		 * selection mode decides.
		 * 
		 * @param set
		 */
    protected Object selectPreferredSource(List<Object> set) {
        return null;
    }

    /**
	 * overriding select(List) for now
	 * @param edrs
	 * @param refSrcType
	 * @return
	 */
    public Object select(List<Object> edrs, Object refSrcType) {
        return select(edrs);
    }

    /**
	 * @param set
	 */
    protected Object selectFirst(List<Object> set) {
        Object first = null;
        if (set != null && !set.isEmpty()) {
            first = set.get(0);
        }
        return first;
    }

    /**
	 * @param set
	 */
    protected Object selectLast(List<Object> set) {
        Object last = null;
        if (set != null && !set.isEmpty()) {
            last = set.get(set.size() - 1);
        }
        return last;
    }

    /**
	 * @param edrPaths
	 */
    protected List<Object> subsetUnderlays(List<Object> edrPaths) {
        // TODO: need to revisit this logic and move it into the MarsImageFileFinder
        // or one of its components! 
        List<Object> newList = null;
        if (finder != null) {
            // subset that drop any entry representing a non-source type
            // or any overlayable type
            newList = new ArrayList<Object>();
            Iterator<Object> it = edrPaths.iterator();
            while (it.hasNext()) {
                String current = it.next().toString();
                String productId = getProductId(current);
                boolean overlayable = isTypeOverlayable(productId);
                boolean issource = isTypeSource(productId);
                // keep only images that are a source type
                // and not overlayable
                if (!(!overlayable && issource)) {
                    continue;
                }
                newList.add(current);
            }
        } else {
            newList = new ArrayList<Object>(edrPaths);
        }
        return newList;
    }

    /**
	 * Given the productTypeId, look up and return its imageTypeId. If the
	 * lookup throws ImageTypeLookupException, null is returned.
	 * 
	 * @param productTypeId String representing the product type id as used by the product owner. 
	 * @return String representing the imageTypeId, or null if it could not be looked up.
	 */
    protected String getImageId(String productTypeId) {
        String imageTypeId = null;
        String namespace = getProductNamespace();
        try {
            imageTypeId = ic.getImageTypeId(namespace, productTypeId);
        } catch (ImageTypeLookupException itlEx) {
            imageTypeId = null;
        }
        return imageTypeId;
    }

    /**
	 * Returns the product type id extracted from the product path by the
	 * associated MarsImageFileFinder.
	 * @param productPath
	 * @return String representing the productTypeId.
	 */
    protected String getProductId(String productPath) {
        String productTypeId = finder.extractImageType(productPath, (short) 0);
        return productTypeId;
    }

    /**
	 * Returns the product namespace as configured for the associated
	 * MarsImageFileFinder, used to interpret the results of #getProductId(String).
	 * 
	 * @return String representing product namespace used for look-ups.
	 * @see MarsImageFileFinder
	 */
    protected String getProductNamespace() {
        String namespace = finder.getProductNamespace();
        return namespace;
    }

    protected boolean isTypeOverlayable(String productType) {
        String imageTypeId = getImageId(productType);
        return imageLookup.isOverlayable(imageTypeId);
    }

    protected boolean isTypeSource(String productType) {
        return finder.isTypeSource(productType);
    }
}
