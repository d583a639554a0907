package com.lanronia.ui.actions.transactions;

import com.lanronia.ui.actions.Messages;
import com.lanronia.ui.icons.IconManager;
import com.lanronia.ui.icons.SharedImageEnum;

/**
 * This class commits a transactions when the commit transaction button is
 * clicked on the SQL Editor
 * 
 *
 */
public class CommitTransactionAction extends AbstractTransactionAction 
{

    /**
     * Constructor is needed just to set the text, tooltip, and image
     */
    public CommitTransactionAction()
    {
        super(Messages.CommitTransactionAction_1);
        this.setToolTipText(Messages.CommitTransactionAction_1);
        this.setImageDescriptor(IconManager.getSharedCachedImageDescriptor(SharedImageEnum.COMMIT_TRANSACTION));
    }

    /* (non-Javadoc)
     * @see com.lanronia.ui.actions.transactions.AbstractTransactionAction#doRun()
     */
    public void doRun() 
    {
        transactionHandler.commit();
    }

    /* (non-Javadoc)
     * @see com.lanronia.talon.core.transaction.IETTransactionListener#handleNotification()
     */
    public void handleNotification()
    {
            enabled = (transactionHandler != null) && transactionHandler.isTransactionStarted() && !isAutoCommit();
            setEnabled(enabled);
    }

}
