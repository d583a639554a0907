/*
 * Tracks one transaction over a connection that subclasses supply through getConnectionWrapper and
 * getConnection. startTransaction turns auto-commit off, sets the inTransaction flag and obtains
 * an ID. Callers then record ExecutionEvent objects until commit or rollback ends the transaction,
 * turns auto-commit back on, clears the events and blanks the ID. These three methods check the
 * connection first and throw when called out of order, such as a commit with no open transaction.
 * Oracle servers get the ID from the database and other servers get a random UUID.
 */
package com.lanronia.sqlengine.transaction;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.connectionpool.ConnectionPool;
import com.lanronia.dbconnection.utils.EnumLoggingType;
import com.lanronia.dbconnection.utils.StatementLogger;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An abstract class that yields the logic for an object that is responsible for
 * transactions.
 */
public abstract class AbstractTransactionHandler implements ITransactionHandler
{

	/**
	 * The single bind variable is JDBC parameter 1, registered as a VARCHAR out parameter in
	 * generateTransactionID.
	 */
	private static final String SQL_TRANSACTION_ID_ORACLE = "BEGIN :id_tran := DBMS_TRANSACTION.local_transaction_id(TRUE); END;"; //$NON-NLS-1$

	protected static final String DBMS_OUTPUT_ENABLE_COMMAND = "BEGIN DBMS_OUTPUT.ENABLE; END;"; //$NON-NLS-1$
	protected static final String DBMS_OUTPUT_DISABLE_COMMAND = "BEGIN DBMS_OUTPUT.DISABLE; END;"; //$NON-NLS-1$

	protected ConnectionPool connectionPool;
	protected ServerIdentifier serverIdentifier;
	protected ConnectionWrapper connectionWrapper;
	/**
	 * Events recorded during the open transaction; emptied only by a successful commit or
	 * rollback.
	 */
	protected List<ExecutionEvent> executionEvents;
	/**
	 * Guards the required call order: startTransaction only when false, commit, rollback and
	 * getExecutionEvents only when true.
	 */
	protected boolean inTransaction;
	
	// Transaction ID.
	protected String id;

	protected AbstractTransactionHandler( ConnectionPool connectionPool, ServerIdentifier serverIdentifier )
	{
		this.connectionPool = connectionPool;
		this.serverIdentifier = serverIdentifier;

		executionEvents = new ArrayList<ExecutionEvent>();
		inTransaction = false;
		id = ""; //$NON-NLS-1$
	}
	
	/**
	 * @throws TransactionException
	 */
	public synchronized boolean commit() throws TransactionException
	{
		if( !isConnected() )
		{
			throw new TransactionException( Messages.AbstractTransactionHandler_7 );
		}
		if( !isTransactionStarted() )
		{
			throw new TransactionException( Messages.AbstractTransactionHandler_0 );
		}

		try
		{
			// The commit runs before any state is reset, so if it throws, the method returns false
			// with the transaction still marked open and its events kept.
			getConnectionWrapper().commit();
			getConnectionWrapper().setAutoCommit( true );
			executionEvents.clear();
			inTransaction = false;
			id = ""; //$NON-NLS-1$
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}

	public boolean isTransactionStarted()
	{
		return inTransaction;
	}

	/**
	 * @throws TransactionException
	 */
	public synchronized boolean rollback() throws TransactionException
	{
		if( !isConnected() )
		{
			throw new TransactionException( Messages.AbstractTransactionHandler_8 );
		}
		if( !isTransactionStarted() )
		{
			throw new TransactionException( Messages.AbstractTransactionHandler_4 );
		}

		try
		{
			// As in commit, a failure here returns false and leaves the flag, events and ID
			// unchanged.
			getConnectionWrapper().rollback();

			getConnectionWrapper().setAutoCommit( true );
			executionEvents.clear();
			inTransaction = false;
			id = ""; //$NON-NLS-1$
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}

	/**
	 * @throws ConnectionException
	 */
	public synchronized boolean startTransaction() throws ConnectionException
	{
		if( !isConnected() )
		{
			throw new ConnectionException( Messages.AbstractTransactionHandler_9 );
		}
		if( isTransactionStarted() )
		{
			throw new TransactionException( Messages.AbstractTransactionHandler_5 );
		}

		try
		{
			// Auto-commit is switched off on the connection from getConnection, while commit and
			// rollback restore it on the one from getConnectionWrapper.
			getConnection().setAutoCommit( false );
			inTransaction = true;
			// The ID is fetched after auto-commit is off, so on Oracle the query runs inside the
			// new transaction.
			id = generateTransactionID();
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}

	public void addExecutionEvent( ExecutionEvent executionEvent )
	{
		executionEvents.add( executionEvent );
	}

	/**
	 * @throws TransactionException
	 */
	public List<ExecutionEvent> getExecutionEvents() throws TransactionException
	{
		if( !isTransactionStarted() )
		{
			throw new TransactionException( Messages.AbstractTransactionHandler_6 );
		}
		// Returns the handler's own list, so callers see later additions and the clearing done by
		// commit or rollback.
		return executionEvents;
	}

	public String getTransactionID()
	{
		return id;
	}

	protected abstract ConnectionWrapper getConnectionWrapper();

	public abstract ConnectionWrapper getConnection();

	protected boolean hasTransactionWithSuccessfulEvents()
	{
		// True only if a transaction is open and at least one event succeeded; for events [failed,
		// succeeded] the loop returns true at the second event.
		if( isTransactionStarted() )
		{
			for( ExecutionEvent executionEvent : executionEvents )
			{
				if( executionEvent.getSuccess() ) return true;
			}
		}
		return false;
	}

	protected boolean isConnected()
	{
		// The null check comes first so isConnected is never called on a missing wrapper.
		if( getConnectionWrapper() != null && getConnectionWrapper().isConnected() ) { return true; }
		return false;
	}
	
	// Generates the transaction ID.
	// Oracle: Uses DBMS to get the ID.
	// Others: Randomly generates a UUID.
	protected String generateTransactionID(){
		String transactionId;
		if( this.serverIdentifier.getServerType() == EnumServerType.ORACLE ){
			CallableStatement callableStatement = null;
			try{
				// Sends a callable statement.
				callableStatement = this.getConnectionWrapper().prepareCall( AbstractTransactionHandler.SQL_TRANSACTION_ID_ORACLE );
				callableStatement.registerOutParameter( 1, java.sql.Types.VARCHAR );
				callableStatement.execute();
				// Stores the ID and checks the content of the ID.
				transactionId = callableStatement.getString( 1 ) != null ? callableStatement.getString( 1 ) : ""; //$NON-NLS-1$
			}catch( SQLException e ){
				// SQL failures are swallowed here and leave the ID empty, so startTransaction
				// still succeeds.
				transactionId = ""; //$NON-NLS-1$
			}finally{
				if( callableStatement != null ){
					try{
						callableStatement.close();
					}catch( SQLException e ){
					}
				}
			}
		}else{
			transactionId = UUID.randomUUID().toString();
		}
		return transactionId;
	}
	
	/**
	 * This method handles enabling/disabling of Oracle Server Output. 
	 * 
	 * @param isServerOutputEnabled
	 *            Should server output be enabled
	 */
	public static void setOracleServerOutput( ConnectionWrapper conn, boolean isServerOutputEnabled )
	{
		Statement stmt = null;
		
		try {
			
			//-----------------------------------------
			// If Oracle: Disable or enable server output
			//-----------------------------------------
			ConnectionDef connDef = conn.getParent();
			// Only Oracle connections with a known parent definition are affected; for any other
			// connection the method does nothing.
			if ( connDef != null && connDef.getServerType() == EnumServerType.ORACLE)
			{
				stmt = conn.createStatement();
				
				if ( isServerOutputEnabled )
				{
					// Each command is logged before it runs, so it appears in the log even if
					// execution then fails.
					StatementLogger.log( conn.getParent(), DBMS_OUTPUT_ENABLE_COMMAND, EnumLoggingType.DEFAULT );
					stmt.execute( DBMS_OUTPUT_ENABLE_COMMAND );
				}
				else
				{
					StatementLogger.log( conn.getParent(), DBMS_OUTPUT_DISABLE_COMMAND, EnumLoggingType.DEFAULT );
					stmt.execute( DBMS_OUTPUT_DISABLE_COMMAND );	
				}
			}
		}			
		catch (SQLException e)
		{

		}
		finally {
			// The statement exists only on the Oracle path, so it stays null and is not closed
			// otherwise.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
			}
		}
	}
}
