/*
 * Stacks a label showing the mesh name above a supplied ReusableTaskPanel inside one vertical
 * JPanel, which callers fetch with getPanel. The constructor creates the label before laying out,
 * and nullify passes teardown on to the task panel so it unregisters from its task manager.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NodeMeshPanel
{
	String meshLocation;
	ReusableTaskPanel taskPanel;
	JPanel joinedPanel;
	JLabel locationLabel;

	public NodeMeshPanel(String meshName, ReusableTaskPanel panel)
	{
		meshLocation = meshName;
		taskPanel = panel;
		init();
	}

	protected void init()
	{
		buildUi();
		performLayout();
	}

	protected void buildUi()
	{
		joinedPanel = new JPanel();
		joinedPanel.setLayout(new BoxLayout(joinedPanel, BoxLayout.Y_AXIS));
		locationLabel = new JLabel(meshLocation);
	}

	protected void performLayout()
	{
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(Box.createHorizontalStrut(2));
		labelPanel.add(locationLabel);
		labelPanel.add(Box.createHorizontalGlue());
		joinedPanel.add(labelPanel);
		// The label row goes first, so the mesh name sits above the task's message and progress
		// rows.
		joinedPanel.add(taskPanel);
	}
	public JPanel getPanel()
	{
		return joinedPanel;
	}
	public void nullify()
	{
		meshLocation = null;
		taskPanel.nullify();
	}

}
