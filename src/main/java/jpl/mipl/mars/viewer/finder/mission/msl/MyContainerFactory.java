package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

/**
 * Containers for parsing W10n folder listings: JSON objects become
 * insertion-ordered maps, arrays linked lists.
 */
public class MyContainerFactory implements ContainerFactory {

	@SuppressWarnings("rawtypes")
	public Map createObjectContainer() {
		return new LinkedHashMap();
	}

	@SuppressWarnings("rawtypes")
	public List creatArrayContainer() {
		return new LinkedList();
	}
}
