package jpl.mipl.jade.tools.stereo.ui;

import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;

/**
 *  The interface for a class that 
 *  displays a pair of images.
 *
 */
public interface IDualPanels {

	public void setImages( ContentTriple content );
	
	public void refreshImages();
	
	public JPanel getPanel();
	
	public void revalidate();
	
	public void activate();
	
}
