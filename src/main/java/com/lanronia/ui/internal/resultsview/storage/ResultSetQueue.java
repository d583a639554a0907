/*
 * Buffers result set items in first-in, first-out order against a quota that isQuotaOverfilled
 * compares with the queue size. Each resetQuota call empties the queue. It also sets the quota
 * back to 1 for a NORMAL or null type, or grows it Fibonacci-style up to a cap of 1000. The
 * getters return new lists.
 */
package com.lanronia.ui.internal.resultsview.storage;

import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumResultSetType;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

public class ResultSetQueue {
	private Queue<ResultSetItem> queue = new LinkedList<ResultSetItem>();
	
	private static final int MAX_QUOTA = 1000;
	
	//the quota grows as a Fibonacci sequence: 1 1 2 3 5 8 13...
	//so, next will be quota = previous quota + quota
	private int quota = 1;
	/**
	 * Together with quota, holds the last two terms of the sequence.
	 */
	private int previousQuota = 1;
	
	public void storeResultSet(DataStorage sqlEngineData, ETSQLEngineRequestJobBase sqlRequestJob, BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID, boolean lastRequestProcedure) {
		queue.add(new ResultSetItem(sqlEngineData, sqlRequestJob, sqlEngineBatchInfo, resultSetID, lastRequestProcedure));
	}
	
	/**
	 * True once the size reaches the quota, for example with quota 3 it is true at 3 items.
	 */
	public boolean isQuotaOverfilled() {
		if (queue.size() >= quota)
			return true;
		else
			return false;
	}
	
	public void resetQuota() {
		resetQuota(null);
	}
	
	public void resetQuota(EnumResultSetType resultSetType) {
		// The test reduces to a null type or NORMAL.
		if (resultSetType != null && resultSetType == EnumResultSetType.NORMAL || resultSetType == null) {
			previousQuota = 1;
			quota = 1;
		}
		else {
			// Traced from 1 and 1, resets give 2, 3, 5, 8, then 610 and 987 give 1597, which
			// exceeds the cap until the next reset sets it to 1000.
			if (quota >= MAX_QUOTA)
				quota = MAX_QUOTA;
			else {
				int tmp = previousQuota;
				previousQuota = quota;
				quota += tmp;
			}
		}
		
		// Runs on every path, so stored items are dropped whichever way the quota changed.
		queue.clear();
	}
	
	public Queue<ResultSetItem> getStoredResultSets(){
		Queue<ResultSetItem> q = new LinkedList<ResultSetItem>();
		// Changes to the returned list leave the stored queue alone, but the items in it are the
		// same objects.
		for (ResultSetItem r : queue) 
			q.add(r);
		return q;
	}
	
	public Queue<ResultSetItem> getStoredResultSets(Integer resultSetID){
		Queue<ResultSetItem> q = new LinkedList<ResultSetItem>();
		for (ResultSetItem r : queue) 
			if (Objects.equals(r.getResultSetID(), resultSetID))
			q.add(r);
		return q;
	}
	
	public int getSize() {
		return queue.size();
	}
}
