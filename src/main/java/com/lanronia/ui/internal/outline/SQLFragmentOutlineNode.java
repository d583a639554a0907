package com.lanronia.ui.internal.outline;

import com.lanronia.sqleditor.core.framework.util.SQLFragmentUtil;
import com.idera.sql.facilities.describe.SQLObjectDescription;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is an ISQLOutlineNode that wraps an ISQLFragment. It results in making the child and take over
 * the position of the ISQLFragment that is wrapped in.
 */
public class SQLFragmentOutlineNode extends SQLOutlineNode
{
	private ISQLFragment mFragment = null;
	private boolean mChildrenBuilt = false;

	/**
	 * @param startPosition
	 * @param frag
	 *          ISQLFragment that is the fragment being represented.
	 */
	public SQLFragmentOutlineNode(int startPosition, ISQLFragment frag, ISQLOutlineNode parent)
	{
		super(startPosition);
		mParent = parent;
		setFragment(frag);
	}

	/**
	 * Sets the fragment property value.
	 * 
	 * @param frag
	 */
	private void setFragment(ISQLFragment frag)
	{
		mFragment = frag;
	}

	/**
	 * @return ISQLFragment the fragment represented by this outline node.
	 */
	public ISQLFragment getFragment()
	{
		return mFragment;
	}

	/**
	 * overiding the toString() method to provide a string description of the logical entity that this node represents.
	 * 
	 * @return String description of this node.
	 */
	public String toString()
	{
		return SQLObjectDescription.getDisplayText(mFragment);
	}

	public EnumFragmentType getTypeID()
	{
		if (mFragment != null)
		{
			return mFragment.getType();
		}
		else
			return EnumFragmentType.UNKNOWN;
	}

	/**
	 * Overiding getChildren in this case to find all potential children. This is implemented this way since we do not
	 * necessarily need to construct all this information until the user expands the node in the outline.
	 * 
	 * @return ArrayList<ISQLOutlineNode> list of all the children of this outline node.
	 */
	public ArrayList<ISQLOutlineNode> getChildren()
	{
		if (mChildrenBuilt == true)
		{
			return getChildList();
		}

		// at this point children have not been built. Need to construct child nodes
		// based on the children of the fragment that is wrapped in this node.

		// check for option groups first if they do exist move them to the front of the
		// list. This layout is made to allow the processing of the children to have the
		// option groups in the front.
		Map groups = SQLObjectDescription.getOptionGroups(mFragment);

		if (groups != null)
		{
			Set optionGroups = groups.entrySet();

			Iterator i = optionGroups.iterator();

			// process groups
			while (i.hasNext())
			{
				Map.Entry curEntry = (Map.Entry) i.next();

				SQLGroupOutlineNode newNode = new SQLGroupOutlineNode(getStartPosition(), (String) curEntry.getKey(), this);

				//Need to count all children of this fragment
				ArrayList<ISQLOutlineNode> children = SQLOutlineUtil.createNodeList(getStartPosition()
						- mFragment.getSQLStart(), (ISQLFragment[]) curEntry.getValue(), newNode);

				//Have to move to the right, in order to match token start position
				newNode.moveToRight(children.get(0).getStartPosition() - this.getStartPosition());

				// add children of the group
				newNode.addToGroup(children);

				getChildList().add(newNode);
			}
		}

		// build the rest of the children of the fragment
		ArrayList<ISQLFragment> childrenToUse = SQLFragmentUtil.getFoldableChildren(mFragment);
		ISQLFragment[] children = new ISQLFragment[childrenToUse.size()];

		//It's important to remove the children that were built in the Group
		Iterator i = getChildList().iterator();
		while (i.hasNext())
		{
			ISQLOutlineNode child = (ISQLOutlineNode) i.next();
			childrenToUse.removeAll(child.getFragmentsBelow());
		}

		if (childrenToUse.size() != 0)
		{
			childrenToUse.toArray(children);
			getChildList().addAll(
					SQLOutlineUtil.createNodeList(getStartPosition() - mFragment.getSQLStart(), children, this));
		}

		mChildrenBuilt = true;
		return getChildList();
	}

	/** Overriding the length of this node to represent the length of the fragment that it wraps around */
	public int getLength()
	{
		if (mFragment != null)
		{
			return mFragment.getSQLLength();
		}
		else
			return super.getLength();
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof SQLFragmentOutlineNode)
		{
			if (getFragment().equals(((SQLFragmentOutlineNode) obj).getFragment()))
			{
				return true;
			}
		}
		return false;
	}

	public List<ISQLFragment> getFragmentsBelow()
	{
		ArrayList<ISQLFragment> childFragments = new ArrayList<ISQLFragment>();

		if(mFragment != null)
		{
			childFragments.add(mFragment);
		}
		
		childFragments.addAll(super.getFragmentsBelow());
		return childFragments;
	}
	
	public int hashCode()
	{
		return super.hashCode();
	}

	/**
	 * containsPosition is a convenience method to locate the SQLOutlineNode that represents the given position of text in the source text.
	 */
	public boolean containsPosition(int position)
	{
		if ((position >= this.getStartPosition()) && (position < (this.getStartPosition() + this.getLength())))
		{
			return true;
		}
		return false;
	}
	
	public EnumFragmentType getType()
	{
		return mFragment.getType();
	}

}
