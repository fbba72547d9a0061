package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

/**
 * Containers for parsing W10n search results: JSON objects become
 * insertion-ordered maps, arrays (the result list) array lists.
 */
public class MySearchContainerFactory implements ContainerFactory {

	@SuppressWarnings("rawtypes")
	public Map createObjectContainer() {
		return new LinkedHashMap();
	}

	@SuppressWarnings("rawtypes")
	public List creatArrayContainer() {
		return new ArrayList();
	}
}
