package com.lanronia.ui.actions.transactions;

import com.lanronia.ui.actions.Messages;
import com.lanronia.ui.icons.IconManager;
import com.lanronia.ui.icons.SharedImageEnum;

/**
 * This class rolls back a transactions when the rollback transaction button is
 * clicked on the SQL Editor
 * 
 *
 */
public class RollbackTransactionAction extends AbstractTransactionAction 
{

    /**
     * Constructor is needed just to set the text, tooltip, and image
     */
    public RollbackTransactionAction()
    {
        super(Messages.RollbackTransactionAction_1);
        this.setToolTipText(Messages.RollbackTransactionAction_1);
        this.setImageDescriptor(IconManager.getSharedCachedImageDescriptor(SharedImageEnum.ROLLBACK_TRANSACTION));
    }

	public void doRun() 
	{
        transactionHandler.rollback();
	}
   
    /* (non-Javadoc)
     * @see com.lanronia.talon.core.transaction.IETTransactionListener#handleNotification()
     */
    public void handleNotification(){
            enabled = (transactionHandler != null) && transactionHandler.isTransactionStarted() && !isAutoCommit();
            setEnabled(enabled);
    }
}
