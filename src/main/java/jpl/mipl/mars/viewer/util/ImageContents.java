package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/*
 * An ImageContents tool is intended to provide a means of storing one or more
 * ImageContent objects from somewhere and passing them around like a single
 * entity.
 */

public class ImageContents {

	protected List _contentList = new ArrayList();

	protected int _size = _contentList.size();

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Public constructor.  Creates an object having a size of zero.
	 */
	public ImageContents() {
	} // end constructor.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Public constructor.  Creates an object holding a single content.
	 */
	public ImageContents(RdrImageContent content) {
		this();
		_contentList.add(content);
		_size = _contentList.size();
	} // end constructor.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Public constructor.  Creates an object holding the given contents.
	 */
	public ImageContents(RdrImageContent[] contents) {
		this();
		for (int i = 0; i < contents.length; i++) {
			_contentList.add(contents[i]);
		}
		_size = _contentList.size();
	} // end constructor.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Iterator over the contents.
	 */
	public Iterator iterator() {
		return _contentList.iterator();
	} // end iterator method.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Accessor returns size.
	 */
	public int getSize() {
		return _size;
	} // end getSize method.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns true if there is exactly one content.
	 */
	public boolean isSingle() {
		if (_size == 1) {
			return true;
		}
		return false;
	} // end isSingle method.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns true if there are no contents.
	 */
	public boolean isEmpty() {
		if (_size == 0) {
			return true;
		}
		return false;
	} // end isEmpty method.

	//////////////////////////////////////////////////////////////////////////////
	public RdrImageContent getFirst() {
		return getContent(0);
	} // end getFirst method.

	//////////////////////////////////////////////////////////////////////////////
	public RdrImageContent getContent(int index) {
		if ((index >= 0) && (index < _size)) {
			return (RdrImageContent) _contentList.get(index);
		}
		return null;
	} // end getContent method.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Equal if both hold the same contents (by identity) in the same order.
	 */
	public boolean equals(Object o) {
		if ((o != null) && (o instanceof ImageContents)) {
			ImageContents other = (ImageContents) o;
			if (_size != other.getSize()) {
				return false;
			}

			// Ensures that the two lists hold the same elements, compared
			// by identity.
			/////////////////////////////////////////////////////////////////
			for (int i = 0; i < _size; i++) {
				if (getContent(i) != other.getContent(i))  {
					return false;
				}
			}
			return true;
		}
		return false;
	} // end equals method.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Easy to overlook, but good to have when you want to hash on equals,
	 * such as HashSet.  Keep it simple and inefficient.
	 */
	public int hashCode() {
		int hash = 13;
		hash = 31 * hash + _size;
		for (int i = 0; i < _size; i++) {
			Object obj = _contentList.get(i);
			hash = 7 * hash + (obj == null ? 0 : obj.hashCode());
		}
		return hash;
	} // end hashCode.

} // end ImageContents class.
