/*
 * Narrows underlay sources to those sharing the target's overlay id before handing them to the
 * inherited single-argument selection. When no source has the target's overlay id, the sources
 * with a subclass-supplied surrogate overlay id are used instead. When neither id matches, a null
 * list is passed on.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public abstract class SurrogateUnderlySelector extends DefaultUnderlySelector {
	public SurrogateUnderlySelector(MarsImageFileFinder finder) {
		super(finder);
	}

	@Override
	public Object select(List<Object> entries) {
		Object selected = super.select(entries);
		return selected;
	}

	protected abstract String getSurrogateOverlayId(Object target);

	@Override
	public Object select(List<Object> entries, Object target) {
		String targetOverlayId = finder.getOverlayId(target.toString());
		String surrogateOverlayId = getSurrogateOverlayId(target);

		// A surrogate equal to the target's own id is dropped, since searching for it again could
		// add nothing.
		if ( targetOverlayId.equals(surrogateOverlayId) ) {
			surrogateOverlayId = null;
		}

		List targetListToSelectFrom = null;

		// Overlay filtering runs only on the subset returned by subsetUnderlays, not on every
		// entry.
		List<Object> sources = subsetUnderlays(entries);

		List<Object> srcsWithOverlayId = subsetOverlayId(sources, targetOverlayId);
		if ( srcsWithOverlayId == null || srcsWithOverlayId.isEmpty() ) {
			if ( surrogateOverlayId == null ) {
				//do nothing.  we couldn't find targetOverlayId and we don't have a surrogate to use
			} else {
				srcsWithOverlayId = subsetOverlayId(sources, surrogateOverlayId);
				if ( srcsWithOverlayId == null || srcsWithOverlayId.isEmpty() ) {
					//do nothing.  we couldn't find targetOverlay or surrogate
				} else {
					targetListToSelectFrom = srcsWithOverlayId;
				}
			}
		} else {
			targetListToSelectFrom = srcsWithOverlayId;
		}

		// Calls the one-argument select, which here just delegates to the superclass.
		return select(targetListToSelectFrom);
	}

	protected List<Object> subsetOverlayId(List<Object> entries, String overlayId) {
		// A null overlay id gives an empty list; otherwise matches are kept in input order,
		// comparing each entry's string form.
		List<Object> matchList = new ArrayList<Object>();

		if ( overlayId != null ) {
			String entryStr, curId;
			for ( Object entry : entries ) {
				entryStr = entry.toString();
				curId = finder.getOverlayId(entryStr);
				if ( overlayId.equals(curId) ) {
					matchList.add(entry);
				}
			}
		}

		return matchList;
	}
}
