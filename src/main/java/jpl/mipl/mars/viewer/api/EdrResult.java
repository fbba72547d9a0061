/*
 * Pairs the query that produced a set of image file names with the finder used to resolve them.
 * The list is stored by reference, so getFiles returns that same list.
 */
package jpl.mipl.mars.viewer.api;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class EdrResult {

    protected EdrQuery _request;
    protected List<String> _imageFiles;
    protected MarsImageFileFinder _fileFinder;

    public EdrResult(EdrQuery request, MarsImageFileFinder fileFinder, List<String> files) {
        _request = request;
        _fileFinder = fileFinder;
        _imageFiles = files;
    }

    public List<String> getFiles() {
        return _imageFiles;
    }

    public EdrQuery getRequest() {
        return _request;
    }

    public MarsImageFileFinder getFileFinder() {
        return _fileFinder;
    }

	public int getSize() {
		return _imageFiles.size();
	}

	/**
	 * A null other gives false. An other whose list is empty gives true, following
	 * List.containsAll.
	 */
	public boolean containsAll(EdrResult other) {
		if (other == null) {
			return false;
		}
		List otherList = other.getFiles();
		return _imageFiles.containsAll(otherList);
	}


}
