/*
 * Keeps the label tree in step with the model: the constructor registers this view as a listener,
 * propertyChange calls update when "active_image_node" changes, and update builds one label tree
 * per image through createLabelTree, then replaces the tree model's root and the path label.
 * Because changes are ignored while the panel is hidden, a view shown later keeps its old tree
 * until the next change or an explicit update call.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.DomLabelToTree;
import jpl.mipl.mars.viewer.util.RdrImageNode;

import org.w3c.dom.Document;

/**
 * The label view: shows the label of the active image (the model's
 * "active_image_node") as a tree, built from the label's DOM by
 * DomLabelToTree.  A stereo node shows the label of each of its images.
 * The view follows the active image while it is showing.
 */
public class MarsImageDomView extends JPanel implements PropertyChangeListener {

    /**
     * Used both as the placeholder root text and as the path label text when there is no image to
     * show.
     */
    protected final String NO_IMAGE = "No image selected";

    protected PropertyManager _model;
    protected DomLabelToTree _converter = new DomLabelToTree();
    protected JTree _tree;
    protected DefaultTreeModel _treeModel;
    protected JLabel _pathLabel;

    public MarsImageDomView(PropertyManager model) {
        _model = model;
        _model.addPropertyChangeListener(this);
        createGui();
    }

    protected void createGui() {
        setLayout(new BorderLayout());
        _pathLabel = new JLabel(NO_IMAGE);
        _pathLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        _treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(NO_IMAGE));
        _tree = new JTree(_treeModel);
        Font oldFont = _tree.getFont();
        // Keeps the default font's size and only switches the face to monospaced.
        _tree.setFont(new Font("Monospaced", Font.PLAIN, oldFont.getSize()));
        JScrollPane scrollPane = new JScrollPane(_tree);
        scrollPane.setPreferredSize(new Dimension(500, 600));
        add(_pathLabel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Rebuilds the tree from the label(s) of the active image.
     */
    public void update() {
        RdrImageNode node = (RdrImageNode) _model.getProperty("active_image_node");
        DefaultMutableTreeNode root;
        String path = NO_IMAGE;

        // Both a missing node and a node with no images give the placeholder root, and the path
        // stays NO_IMAGE.
        if (node == null || node.getSize() == 0) {
            root = new DefaultMutableTreeNode(NO_IMAGE);
        } else if (node.getSize() == 1) {
            root = createLabelTree(node, 0);
            path = node.getFilepath(0);
        } else {
            root = new DefaultMutableTreeNode("Image Labels");
            path = "";
            for (int i = 0; i < node.getSize(); i++) {
                root.add(createLabelTree(node, i));
                path += ((i == 0) ? "" : "  |  ") + node.getFilepath(i);
            }
        }

        _pathLabel.setText(path);
        _pathLabel.setToolTipText(path);
        _treeModel.setRoot(root);
        // Only the root's direct children are expanded, so deeper label groups stay collapsed.
        for (int i = 0; i < root.getChildCount(); i++)
            _tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
    }

    /**
     * @return the tree of the label of the image at index, named by the
     * image's file name
     */
    protected DefaultMutableTreeNode createLabelTree(RdrImageNode node, int index) {
        String path = node.getFilepath(index);
        // Cuts at the last slash or backslash, e.g. "C:\data\x.img" gives "x.img"; a null path at
        // index 0 gives "Image 1".
        String name = (path == null) ? "Image " + (index + 1)
                : path.substring(path.replace('\\', '/').lastIndexOf('/') + 1);
        RdrImageContent content = node.getImageContent(index, true);
        Document label = (content == null) ? null : content.getLabel();

        // A missing label, or a document without a root element, becomes a single leaf that says
        // so instead of an empty tree.
        if (label == null || label.getDocumentElement() == null)
            return new DefaultMutableTreeNode(name + ": no label available");

        DefaultMutableTreeNode tree = _converter.convertToTree(label);
        // Replaces the converter's root text with the file name, so the images can be told apart
        // in a multi-image tree.
        tree.setUserObject(name);
        return tree;
    }

    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getPropertyName().equals("active_image_node") && isShowing())
            update();
    }
}
