/*
 * Builds a list of Swing tree nodes, one per image, either from a given list of contents or from
 * the images in a set that share the active image's geometry type. When an image's content isn't
 * available, a named placeholder node with a "Loading..." child holds its place. refreshEntry
 * later asks for that content again, swaps in its real node when it arrives and tells the observer
 * on the Swing event thread. properIndices ties each list position to an index in the image set.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.LazyTreeNodeEntry;

public class ContentDataNodeExtractor {
  public static final String DEFAULT_ROOT_NAME = "Default";
  public static final String LOADING_NAME = "Loading...";
  RdrImageSet imageSet;
  // maps current group indices to full set indices
  int[] properIndices;
  /**
   * Each position here matches the same position in properIndices when the list is built from an
   * image set.
   */
  List<DefaultMutableTreeNode> dataList;
  ContentDataNodeExtractorObserver observer;
  /**
   * Passed to getImageContent during the first build only; refreshEntry takes its own force flag.
   */
  boolean forceBuild = false;
  public ContentDataNodeExtractor() {
    dataList = new ArrayList<DefaultMutableTreeNode>();
  }
  public ContentDataNodeExtractor(final RdrImageSet imageSet, final RdrImageContent activeImage) {
  	this(imageSet, activeImage, false);
  }
  public ContentDataNodeExtractor(final RdrImageSet imageSet, final RdrImageContent activeImage,
  		boolean forceBuild) {
    this.imageSet = imageSet;
    dataList = new ArrayList<DefaultMutableTreeNode>();
    this.forceBuild = forceBuild;
    // Must run before refreshFromImageSet, which loops over the properIndices set here.
    initIndices(activeImage);
    refreshFromImageSet();
  }
  /**
   * A null content becomes a node named by its 1-based position with an "N/A" child, so index 2
   * gives "Image 3".
   */
  public ContentDataNodeExtractor(List<RdrImageContent> contents) {
    dataList = new ArrayList<DefaultMutableTreeNode>();
    for (int i = 0;i < contents.size();i++) {
      RdrImageContent ctnt = contents.get(i);
      DefaultMutableTreeNode ctntRoot = null;
      if (ctnt != null) {
        ctntRoot = ctnt.getDataNode();
      } else {
        ctntRoot = new DefaultMutableTreeNode("Image " + (i + 1));
        ctntRoot.add(new DefaultMutableTreeNode("N/A"));
      }
      dataList.add(ctntRoot);
    }
  }
  /**
   * Keeps only the set indices whose images share the active image's geometry type; the size type
   * is read but not used.
   */
  protected void initIndices(RdrImageContent activeImage) {
    int geoType = activeImage.getGeometryType();
    int sizeType = activeImage.getSizeType();
    int[] indices = imageSet.getIndicesForGeometry(geoType);
    properIndices = indices;
  }
  /**
   * @return Returns the dataList.
   */
  public List<DefaultMutableTreeNode> getDataList() {
    return dataList;
  }
  /**
   * Builds a fresh list and assigns it at the end, so a list handed out earlier by getDataList is
   * left as it was.
   */
  protected void refreshFromImageSet() {
    List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
    for (int i = 0;i < properIndices.length;i++) {
      int setIndex = properIndices[i];
      RdrImageContent ctnt = null;
      RdrImageNode iNode = imageSet.getNode(setIndex);
      if (iNode != null) {
      	// dont load if lazy load
        ctnt = iNode.getImageContent(0, forceBuild);
      }
      DefaultMutableTreeNode ctntRoot = null;
      if (ctnt != null) {
        ctntRoot = ctnt.getDataNode();
      } else {
        String entryName = (iNode != null) ? iNode.getShortDisplayName() : "Image " + (i + 1);
        // The entry carries the group position i, not the set index, which is the index
        // refreshEntry expects.
        LazyTreeNodeEntry entry = new LazyTreeNodeEntry(entryName, i);
        ctntRoot = new DefaultMutableTreeNode(entry);
        DefaultMutableTreeNode loadingNode = new DefaultMutableTreeNode(LOADING_NAME);
        ctntRoot.add(loadingNode);
      }
      list.add(ctntRoot);
    }
    dataList = list;
  }
  public void refreshEntry(final int index, final boolean force) {
    _refreshEntry(index, force);
  }
  /**
   * Takes a group position; out-of-range values are ignored. If content is still null the
   * placeholder stays, but the observer is notified anyway.
   */
  public void _refreshEntry(int index, boolean force) {
    if ((index < 0) || (index >= properIndices.length)) {
      return;
    }
    int mappedIdx = properIndices[index];
    RdrImageContent ctnt = null;
    RdrImageNode iNode = imageSet.getNode(mappedIdx);
    if (iNode != null) {
      ctnt = iNode.getImageContent(0, force);
    }
    if (ctnt != null) {
      DefaultMutableTreeNode ctntRoot = ctnt.getDataNode();
      // Replaces the node in place at the same position in the current list.
      dataList.set(index, ctntRoot);
    }
    triggerUpdateEvent(index);
  }
  public void setObserver(ContentDataNodeExtractorObserver observer) {
    this.observer = observer;
  }
  /**
   * Queues the notice with invokeLater so the observer runs on the event thread; the observer is
   * checked again because it may be cleared before the task runs.
   */
  protected void triggerUpdateEvent(int i) {
    if (observer != null) {
      final int fInt = i;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (observer != null) {
            observer.extractorUpdateOccurred(fInt);
          }
        }
      });
    }
  }
}
