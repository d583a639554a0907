/*
 * Base outline node that holds an absolute start position, an optional parent and a lazily
 * created, ordered child list; shifting and fragment collection recurse through the children.
 */
package com.lanronia.ui.internal.outline;

import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class SQLOutlineNode implements ISQLOutlineNode {

	private ArrayList<ISQLOutlineNode> mChildren = null;
	protected ISQLOutlineNode mParent = null;
	private int startPosition;
	
	public SQLOutlineNode(int offset){
		this.startPosition = offset;
	}
	
	protected ArrayList<ISQLOutlineNode> getChildList() {
		if (mChildren == null) {
			mChildren = new ArrayList<ISQLOutlineNode>();
		}
		
		return mChildren;
	}
	
	public String toString(){
		return "";
	}
	
	/**
	 * Only addChild sets the child's parent; addChildren appends the nodes as they are.
	 */
	protected void addChild(ISQLOutlineNode node){
		node.setParent(this);
		getChildList().add(node);
	}
	
	protected void addChildren(List<ISQLOutlineNode> nodes){
		getChildList().addAll(nodes);
	}
	
	protected void removeChild(ISQLOutlineNode node){
		getChildList().remove(node);
	}
	
	public boolean hasChildren() {
		if (getChildren().size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public ArrayList<ISQLOutlineNode> getChildren(){
		return getChildList();
	}
	
	public ISQLOutlineNode getParent(){
		return mParent;
	}
	
	public void setParent(ISQLOutlineNode parent){
		mParent = parent;
	}

	public int getStartPosition() {
		return startPosition;
	}
	
	/**
	 * Shifts this node and every descendant by the same amount, so their relative offsets are
	 * kept.
	 */
	public void moveToRight(int displacement){
		startPosition += displacement;
		for (ISQLOutlineNode node : getChildList()){
			node.moveToRight(displacement);
		}
	}
	
	/**
	 * Default length of 0; SQLGroupOutlineNode overrides it.
	 */
	public int getLength(){
		return 0;
	}
	
	public List<ISQLFragment> getFragmentsBelow(){
		ArrayList<ISQLFragment> childFragments = new ArrayList<ISQLFragment>();
		
		for(ISQLOutlineNode child : getChildren()){
			// Fragments are concatenated depth-first in child order.
			childFragments.addAll(child.getFragmentsBelow());
		}
		
		return childFragments;
	}
	
}
