/*
 * Starts a transaction from the SQL Editor toolbar, connecting first when needed. doRun looks up
 * the editor's content provider and starts the transaction through the inherited
 * transactionHandler if it is connected. Otherwise it requests a connect whose callback reruns the
 * action. handleNotification keeps the button enabled only while a handler exists, no transaction
 * is started and auto-commit is off.
 */
package com.lanronia.ui.actions.transactions;

import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.ui.actions.Messages;
import com.lanronia.ui.icons.IconManager;
import com.lanronia.ui.icons.SharedImageEnum;

/**
 * This class starts a transactions when the start transaction button is
 * clicked on the SQL Editor
 * 
 *
 */
public class StartTransactionAction extends AbstractTransactionAction 
{
    public StartTransactionAction()
    {
        super(Messages.StartTransactionAction_1);
        this.setToolTipText(Messages.StartTransactionAction_1);
        this.setImageDescriptor(IconManager.getSharedCachedImageDescriptor(SharedImageEnum.BEGIN_TRANSACTION));
    }

	public void doRun() 
	{
        IETContentProvider provider;
        provider = ETConfigurationManager.getEditorContentProvider(editor.getEditorID());
        // Returning while a connect is already in progress avoids issuing a second connect
        // request.
        if (provider.isConnecting() == true)
        {
            return;
        }
        if (provider.isConnected()) 
            callbackStartTransaction();
        else {
            editor.connectToProvider(true, false, new ETTransactionConnectCallback(editor, this));
        }
    }
    
    public void callbackStartTransaction()
    {
            transactionHandler.startTransaction();
    }

	/* (non-Javadoc)
     * @see com.lanronia.talon.core.transaction.IETTransactionListener#handleNotification()
     */
    public void handleNotification()
    {
            enabled = (transactionHandler != null) && !transactionHandler.isTransactionStarted() && !isAutoCommit();
            setEnabled(enabled);
    }
}
