/*
 * Turns an XML image-label DOM into a Swing tree of DefaultMutableTreeNode objects for display.
 * convertToTree(Document) makes a root labelled with the document element's name and hands each
 * element child to convertToTree(Element), which dispatches on the element name. "item" elements
 * become "name = value" leaves, COMMENT elements become text leaves, and group-like elements
 * recurse through getGroupNode. getItemNodeValue formats single values and subitem lists, and
 * getGroupNodeValues reuses it to flatten a group's items into Properties. All text extraction
 * goes through the shared DOMutils instance.
 */
package jpl.mipl.mars.viewer.util;

import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomLabelToTree
{
  private final String _className = "DomLabelToTree";
  protected DOMutils _domUtils = null;
  
  public DomLabelToTree()
  { 
    _domUtils = new DOMutils();
  }
  
  /**
   * Only element children become tree nodes, so text and whitespace between elements are skipped.
   */
  public DefaultMutableTreeNode convertToTree(Document document) 
  {
    Element docElement = document.getDocumentElement();
    String rootName = docElement.getNodeName();
    if (rootName == null || rootName.equals("")) 
    {
      rootName = "Image Label";
    }
    
    DefaultMutableTreeNode
    root = new DefaultMutableTreeNode(rootName);
    
    NodeList children = null;
    int numChildren = 0;
    Node childNode = null;
    boolean matchFound = true;
    
    // loop through child nodes in "root" node
    children = docElement.getChildNodes();
    numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++) 
    {
      childNode = children.item(i); 
      if (childNode.getNodeType() == Node.ELEMENT_NODE) 
      { 
        root.add(convertToTree((Element)childNode));
      } 
    }
    return root;  
  }

  /**
   * The order of the tests matters: "item" and "COMMENT" are matched before the group names, and
   * every name test ignores case.
   */
  protected DefaultMutableTreeNode convertToTree(Element domElement)
  {
    DefaultMutableTreeNode root = null;
    String elementName = domElement.getNodeName();
     
    if (elementName.equalsIgnoreCase("item"))
    {
      root = getItemNode(domElement);
    }
    else if (elementName.equalsIgnoreCase("COMMENT"))
    {
      root = getCommentNode(domElement);
    }
    else if (isGroupNode(domElement)) 
    {
      root = getGroupNode(domElement);
    }
    else 
    { 
      // check for any group Nodes
      //   to be added as root children
      // Get node name
      String name= getNodeName(domElement);
      if (name == null || name.equals("")) 
      {
        name = "Unknown_Entry_Type";
      }
      // This count includes text nodes, so an element holding only text still goes through
      // getGroupNode and becomes a node with no children.
      int numChildren = domElement.getChildNodes().getLength();
      if (numChildren > 0) 
      {
        root = getGroupNode(domElement);
      }
      // A history element's label is rebuilt from its attributes; for example, task "t1" and user
      // "u1" give t1  /  User = "u1", and without a task the label starts with the element's name.
      if (name.equalsIgnoreCase("history")) 
      {
        if (root == null) 
        {
          root = new DefaultMutableTreeNode(name);
        }
        String attrValue = null;
  
        String delimiter = "  /  ";
        StringBuffer buffer = new StringBuffer();
        // get Task
        attrValue = domElement.getAttribute("task");
        if (attrValue != null && !attrValue.equals("")) 
        {
          buffer.append(attrValue);
        }
        else 
        {
          buffer.append(name);
        }
        // get User
        attrValue = domElement.getAttribute("user");
        if (attrValue != null && !attrValue.equals("")) 
        {
          buffer.append(delimiter + "User = \"" + attrValue + "\"");
        }
        // get Date/Time
        attrValue = domElement.getAttribute("dat_tim");
        if (attrValue != null && !attrValue.equals("")) 
        {
          buffer.append(delimiter + "Dat_Tim = \"" + attrValue + "\"");
        }
        String bufToStr = buffer.toString();
        if (bufToStr.length() > 0) 
        {
          root.setUserObject(bufToStr);
        }
      }
      // If no leaf groupNodes added previously,
      //   create a rootNode anyway so we have something to
      //   add to our tree
      if ( root == null) 
      {
        root = new DefaultMutableTreeNode(name);
      }
    }
    return root;
  }

  // COMMENT Node
  protected DefaultMutableTreeNode getCommentNode(Element commentNode) 
  {
    // Uses the comment element's text from DOMutils, and falls back to a fixed placeholder when
    // that is empty.
    String elementName = _domUtils.getNodeValue(commentNode); 
    if (elementName == null || elementName.equals("")) 
    {
      elementName = "UNKNOWN_COMMENT";
    }
    return new DefaultMutableTreeNode(elementName);
  }
  
  // ITEM Node
  protected DefaultMutableTreeNode getItemNode(Element 
      itemNode)
  {
    String elementName = getNodeName(itemNode);
    String elementValue = getItemNodeValue(itemNode);
    // For example, an item keyed "FILTER" with value "0" shows as FILTER = 0.
    return new DefaultMutableTreeNode(elementName + " = " + elementValue);
  }
  
  // GROUP-Type Node
  protected DefaultMutableTreeNode getGroupNode(Element 
      groupNode) 
  { 
    NodeList children = null;
    int numChildren = 0;
    Node childNode = null;
    
    // The label comes from getNodeName, so a "key" or "name" attribute takes precedence over the
    // tag name.
    String elementName = getNodeName(groupNode);
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(elementName);
    
    children = groupNode.getChildNodes();
    numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++) 
    {
      childNode = children.item(i); 
      if (childNode.getNodeType() == Node.ELEMENT_NODE) 
      { 
        treeNode.add(convertToTree((Element)childNode));
      } 
    }
    return treeNode;
  }

  // names that we map to GROUP-type Node
	protected boolean isGroupNode (Element element) {
		String name = element.getNodeName();
	  if ((name == null) || (name.equals("")))
	  	return false;
	  if ((name.equalsIgnoreCase("GROUP")) ||
	  		(name.equalsIgnoreCase("PROPERTY")) ||
	  		(name.equalsIgnoreCase("TASK")) ||
	  		(name.equalsIgnoreCase("SYSTEM")) ||
	  		(name.equalsIgnoreCase("OBJECT")))
	  	return true;
	  else
	  	return false;
	}
  
  public String getItemNodeValue(Element 
      node)
  {
    NodeList children = null;
    int numChildren = 0;
    Node childNode = null;
    Element childElement = null;
    String itemValue = null;
    String attrVal = null;
    int index = 0;
    
    // get 'quoted' attribute
    String quoted = node.getAttribute("quoted");
    boolean isQuoted;
    if (quoted != null && !quoted.equals("")) 
    {
      if (quoted.equalsIgnoreCase("true")) 
      {
        isQuoted = true;
      }
      else 
      {
        isQuoted = false;
      }
    }
    else 
    {
      isQuoted = false;
    }
    children = node.getChildNodes();
    numChildren = children.getLength();
    
    // I think that SubItems must occur before 
    //   any other items, but make sure that
    //   subItem doesn't occur further down
    //   in list of children for item.
    int numSubitems= 0;
    // Subitems are counted across all children by case-insensitive name, wherever they appear in
    // the list.
    for (int i=0; i < numChildren; i++)
    {
      Node child = children.item(i);
      if (child.getNodeName().equalsIgnoreCase("subitem")) 
      {
        numSubitems++;
      }  
    }       
    if (numSubitems > 0) 
    {
      if (numSubitems == 1)
      {
        //***********************************************
        // handle special case of single subItem with 
        // no value - Is this good behavior or should
        // we print ( /n ) - first one is viewer-specific
        // mapping to 'Unassigned'?
        //***********************************************
        boolean done_ = false;
        // This scan stops at the first subitem element; the count above being at least one is what
        // keeps it from running past the list.
        index = 0;
        while (!done_) 
        {
          childNode = children.item(index);
          if (childNode.getNodeType() == Node.ELEMENT_NODE 
            && childNode.getNodeName().equalsIgnoreCase("subitem")) 
          {
            childElement = (Element)childNode;
            done_ = true;
          }
          index++;
        }
        itemValue = getNodeValue_Check_Attr(childElement);
        if (isQuoted) 
        {
          itemValue = "\"" + itemValue + "\"";
        }
        return itemValue;
      }
    
      else 
      { // >1 subitem
        // Several subitems are joined into a parenthesised list; for example, values 1, 2 and 3
        // give ( 1, 2, 3 ), or ( "1", "2", "3" ) when quoted.
        StringBuffer buffer = new StringBuffer("( ");
  
        boolean done_ = false;
        index = 0;
        while (!done_) 
        {
          childNode = children.item(index);
          if (childNode.getNodeType() == Node.ELEMENT_NODE 
            && childNode.getNodeName().equalsIgnoreCase("subitem")) 
          {
            if (isQuoted) 
            {
              buffer.append("\"").append(getNodeValue_Check_Attr((Element)childNode)).append("\"");
            }
            else 
            {
              buffer.append(getNodeValue_Check_Attr((Element)childNode));
            }
            done_ = true;
          }
          index++;
        }
        // Continues from just past the first subitem, so each later subitem gets a ", " separator
        // and the first does not.
        for (int i= index; i < numChildren; i++) 
        {
          childNode = children.item(i); 
          if (childNode.getNodeType() == Node.ELEMENT_NODE 
            && childNode.getNodeName().equalsIgnoreCase("subitem")) 
           {
             childElement = (Element)childNode;
             if (isQuoted) 
             {
               buffer.append(", \"").append(getNodeValue_Check_Attr(childElement)).append("\"");
             }
             else 
             {
               buffer.append(", ").append(getNodeValue_Check_Attr(childElement));
             }
           } 
        }
        buffer.append(" )");
        itemValue = buffer.toString();
        return itemValue;
      }
    }
    else 
    { // no subItems
      // With no subitems, the item's own value attribute or text is used.
      itemValue = getNodeValue_Check_Attr(node);
      if (isQuoted) 
      {
        itemValue = "\"" + itemValue + "\"";
      }
      return itemValue;
    }
  }

	public String getNodeName(Element node) {
	  // The label is chosen in this order: the "key" attribute, then the "name" attribute, then
	  // the tag name, then a placeholder; for example, <item name="X"> gives "X".
	  String nodeName = node.getAttribute("key");
	  if (nodeName == null || nodeName.equals(""))
	  {
	    nodeName = node.getAttribute("name");
	  }
	  if (nodeName == null || nodeName.equals(""))
	  {
	    nodeName = node.getNodeName();
	  }
	  if (nodeName == null || nodeName.equals(""))
	  {
	    nodeName = "UNKNOWN_ENTRY_TYPE";
	  }
	  return nodeName;
  }
  
  /**
   * A non-empty "value" attribute wins over the element's text content.
   */
  public String getNodeValue_Check_Attr(Element node) {
    // check attribute "value" first, then fall back to the node value
    String nodeValue = null;
    nodeValue = node.getAttribute("value");
    if (nodeValue == null || nodeValue.equals("")) 
    {
      nodeValue = _domUtils.getNodeValue(node);
    }
    return nodeValue;
  }


  //***********************************************************
  // Below is updated _domUtils.getGroupNodeValues() to check
  // for 'name' attribute if 'key' attr is null
  //***********************************************************
	/**
	 * Get all item node key/value pairs for the
	 * given group node.
	 */
	public Properties getGroupNodeValues(Element groupNode) {
		String key = null;
		String val = null;
		Properties props = new Properties();

		Node node = null;
		Element itemNode = null;

		if (groupNode != null) {
			// Get all child nodes of this element, NodeList
			NodeList nodeList = groupNode.getChildNodes();
			int numChild = nodeList.getLength();

			// Loop through list of child nodes and collect the values of "item" elements
			for (int i=0; i<numChild; i++) {
				node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& node.getNodeName().equals("item")) {
					itemNode = (Element)node;
					key = itemNode.getAttribute("key");
					if (key == null || key.equals(""))
					{
						key = itemNode.getAttribute("name");
					}
					if (key != null && !key.equals("")) {
						val = this.getItemNodeValue(itemNode);
						if (val != null && !val.equals("")) {
							props.setProperty(key.trim(), val.trim());
						}
					}
				}
			}
			return props;
		} else {
			return props;
		}
	}
}
