/*
 * Groups consecutive outline nodes of one fragment type under a name, spanning from its first
 * child's start to the end of its last child. Groups grow through appendNode, which can also merge
 * in another group's trailing children. insertInFront rebuilds a group with new nodes ahead of it,
 * and split cuts a group apart at absolute positions. Length, containment, type and equality all
 * come from the current children, so an empty group has length -1.
 */
package com.lanronia.ui.internal.outline;

import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class SQLGroupOutlineNode extends SQLOutlineNode {
	private String mName;
	
	
	//Constructors
	public SQLGroupOutlineNode(int offset, String name, ISQLOutlineNode parent){
		super(offset);
		mParent = parent;
		mName = name;
	}
	
	//Overridden methods
	public String toString(){
		 // The suffix argument is empty only when there is exactly one child, so the plural
		 // wording appears for zero or several children.
		 return NLS.bind(Messages.SQLGroupOutlineNode_1, new Object[] { mName,
         getChildren().size(),
         (getChildren().size() == 1) ? "" : Messages.SQLGroupOutlineNode_2 }); //$NON-NLS-1$
	}

	
	
	
	//Public API
	
	//Should only ever add to the end of the group
	public void addToGroup(ISQLOutlineNode node){
		addChild(node);
	}
	
	public void addToGroup(List<ISQLOutlineNode> nodes){
		addChildren(nodes);
	}
	
	public void removeFromGroup(ISQLOutlineNode node){
		removeChild(node);
	}
	
	public int getLength(){
		if(getChildList().size() > 0){
			ISQLOutlineNode firstChild = getChildList().get(0);
			ISQLOutlineNode lastChild = getChildList().get(getChildList().size() - 1); 
			// A first child at 10 and a last child at 40 with length 5 give 40 - 10 + 5 = 35.
			return lastChild.getStartPosition() - firstChild.getStartPosition() + lastChild.getLength();
		} else {
			return -1;
		}
	}
	
	public boolean equals(Object obj){
		if (obj instanceof SQLGroupOutlineNode){
			
			//Semantically null or not, two nodes are different if one of them has a null parent and the other doesn't 
			if ((this.getParent() == null && ((SQLGroupOutlineNode) obj).getParent() != null ) || 
				(this.getParent() != null && ((SQLGroupOutlineNode) obj).getParent() == null )){
				return false;
			}
			
			//If this and obj both have no parents or their parents are equal...
			if ( (this.getParent() == null && ((SQLGroupOutlineNode)obj).getParent() == null ||
					this.getParent().equals( ((SQLGroupOutlineNode)obj).getParent() ) 
						&& this.getLength() == ((SQLGroupOutlineNode) obj).getLength() ) ){				
				
				//Compare the children...
				List thisChildren = this.getChildren();
				List objChildren = ((SQLGroupOutlineNode)obj).getChildren();		
		
				
				if (thisChildren.size() != objChildren.size()){
					return false;
				}
								
				for (int i = 0; i < thisChildren.size(); i++){
					if(!thisChildren.get(i).equals(objChildren.get(i))){
						return false;
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	//Spreads a node group over multiple nodes. Splits occur at positions 
	//defined by the corresponding integers in positions.
	//Positions should always be relative the start of the parse tree.
	public List<SQLGroupOutlineNode> split(List<Integer> positions){
		
		List<SQLGroupOutlineNode> list = new ArrayList<SQLGroupOutlineNode>();
		
		if(positions.isEmpty()){
			list.add(this);
			return list;
		}
		
				
		// A position outside this group is removed from the caller's list and the remaining
		// positions are tried, so the list is consumed as splitting proceeds.
		if(!containsPosition(positions.get(0))){
			positions.remove(0);
			return split(positions);
		} 
		else {
			int index = SQLOutlineUtil.getOffsetFromList(getChildren(), positions.get(0));
			
			int groupStart = getChildren().get(0).getStartPosition();
			
					
			SQLGroupOutlineNode firstGroup = new SQLGroupOutlineNode(groupStart, mName, mParent);
			firstGroup.addChildren(new ArrayList<ISQLOutlineNode>(getChildren().subList(0, index)));
		
			// The second half starts where the first half ends and is split again by the remaining
			// positions.
			SQLGroupOutlineNode secondGroup = new SQLGroupOutlineNode(firstGroup.getStartPosition() + firstGroup.getLength(), 
					mName, mParent);
			secondGroup.addChildren(new ArrayList<ISQLOutlineNode>(getChildren().subList(index, getChildren().size())));
			
			list.add(firstGroup);
			positions.remove(0);
			list.addAll(secondGroup.split(positions));
		}
		
		return list;
	}
	
	public boolean containsPosition(int position){
		if ( position >= getStartPosition() && 
				position < getStartPosition() + getLength()){
			return true;
		}
		
		return false;
	}
	
	public void appendNode(ISQLOutlineNode node){
		// Merging is allowed only into an empty group or between nodes of the same type; the empty
		// check also keeps getType from reading a missing first child.
		if(getChildList().size() == 0 || node.getType().equals(getType())){
			if(node instanceof SQLFragmentOutlineNode){
				addToGroup(node);
			}
			if(node instanceof SQLGroupOutlineNode){
				SQLGroupOutlineNode group = (SQLGroupOutlineNode) node;
				List<ISQLOutlineNode> newNodes;
				// Only the other group's children from the index returned for this group's end
				// position onward are appended, through addChildren, which does not reset their
				// parent.
				int index = SQLOutlineUtil.getOffsetFromList(group.getChildren(), getStartPosition() + getLength());
				newNodes = group.getChildren().subList(index, group.getChildren().size());
				addToGroup(newNodes);
			}
		} else {
			throw new IllegalArgumentException("Cannot merge nodes of different types");
		}
	}
	
	public SQLGroupOutlineNode insertInFront(List<ISQLOutlineNode> nodes){
		
		if (nodes.isEmpty()){
			return this;
		} else {
			// The new group starts at the first inserted node, appends the nodes in order, then
			// merges this group's children behind them.
			SQLGroupOutlineNode group = new SQLGroupOutlineNode(nodes.get(0).getStartPosition(), mName, mParent);
			
			for (int i = 0; i < nodes.size(); i++){
				group.appendNode(nodes.get(i));
			}

			group.appendNode(this);
			return group;
		}
	}
	
	
	//MARK: overriding ISQLOutlineNodeMethods
	public EnumFragmentType getType() {
		// Requires a non-empty group; an empty child list throws IndexOutOfBoundsException.
		return getChildren().get(0).getType();
	}
}
