/*
 * Keeps transaction state for one multi-page SQL editor. A connection is fetched lazily from the
 * editor's server identifier and reserved in the pool under the editor's object id. startEvent
 * opens a transaction when auto-commit is off. commitEvent records the pending event and, in
 * auto-commit mode, commits or rolls back. Model change events swap the server identifier and drop
 * the cached connection, event list and transaction flag, then notify every registered transaction
 * listener. Auto-commit is read from the editor's session options when connected, falling back to
 * a preference value read at construction.
 */
package com.lanronia.ui.internal.execution;

import com.lanronia.dbconnection.ConnectionRuntimeException;
import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.SessionOptions;
import com.lanronia.dbconnection.connectionpool.FactoryConnectionPool;
import com.lanronia.dbconnection.utils.options.OptionChoice;
import com.lanronia.sqlengine.transaction.AbstractTransactionHandler;
import com.lanronia.sqlengine.transaction.SimpleExecutionEvent;
import com.lanronia.talon.core.contentproviders.ETDBContentProviderEvent;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceChangedEvent;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.transaction.IETTransactionHandler;
import com.lanronia.talon.core.transaction.IETTransactionListener;
import com.lanronia.talon.core.transaction.TransactionSupport;
import com.lanronia.talon.core.utils.ETPreferenceUtil;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionHandler extends AbstractTransactionHandler implements IETTransactionHandler {

    private MultiPageSQLEditor multiPageSQLEditor;
    private List<IETTransactionListener> listeners;
    /**
     * Name of the pending event. It is stored only while a transaction is started and is cleared
     * once commitEvent records it.
     */
    private String event;
    /**
     * Preference default for the server type at construction, used whenever session options give
     * no answer.
     */
    private boolean initialAutoCommit;

    public TransactionHandler(MultiPageSQLEditor multiPageSQLEditor) {
        super(FactoryConnectionPool.create(), multiPageSQLEditor.getContentProvider().getNativeDatasource());
        this.multiPageSQLEditor = multiPageSQLEditor;
        listeners = new ArrayList<IETTransactionListener>();
        // Reads serverIdentifier right after the super call, so it must already be non-null here.
        initialAutoCommit = ETPreferenceUtil.getAutoCommit(serverIdentifier.getServerType());
    }

    /**
     * The event name is stored before the transaction check below. So with auto-commit off and no
     * transaction yet, the first call opens a transaction without keeping its event, and later
     * calls do keep theirs.
     */
    public void startEvent(String event) {
        // We only keep track of events for the latest transaction
        if (isTransactionStarted()) {
            this.event = event;
        }

        // If not auto commit, open a transaction and apply the session's isolation level.
        if (!isAutoCommit()) {
            if (!isTransactionStarted()) {
                // Isolation is applied only when a transaction was actually opened. A SQLException
                // is rethrown unchecked, so callers see a RuntimeException.
                if (startTransaction()) {
                    try {
                        getConnectionWrapper().setTransactionIsolation(getTransactionIsolation());
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    public void commitEvent(boolean success) {
        // Does nothing unless a transaction is open and an event is pending. A second call for the
        // same event therefore records nothing.
        if (isTransactionStarted() && event != null) {
            addExecutionEvent(new SimpleExecutionEvent(event, success));
            event = null;
            // In auto-commit mode each event closes its own transaction: success commits and
            // failure rolls back. With auto-commit off the transaction stays open.
            if (isAutoCommit() && isTransactionStarted()) {
                if (success) {
                    commit();
                } else {
                    rollback();
                }
            }
        }
    }

    public void onModelChanged(IETModelChangeEvent event) {
        if (event instanceof ETDBContentProviderEvent) {
            // Content provider events of type 0 rebind to the provider's native datasource, and
            // type 1 clears the identifier. Other types change nothing but still notify listeners
            // below.
            switch (event.getEventType()) {
                case 0:
                    reset(((IETDBContentProvider) ((ETDBContentProviderEvent) event).getSource()).getNativeDatasource());
                    break;
                case 1:
                    reset(null);
                    break;
                default:
            }
        } else if (event instanceof ETDatasourceChangedEvent) {
            switch (event.getEventType()) {
                case 1:
                    reset(null);
                    break;
                // Type 3 carries a datasource id as its source. The configuration lookup result is
                // dereferenced without a null check.
                case 3:
                    String datasourceId = (String) ((ETDatasourceChangedEvent) event).getSource();
                    reset((ServerIdentifier) ETConfigurationManager.getDatasourcebyID(datasourceId).getData());
                    break;
                default:
            }
        }
        notifyTransactionListeners();
    }

    public void releaseConnection(ConnectionWrapper connection) {
        // do nothing unless this is the current connection
        if (connection != this.connectionWrapper) {
            return;
        }
        // otherwise, rollback and release the current connection.
        if (!isAutoCommit() && isTransactionStarted()) {
            rollback();
        }
        try {
            connectionPool.removeConnection(this.connectionWrapper);
        } catch (NullPointerException e) {
        }
    }

    public ConnectionWrapper getConnection() {
        // Checks the raw field first, so setTransactionIsolation runs only when this call is the
        // one that fetches a new connection. The second getConnectionWrapper call returns the
        // now-cached connection.
        if ((connectionWrapper == null) && (getConnectionWrapper() != null)) {
            setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
        return getConnectionWrapper();
    }

    public void addTransactionListener(IETTransactionListener transactionListener) {
        // Uses contains, so a listener equal to one already registered is not added twice.
        if (!this.listeners.contains(transactionListener)) {
            this.listeners.add(transactionListener);
        }
    }

    public void removeTransactionListener(IETTransactionListener transactionListener) {
        this.listeners.remove(transactionListener);
    }

    public synchronized void notifyTransactionListeners() {
        // Listeners are called in registration order.
        for (Iterator<IETTransactionListener> iter = listeners.iterator(); iter.hasNext();) {
            iter.next().handleNotification();
        }
    }

    /**
     * Drops the cached connection without releasing it or rolling back. The next
     * getConnectionWrapper fetches a fresh one for the new identifier, or returns null when the
     * identifier is null.
     */
    protected void reset(ServerIdentifier serverIdentifier) {
        this.serverIdentifier = serverIdentifier;
        this.connectionWrapper = null;
        this.executionEvents = new ArrayList<>();
        this.inTransaction = false;
    }

    @Override
    public boolean isAutoCommit() {
        IETDBContentProvider connectionSupport = multiPageSQLEditor.getContentProvider();
        // Session options are consulted only when connected, not mid-connect, and with a known
        // server.
        if (connectionSupport != null && connectionSupport.isConnected() && !connectionSupport.isConnecting()
                && serverIdentifier != null) {
            // Only check auto commit status if connection is not in the process of connecting
            SessionOptions sessionOptions = null;

            try {
                ISQLEditorExecution sqlEditorRunner = (ISQLEditorExecution) multiPageSQLEditor
                        .getAdapter(ISQLEditorExecution.class);
                // A ConnectionRuntimeException leaves sessionOptions null, and that null is still
                // passed to TransactionSupport below.
                sessionOptions = connectionSupport.getSessionOptions(sqlEditorRunner);
            } catch (ConnectionRuntimeException connEx) {
                // no action
            }

            EnumServerType type = connectionSupport.getNativeDatasource().getServerType();
            Boolean autoCommit = TransactionSupport.isSessionTransactionEnabled(type, sessionOptions);
            // A null answer from TransactionSupport falls through to initialAutoCommit.
            if (autoCommit != null) {
                return autoCommit.booleanValue();
            }
        }
        return initialAutoCommit;
    }

    private int getTransactionIsolation() throws SQLException {
        // When not connected, the connection's current level is returned. Otherwise the
        // IsolationLevel session option name is mapped: for example "serializable" gives
        // TRANSACTION_SERIALIZABLE. A missing option or an unmatched name also falls back to the
        // connection's current level.
        if (!this.isConnected()) {
            return getConnectionWrapper().getTransactionIsolation();
        } else {
            SessionOptions sessionOptions = null;
            try {
                ISQLEditorExecution sqlEditorRunner = (ISQLEditorExecution) multiPageSQLEditor
                        .getAdapter(ISQLEditorExecution.class);
                IETDBContentProvider connectionSupport = multiPageSQLEditor.getContentProvider();
                if (connectionSupport != null) {
                    sessionOptions = connectionSupport.getSessionOptions(sqlEditorRunner);
                }
            } catch (ConnectionRuntimeException connEx) {
                // no action
            }

            if (sessionOptions != null) {
                if (sessionOptions.getOption("Transactions", "IsolationLevel") != null) { //$NON-NLS-1$ //$NON-NLS-2$
                    String transactionIsolation = ((OptionChoice) sessionOptions
                            .getOption("Transactions", "IsolationLevel").getValue()).getName(); //$NON-NLS-1$ //$NON-NLS-2$

                    if (transactionIsolation.equals("readcommitted")) {
                        return Connection.TRANSACTION_READ_COMMITTED;
                    } else if (transactionIsolation.equals("readuncommitted")) {
                        return Connection.TRANSACTION_READ_UNCOMMITTED;
                    } else if (transactionIsolation.equals("repeatableread")) {
                        return Connection.TRANSACTION_REPEATABLE_READ;
                    } else if (transactionIsolation.equals("serializable")) {
                        return Connection.TRANSACTION_SERIALIZABLE;
                    }
                }
            }

            return getConnectionWrapper().getTransactionIsolation();
        }
    }

    private void setTransactionIsolation(int transactionIsolation) {
        // Intentionally does nothing.
    }

    /**
     * Get the current connection
     * 
     * @return a connection
     */
    protected synchronized ConnectionWrapper getConnectionWrapper() {
        // Synchronized so that concurrent first calls fetch and reserve only one connection. With
        // no server identifier, whatever is cached is returned, which is null after reset.
        if (serverIdentifier != null) {
            if (connectionWrapper == null) {
                connectionWrapper = serverIdentifier.getConnection();
                // Reserved under the editor's object id. Server output is then set from the
                // DBMS_OUTPUT_RUN_MODE preference, once per fetched connection.
                connectionPool.reserveConnection(multiPageSQLEditor.getObjectID(), connectionWrapper);
                setOracleServerOutput(connectionWrapper,
                        ETConfigurationManager.getPreferences().getBoolean("DBMS_OUTPUT_RUN_MODE"));
            }
        }
        return connectionWrapper;
    }

    /**
     * Returns the live list, so changes made through it skip the duplicate check in
     * addTransactionListener.
     */
    public List<IETTransactionListener> getListeners() {
        return listeners;
    }
}
