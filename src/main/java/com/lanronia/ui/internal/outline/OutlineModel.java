/*
 * Keeps the top-level outline nodes of an SQL document and updates them after each edit instead of
 * rebuilding them. update keeps the nodes before the edit, builds nodes for the current statements
 * and splits any group the edit cuts, joining its pieces with the new nodes. It then appends the
 * later nodes, shifted by the displacement. The helpers change the lists that update passes in,
 * and the old list must still be in place until its tail has been read.
 */
package com.lanronia.ui.internal.outline;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLErrorCommand;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.ISQLPlusCommand;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.IRegion;

public class OutlineModel {

	//This variable holds the shown information
	private List<ISQLOutlineNode> topLevelStatements;
	
	public OutlineModel()
	{
		topLevelStatements = new ArrayList<ISQLOutlineNode>();		
	}

	/**
	 * Inclusive at both ends: a node at 10 with length 5 lies inside [10,15] but not inside
	 * [11,15].
	 */
	private boolean isNodeInsideSegment(ISQLOutlineNode node, int start, int end){
		if (start<=node.getStartPosition() && end>=node.getStartPosition()+node.getLength()){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns up to two groups the edit may cut. The first is the last kept node, flagged false
	 * because it still sits at the end of currentNodes. The second is the last removed node,
	 * flagged true and skipped if it lies wholly inside the edit.
	 */
	private List<SQLGroupOutlineNode> getGroupsToReprocess(List<ISQLOutlineNode>currentNodes, List<ISQLOutlineNode>removedNodes,List<Boolean>groupAlreadyRemoved,int start,int end){
		List<SQLGroupOutlineNode>list=new ArrayList<SQLGroupOutlineNode>();
		if (!currentNodes.isEmpty() && currentNodes.get(currentNodes.size()-1) instanceof SQLGroupOutlineNode){
			list.add((SQLGroupOutlineNode) currentNodes.get(currentNodes.size()-1));
			groupAlreadyRemoved.add(false);
		}
		
		if (removedNodes!=null && !removedNodes.isEmpty()){
			ISQLOutlineNode lastRemoved=removedNodes.get(removedNodes.size()-1);
			if (lastRemoved instanceof SQLGroupOutlineNode && !isNodeInsideSegment(lastRemoved, start, end)){
				list.add((SQLGroupOutlineNode) lastRemoved);
				groupAlreadyRemoved.add(true);
			}
		}
		return list;
		
	}

	/**
	 * Moves nodes from the front of the list into the group while their type matches, dropping
	 * each one from the list. An empty group takes the first node of any type. A SELECT group
	 * given [SELECT, INSERT] leaves [INSERT].
	 */
	private void appendNodesToGroup(SQLGroupOutlineNode group,List<ISQLOutlineNode>nodes){

		for (Iterator<ISQLOutlineNode> iterator = nodes.iterator(); iterator.hasNext();)
		{
			ISQLOutlineNode newNode = (ISQLOutlineNode) iterator.next();
			if (!group.getChildren().isEmpty() && !group.getType().equals(newNode.getType())){
					break;
			}
			group.appendNode(newNode);
			iterator.remove();
		}
		
	}

	/**
	 * Moves the trailing run of addedNodes whose type matches the group into prefixNodes, shifts
	 * the group and puts the run in front of it. Added [INSERT, SELECT, SELECT] with a SELECT
	 * group gives j=1 and leaves [INSERT].
	 */
	private SQLGroupOutlineNode prefixGroupWithNodes(SQLGroupOutlineNode secondGroup,List<ISQLOutlineNode>addedNodes,int displacement,List<ISQLOutlineNode>prefixNodes){
		if (secondGroup.getChildren().isEmpty()){
			//split after its last node: nothing of the group follows the changes
			return null;
		}
		int j=addedNodes.size();
		for (int i=addedNodes.size()-1;i>=0;i--){
			if (addedNodes.get(i).getType().equals(secondGroup.getType())){
				j=j-1;
			}else{
				break;
			}				
		}
		if (j<addedNodes.size()){
			prefixNodes.addAll(addedNodes.subList(j, addedNodes.size()));
			addedNodes.removeAll(prefixNodes);
		}
		secondGroup.moveToRight(displacement);
		return secondGroup.insertInFront(prefixNodes);
	}

	/**
	 * Rebuilds a cut group from its split pieces. Which pieces survive depends on whether start
	 * and end fall inside the group.
	 */
	private void processSubgroups(SQLGroupOutlineNode reprocessedGroup, 
				List<SQLGroupOutlineNode> subgroups, List<ISQLOutlineNode> currentNodes, 
				List<ISQLOutlineNode> newNodes, List<ISQLOutlineNode> prefixNodes, 
				int start, int end, int displacement) {
		// The edit lies inside the group, so the middle piece is dropped. If no new node is left
		// between head and tail, they merge when their types match.
		if (reprocessedGroup.containsPosition(start) && reprocessedGroup.containsPosition(end)){
			subgroups.remove(1);
			
			SQLGroupOutlineNode firstGroup=subgroups.get(0);
			currentNodes.add(firstGroup);
			appendNodesToGroup(firstGroup,newNodes);
			SQLGroupOutlineNode secondGroup=null;
			if (subgroups.size()>1){
				secondGroup=prefixGroupWithNodes(subgroups.get(1),newNodes,displacement,prefixNodes);
			}
			boolean groupsMerged=false;
			if (!newNodes.isEmpty()){
				//we have more elements to put into the first group
				currentNodes.addAll(newNodes);
			}else if (secondGroup!=null){
				groupsMerged=mergeGroupsIfPossible(firstGroup,secondGroup);
			}
			if (!groupsMerged && secondGroup!=null){
				currentNodes.add(secondGroup);
			}				
		}
		// The edit runs past the group's end, so only the head survives and the remaining new
		// nodes follow it.
		if (reprocessedGroup.containsPosition(start) && !reprocessedGroup.containsPosition(end)){
			subgroups.remove(1);
			currentNodes.add(subgroups.get(0));
			appendNodesToGroup(subgroups.get(0),newNodes);
			currentNodes.addAll(newNodes);
		}			
		// The edit begins before the group, so the head is dropped and the tail may merge into a
		// group already at the end of currentNodes.
		if (!reprocessedGroup.containsPosition(start) && reprocessedGroup.containsPosition(end)){
			subgroups.remove(0);
			SQLGroupOutlineNode group=prefixGroupWithNodes(subgroups.get(0),newNodes,displacement,prefixNodes);
	                boolean groupsMerged=false;	
			if (newNodes.isEmpty() && !currentNodes.isEmpty()){
				ISQLOutlineNode lastNode=currentNodes.get(currentNodes.size()-1);
				if (lastNode instanceof SQLGroupOutlineNode){
					groupsMerged=mergeGroupsIfPossible((SQLGroupOutlineNode)lastNode,group);
				}
			}
			if (!groupsMerged){
				currentNodes.addAll(newNodes);
				if (group!=null){
					currentNodes.add(group);
				}
			}
		}		
	}

	/**
	 * offset+length-displacement is the edit's end in old coordinates. Replacing 4 characters at
	 * 100 with 10 gives region (100,10), displacement 6 and old end 104.
	 */
	public void update(IFragmentManager fragmentManager, IRegion region, int displacement){
		IStatementContainer[]statements=fragmentManager.getStatements();
		List<ISQLOutlineNode>currentNodes=new ArrayList<ISQLOutlineNode>();
		//Copy the nodes that precede the changes
		int startDamage=0;
		int endDamage=0;
		List<ISQLOutlineNode>removedNodes=null;
		List<ISQLOutlineNode>prefixNodes=new ArrayList<ISQLOutlineNode>();
		if (topLevelStatements.size()!=0){
			startDamage=SQLOutlineUtil.getOffsetFromList(topLevelStatements, region.getOffset());
			currentNodes.addAll(topLevelStatements.subList(0, startDamage));
			endDamage=SQLOutlineUtil.getOffsetFromList(topLevelStatements,(region.getOffset()+region.getLength()-displacement));
			// A view of the old list, read before topLevelStatements is replaced.
			removedNodes=topLevelStatements.subList(startDamage, endDamage);
		}

		List<ISQLOutlineNode>addedNodes=createNodes(region.getOffset(),statements);
		List<Boolean>alreadyRemoved=new ArrayList<Boolean>();
		int start=region.getOffset();
		int end=region.getOffset()+region.getLength()-displacement;
		List<SQLGroupOutlineNode>groupsToReprocess=getGroupsToReprocess(currentNodes,removedNodes,alreadyRemoved,start,end);
		boolean insertedIntoGroup=false;
		for (int i=0;i<groupsToReprocess.size();i++){
			SQLGroupOutlineNode groupToReprocess=groupsToReprocess.get(i);
			if (groupToReprocess!=null){
				if (groupToReprocess.containsPosition(start) || groupToReprocess.containsPosition(end)){
					List<Integer> positions=new ArrayList<Integer>();
					positions.add(start);
					positions.add(end);
					List<SQLGroupOutlineNode> subgroups=groupToReprocess.split(positions);
					// A kept group sits at the end of currentNodes, so it is removed before its
					// pieces are added back.
					if (!alreadyRemoved.get(i)){
						currentNodes.remove(currentNodes.size()-1);
					}
					processSubgroups(groupToReprocess,subgroups,currentNodes,addedNodes, 
							prefixNodes,start,end,displacement);					
					insertedIntoGroup=true;
				}
			}
		}
		
		// After a split, processSubgroups has already placed addedNodes, so adding them here would
		// duplicate them.
		if (!insertedIntoGroup){
			currentNodes.addAll(addedNodes);
		}
		//Moves accordingly all objects to the right
		addMovedNodes(currentNodes, endDamage, displacement);
		topLevelStatements=new ArrayList<ISQLOutlineNode>(currentNodes);
	}

	/**
	 * index is endDamage in the old list. Each old node from that index on is shifted and
	 * appended.
	 */
	private void addMovedNodes(List<ISQLOutlineNode>nodes,int index,int displacement){
		if (index<topLevelStatements.size()){
			List<ISQLOutlineNode>objectsToBeMoved=topLevelStatements.subList(index,topLevelStatements.size());
			if (!objectsToBeMoved.isEmpty()){
				nodes.addAll(updateObjects(objectsToBeMoved,displacement));
			}
		}
		topLevelStatements=new ArrayList<ISQLOutlineNode>(nodes);		
	}
	
	/**
	 * Merges only when firstGroup has children and both groups share a type; otherwise the caller
	 * keeps them apart.
	 */
	private boolean mergeGroupsIfPossible(SQLGroupOutlineNode firstGroup, SQLGroupOutlineNode secondGroup){
		if (firstGroup!=null && secondGroup!=null && !firstGroup.getChildren().isEmpty()){
			if (firstGroup.getType().equals(secondGroup.getType())){
				firstGroup.appendNode(secondGroup);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shifts each node in place, so any other reference to it sees the new position.
	 */
	private List<ISQLOutlineNode> updateObjects(List<ISQLOutlineNode> leftObjects,int displacement){
		List<ISQLOutlineNode>newList=new ArrayList<ISQLOutlineNode>();
		for (Iterator<ISQLOutlineNode> iterator = leftObjects.iterator(); iterator.hasNext();) {
			ISQLOutlineNode outlineNode = (ISQLOutlineNode) iterator.next();
			outlineNode.moveToRight(displacement);
			newList.add(outlineNode);
		}
		return newList;
	}
	
	/**
	 * Drops error and SQL*Plus commands, skipped batches and statements whose first owned fragment
	 * is a batch separator.
	 */
	private List<ISQLOutlineNode> createNodes(int startOffset,IStatementContainer[] statements){
		
		ArrayList<ISQLFragment> list = new ArrayList<ISQLFragment>();
		
		// Process each SQL Statement
		for (int x = 0; x < statements.length; ++x)
		{
			// Get the statement wrapped in the container
			ISQLFragment frag = statements[x].getStatement();
			EnumFragmentType ownedFragID = frag.getType(); //by default we use the type of the batch
			ISQLFragment[] ownedFrags = frag.getOwnedFragments();
			if (ownedFrags.length>0){
				ownedFragID=ownedFrags[0].getType();
			}

			if (!(frag instanceof ISQLErrorCommand) && !(frag instanceof ISQLPlusCommand)){
				if (!frag.skipBatch() && ownedFragID!=EnumFragmentType.BATCHSEPARATOR){
					list.add(frag);
				}
			}
		}
		ArrayList<ISQLOutlineNode>nodeList=SQLOutlineUtil.createNodeList(startOffset, (ISQLFragment[]) list.toArray(new ISQLFragment[list.size()]), null);
		return nodeList;
	}

	/**
	 * Returns the live list; update replaces it, so a stored reference becomes outdated.
	 */
	public List<ISQLOutlineNode> getTopLevelStatements() {
		return topLevelStatements;
	}
	
	
}
