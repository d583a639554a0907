package com.lanronia.talon.core.contentproviders;

import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbconnection.SessionOptions;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.talon.core.db.IETSQLRequestParent;
import com.lanronia.talon.core.support.IETContentProvider;

import java.util.List;

/**
 * The connection of a datasource to its database server and what is read
 * through it.
 */
public interface IETDBContentProvider extends IETContentProvider {

	/** @return how to connect to the datasource; never null, connected or not. */
	ServerIdentifier getNativeDatasource();

	/**
	 * Opens the connection, if it is not open.
	 *
	 * @throws com.lanronia.dbconnection.ConnectionRuntimeException when the server refuses it
	 */
	void connect();

	/** @return the catalogs (databases) of the server, in its order. */
	List<String> getCatalogs();

	/**
	 * @return the provider's open connection, for reading the catalog's metadata
	 * @throws com.lanronia.dbconnection.ConnectionRuntimeException when it is not connected
	 */
	ConnectionWrapper getMetadataConnection();

	/** @return the results of the owner's (an editor's) last request, or null. */
	DataStorage getSQLEngineData(Object ownerId);

	BatchInfoCollection getSQLEngineBatchInfo(Object ownerId);

	/** Cancels the owner's running statement. */
	void cancelSQLEngineRequest(Object ownerId);

	boolean isSQLEngineCreated(Object ownerId);

	/** Drops the owner's results and engine. */
	void removeSQLEngine(Object ownerId);

	/** @return the session options of the request parent's connection. */
	SessionOptions getSessionOptions(IETSQLRequestParent parent);

	/** Applies the changed session options to the request parent's connection. */
	void setSessionOptions(IETSQLRequestParent parent);

	/** @return the column's datatype as the server writes it, e.g. VARCHAR(20). */
	String getDatatypeDescription(Column column);

	/** Adds the model listeners contributed to the provider. */
	void registerContributedModelListeners();
}
