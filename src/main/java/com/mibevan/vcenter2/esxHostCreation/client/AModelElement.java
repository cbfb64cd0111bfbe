/*
 * Base node for the client's tree model, which is passed through the RPC service. Each node holds
 * a unique name, an edit state, a path of names from the root down to itself, and an ordered child
 * list. addChild rewrites the child's path in place and walks down its subtree so every
 * descendant's path starts with its ancestors' paths. findSubElement uses those paths to reach a
 * node. gatherElementsOfTypeRecursive, isModified and toString each walk the subtree depth-first.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is the parent of most client model elements.  Most have a tree structure for model display and manipulation.
 */
public abstract class AModelElement implements Cloneable, Serializable 
{
	private static final long serialVersionUID = -6150282156090859934L;

	/**
	 * Used as the last path segment, by findSubElement to match a depth, and by equals.
	 */
	private String mUniqueName;

	/**
	 * Only the two-argument constructor sets this. setUniqueName leaves it alone, so after a
	 * rename it still holds the earlier name unless setOriginalName is called.
	 */
	private String mOriginalName;
	
	private STATE mState;
	
	// the path for the element.  This is the path to the object, including all its parents
	private ArrayList<String> mPath = new ArrayList<String>();
	
	// the children of the element.
	private ArrayList<AModelElement> mChildren = new ArrayList<AModelElement>();
		
	public enum STATE {
		UNCHANGED,
		DELETED,
		MODIFIED,
		ADDED
		}
		
	/**
	 * The parent path is copied into this element's own list and the name is appended, so parent
	 * ["esx"] and name "hba1" give the path ["esx","hba1"].
	 */
	public AModelElement( String uniqueName, ArrayList<String> parentPath)
		{
		mUniqueName = uniqueName;
		mOriginalName = uniqueName;
		mPath.addAll( parentPath);
		mPath.add( uniqueName);
		mState = STATE.UNCHANGED;
		}
	
	/**
	 * Starts the element as a root whose path is just [name]. A later addChild on a parent
	 * rebuilds that path.
	 */
	public AModelElement( String name)
		{
		mUniqueName = name;
		mPath.add( name);
		mState = STATE.UNCHANGED;
		}

	/**
	 * Leaves the name null and the path empty until they are set.
	 */
	public AModelElement() {
		mState = STATE.UNCHANGED;
	}

	public STATE getState()
		{
		return mState;
		}
	
	public void setState( STATE state)
		{
		mState = state;
		}
	
	
	public String getOriginalName()
	{
		return mOriginalName;
	}

	public void setOriginalName( String originalName)
	{
		mOriginalName = originalName;
	}
	
	/**
	 * Stores the given list itself, not a copy, so later edits to that list change this path.
	 */
	protected void setPath( ArrayList<String> path)
		{
		mPath = path;
		}
	
	/**
	 * Returns the live list, which addChild and refreshChildPaths clear and refill in place.
	 */
	public ArrayList<String> getPath()
		{
		return mPath;
		}
	
	public String getDisplayName()
		{
		return mUniqueName;
		}

	public String getUniqueName()
		{
		return mUniqueName;
		}
	
	
	/**
	 * Changes neither this path nor the children's paths. They pick up the new name only when
	 * addChild rebuilds them.
	 */
	public void setUniqueName( String name)
		{
		mUniqueName = name;
		}
	
	public ArrayList<AModelElement> getChildren()
		{
		return mChildren;
		}
	
	public int getNumberOfChildren()
		{
		return mChildren.size();
		}
	
	public AModelElement getChild( int i)
		{
		return mChildren.get( i);
		}
	
	/**
	 * There is no duplicate check. Example: with this path ["esx","list"], child "A1" gets
	 * ["esx","list","A1"], and its child "G" gets ["esx","list","A1","G"].
	 */
	public void addChild( AModelElement child)
		{
		mChildren.add( child);
		ArrayList<String> childPath = child.getPath();
		childPath.clear();
		childPath.addAll( mPath);
		childPath.add( child.getUniqueName());
		child.refreshChildPaths();
		}
	
	private void refreshChildPaths()
		{
		for( AModelElement c: mChildren)
			{
			ArrayList<String> p = c.getPath();
			p.clear();
			p.addAll( mPath);
			p.add( c.getUniqueName());
			c.refreshChildPaths();
			}
		}
	
	/**
	 * Matching goes through equals, so a different object of the same class with the same unique
	 * name is removed. The removed child's path and state are left unchanged.
	 */
	public void removeChild(AModelElement child) {
		if (!getChildren().contains(child))
			return;
		
		mChildren.remove(child);
	}

	/** Gathers elements of a type.  Recurses down the tree.
	@param elements gathered
	@param className the name of the class
	 */
	public void gatherElementsOfTypeRecursive( ArrayList<AModelElement> elements, String className)
		{
		gatherElementsOfTypeRecursive( elements, className, true);
		}
	
	/**
	 * With includeDeleted false, a DELETED node hides its whole subtree. The match is on the exact
	 * fully qualified runtime class, so subclasses do not count. The children of a matching node
	 * are not searched.
	 */
	public void gatherElementsOfTypeRecursive( ArrayList<AModelElement> elements, String className, boolean includeDeleted)
		{
		if( !includeDeleted && getState() == STATE.DELETED)
			return;
		
		if( getClass().getName().equals( className))
			elements.add( this);
		else
			for( AModelElement child: mChildren)
				child.gatherElementsOfTypeRecursive( elements, className, includeDeleted);
		}
	
	/** Find subelement based on path, recursive.
	@param path
	 */
	public AModelElement findSubElement( ArrayList<String> path)
		{
		// check if matches
		if( path.size() < mPath.size())
			return null;
		// Only the segment at this node's depth is compared; the earlier segments were checked by
		// ancestors on the way down. Example: a node with path ["esx","list"] and query
		// ["esx","list","A1"] matches "list", then passes the query to its children, where "A1"
		// returns itself.
		if( !path.get( mPath.size() - 1).equals( mUniqueName))
			return null;
		if( path.size() == mPath.size())
			return this;
		
		// iterate over children
		for( AModelElement child: mChildren)
			{
			// Children are searched in order, and the first match wins.
			AModelElement match = child.findSubElement( path);
			if( match != null)
				return match;
			}
		
		return null;
		}
	
	@Override
	public boolean equals(Object object) {
		// Requires the exact same runtime class. Path, state and children are ignored.
		if (!object.getClass().equals(this.getClass()))
			return false;
		AModelElement element = (AModelElement)object;
		return this.getUniqueName().equals(element.getUniqueName());
	}		

	public abstract ModelConstants.CONSTANT getModelElementConstant();
	
	
	/**
	 * True if any node in the subtree is not UNCHANGED, DELETED included.
	 */
	public boolean isModified()
		{
		if( mState != STATE.UNCHANGED)
			return true;
		for( AModelElement child: mChildren)
			if( child.isModified())
				return true;
		return false;
		}
	

	
	/**
	 * Hook that returns null here. Subclasses return extra text, which toString adds after the
	 * standard fields.
	 */
	public String toStringPlus()
		{
		return null;
		}
	
	public String toString()
		{
		String className = getClass().getName();
		// The substring after the last '.' gives the simple class name.
		String str = "Name:" + getUniqueName() + "  State:" + getState().name() + "  Children:" + getNumberOfChildren() + "  \tType:" + className.substring( className.lastIndexOf( '.') + 1) + "  ";
		
		String plus = toStringPlus();
		
		str += plus != null ? plus + "\n" : "\n";

		// Each child's text is prefixed by one tab.
		for( AModelElement me: getChildren())
			str += "\t" + me.toString();
		
		return str;
		}
	}
