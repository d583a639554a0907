/*
 * Defines a node of the SQL outline tree: parent and child links, a text span given by start
 * position and length, a fragment type, and a way to shift that span right after an edit.
 */
package com.lanronia.ui.internal.outline;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.List;

public interface ISQLOutlineNode {
	public boolean hasChildren();
	public ArrayList<ISQLOutlineNode> getChildren();
	public ISQLOutlineNode getParent();
	public void setParent(ISQLOutlineNode parent);
	public int getStartPosition();
	public int getLength();
	public List<ISQLFragment> getFragmentsBelow();
	public void moveToRight(int moveAmount);
	public boolean containsPosition(int pos);
	public EnumFragmentType getType();
}
