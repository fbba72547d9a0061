/*
 * Wraps another ContentTriple so its left and right images can be swapped for grid-overlay
 * versions. setGridEnabled(true) builds the grid contents the first time it runs, using
 * GridContentBuilder with the source's disparity path and the property model. Those contents are
 * kept after the grid is turned off. While the grid is enabled, getLeftImage and getRightImage
 * return the grid contents. The disparity image and the image triple always come from the source.
 * Each display setter updates the source first and then, once the grid contents exist, repeats the
 * change on them, so the grid copies follow later changes even while hidden.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jpl.mipl.jade.tools.stereo.image.GriddableRdrImageContent;
import jpl.mipl.jade.tools.stereo.util.GridContentBuilder;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

public class GridableContentTriple
  extends ContentTripleBase
{
  /**
   * Package-private state: source is the wrapped triple, and model is passed to the builder
   * unchanged.
   */
  ContentTriple source;
  RdrImageContent leftGridContent;
  RdrImageContent rightGridContent;
  boolean gridEnabled = false;
  PropertyManager model;

  public GridableContentTriple(ContentTriple source, PropertyManager model)
  {
    this.source = source;
    gridEnabled = false;
    this.model = model;

    init();
  }

  protected void createGridImages()
  {
  	// The path and the relative flag are read through getImageTriple, which returns the source's
  	// triple. When that triple holds a virtual disparity, the path is null and is passed on as is.
  	ImageTriple images = getImageTriple();
  	String disparityPath = images.getDisparityImage();
  	boolean relative = images.isDisparityRelative();
  	
    GridContentBuilder builder = new GridContentBuilder();
    // Each eye's grid content is built from the source image, and its overlay is then cleared with
    // setOverlay(null).
    leftGridContent = builder.buildContentWithOverlay(disparityPath, source.getLeftImage(), model);
    leftGridContent.setOverlay(null);
    
    rightGridContent = builder.buildContentWithOverlay(disparityPath, source.getRightImage(), model);
    rightGridContent.setOverlay(null);
    
    // Only the right grid content, and only when it is a GriddableRdrImageContent, is told to draw
    // mapped data and to treat the disparity as relative or absolute; the left content gets
    // neither setting.
    if(rightGridContent instanceof GriddableRdrImageContent){
    	((GriddableRdrImageContent)rightGridContent).enableDrawMappedData(true);
    	((GriddableRdrImageContent)rightGridContent).setRelativeDisparity(relative);
    }
    
  }

  @Override
  public RdrImageContent getDisparityImage()
  {
    return source.getDisparityImage();
  }

  @Override
  public boolean isDisparityRelative()
  {
    return source.isDisparityRelative();
  }

  @Override
  public RdrImageContent getLeftImage()
  {
    // When gridEnabled is true the grid contents were already built, because setGridEnabled
    // creates them before it notifies observers.
    if(gridEnabled){
      return leftGridContent;
    }
    // else
    return source.getLeftImage();
  }

  @Override
  public RdrImageContent getRightImage()
  {
    if(gridEnabled){
      return rightGridContent;
    }
    // else
    return source.getRightImage();
  }

  @Override
  public ImageTriple getImageTriple()
  {
    return source.getImageTriple();
  }

  /**
   * createGridImages assigns the two contents together, so this is true only after the first
   * enable.
   */
  protected boolean gridsContentsExist()
  {
    return ((leftGridContent != null) && (rightGridContent != null));
  }

  public void setGridEnabled(boolean gridEnabled)
  {
    // Nothing happens when the value does not change, so enabling twice neither rebuilds the grids
    // nor notifies observers twice. Turning the grid off keeps the built contents for the next
    // enable.
    if(this.gridEnabled != gridEnabled){
      this.gridEnabled = gridEnabled;

      // grid contents are built lazily on first enable
      if(this.gridEnabled && (!gridsContentsExist())){
        createGridImages();
      }
      triggerObserverUpdate();
    }
  }

  @Override
  public void checkPreferences()
  {
    // The source is always checked. The grid contents are checked, and observers notified, only
    // once both exist.
    source.checkPreferences();

  	if(gridsContentsExist()){
    	leftGridContent.checkPreferences();
    	rightGridContent.checkPreferences();

    	triggerObserverUpdate();
    }//else - no grid created yet to check
  }

  @Override
  public void setScale(float scale)
  {
    // Same pattern as the other display setters: the source first, then the grid copies if they
    // exist, with the observer update made only in that case.
    source.setScale(scale);

    if(gridsContentsExist()){
    	leftGridContent.setScale(scale);
    	rightGridContent.setScale(scale);

    	triggerObserverUpdate();
    }//else - no grid created yet to set the scale on
  }

  @Override
  public void setTranslation(float xTrans, float yTrans)
  {
    source.setTranslation(xTrans, yTrans);

    if(gridsContentsExist()){
    	leftGridContent.setTranslation(xTrans, yTrans);
    	rightGridContent.setTranslation(xTrans, yTrans);

    	triggerObserverUpdate();
    }//else - no grid created yet to set the translation on
  }

  @Override
  public void setXTranslation(float xTrans)
  {
    source.setXTranslation(xTrans);

    if(gridsContentsExist()){
    	leftGridContent.setXTranslation(xTrans);
    	rightGridContent.setXTranslation(xTrans);

    	triggerObserverUpdate();
    }//else - no grid created yet to set the Xtranslation on
  }

  @Override
  public void setYTranslation(float yTrans)
  {
    source.setYTranslation(yTrans);

    if(gridsContentsExist()){
    	leftGridContent.setYTranslation(yTrans);
    	rightGridContent.setYTranslation(yTrans);

    	triggerObserverUpdate();
    }//else - no grid created yet to set the Ytranslation on
  }

  @Override
  public void setRotationAngle(float newAngle)
  {
    // Unlike the setters above, this one notifies observers whether or not the grid contents
    // exist.
    source.setRotationAngle(newAngle);

    if(gridsContentsExist()){
    	leftGridContent.setRotationAngle(newAngle);
    	rightGridContent.setRotationAngle(newAngle);
    }//else - no grid created yet to set the rotation on

    triggerObserverUpdate();
  }

  @Override
  public JPanel getControl()
  {
    JPanel mainPanel = new JPanel(new BorderLayout());

    JTabbedPane tabPane = new JTabbedPane();
    tabPane.setTabPlacement(JTabbedPane.LEFT);
    mainPanel.add(tabPane, BorderLayout.CENTER);

    // Goes through getLeftImage and getRightImage, so while the grid is enabled the Left and Right
    // tabs show the grid contents. The Disparity tab always shows the source's disparity.
    JPanel currentPanel = getLeftImage().getControl();
    tabPane.add("Left", currentPanel);

    currentPanel = getRightImage().getControl();
    tabPane.add("Right", currentPanel);

    currentPanel = getDisparityImage().getControl();
    tabPane.add("Disparity", currentPanel);

    return mainPanel;
  }

  @Override
  public void enableOverlayMode(boolean mode)
  {
    // The source always gets the mode, and the grid copies get it once they exist; observers are
    // notified in both cases.
    source.enableOverlayMode(mode);

    if(gridsContentsExist()){
    	leftGridContent.enableOverlayMode(mode);

    	rightGridContent.enableOverlayMode(mode);
    }
//else - no grid created yet to set the overlay mode on

    triggerObserverUpdate();
  }
}//end of class GridableContentTriple
