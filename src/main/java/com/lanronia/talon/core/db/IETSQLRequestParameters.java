package com.lanronia.talon.core.db;

/**
 * The settings that every SQL request has: the catalog it runs in, the
 * source (editor id) it is logged for and the number of rows fetched
 * between two progress callbacks.
 */
public interface IETSQLRequestParameters {

	/** @return the catalog (database) to switch to before running, or null to stay. */
	String getCatalog();

	void setCatalog(String catalog);

	/** @return the id of the source (editor) the request is logged for. */
	String getSourceId();

	void setSourceId(String sourceId);

	/** @return the number of rows fetched between two "rows returned" callbacks. */
	int getMaxBatchSize();
}
