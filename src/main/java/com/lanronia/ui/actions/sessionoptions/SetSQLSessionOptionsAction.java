package com.lanronia.ui.actions.sessionoptions;

import com.lanronia.dbconnection.ConnectionRuntimeException;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.db.IETSQLRequestParent;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.support.ETModelElement;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.wizards.ETWizardDialog;
import com.lanronia.talon.ui.wizards.IETWizard;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.actions.Messages;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;
import com.lanronia.ui.sqleditor.SQLEditorExecution;
import com.lanronia.ui.wizards.sessionoptions.SQLSessionOptionsWizard;

import java.sql.SQLException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class is attached to the Set SQL Session Options menu item and the tool bar button.
 */
public class SetSQLSessionOptionsAction extends Action implements IEditorActionDelegate 
{
    private MultiPageSQLEditor sqlEditor;
    
    public SetSQLSessionOptionsAction() 
    {
        super(com.lanronia.ui.actions.Messages.SetSQLSessionOptionsAction_1);
        this.setToolTipText(com.lanronia.ui.actions.Messages.SetSQLSessionOptionsAction_1);
        this.setImageDescriptor(ETIconManager.getPluginImageDescriptor(SQLEditorPlugin.getDefault(), com.lanronia.ui.actions.Messages.SetSQLSessionOptionsAction_2));
     }

    /** 
     * This method is from the IEditorActionDelegate interface. This
     * method is called when the toolbar button is
     * selected. It delegates to the run method below.
     */
    public void run(IAction action) 
    {
        run();
    }

    /** This method when called, will run the function of the action.  
	     * In our case, this would be to show the SQL Session Options Wizard.
	     */
    public void run() 
    {
        IETDBContentProvider provider = sqlEditor.getContentProvider();
        IETSQLRequestParent requestParent = (IETSQLRequestParent) sqlEditor.getAdapter(ISQLEditorExecution.class);
        
        // If the editor is not connected yet, issue a forced connect with a callback
        // that starts the wizard once the connection is established.
        if(requestParent instanceof SQLEditorExecution) 
        {
            if(provider == null)
            {
                // No data source defined for the editor so report an error
                String errorTitle = com.lanronia.ui.actions.Messages.SetSQLSessionOptionsAction_3;
                String errorMsg = com.lanronia.ui.actions.Messages.SetSQLSessionOptionsAction_4; 
                MessageDialog.openInformation( ETWorkbenchUtil.getActiveWorkbenchShell(), errorTitle, errorMsg );
                return;
            }
            if( !provider.isConnected() )
            {   
                SessionOptionsActionConnectCallback call = new SessionOptionsActionConnectCallback(this, requestParent);
                sqlEditor.connectToProvider(true, false, call);
                return;
            }
        }
        
        if (provider != null && provider.isConnected() && !provider.isConnecting())
        {
            callbackSessionOptions(requestParent);
        }
    }
    
    public void callbackSessionOptions(IETSQLRequestParent editor)
    {
        IETWizard wizard = new SQLSessionOptionsWizard();
        try {
            wizard.initUIModel(new ETModelElement(editor), false);
        } catch (ConnectionRuntimeException e) {
            if(e.getCause() instanceof SQLException) {
                MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchShell(), Messages.SetSQLSessionOptionsAction_3, ((SQLException)e.getCause()).getMessage()); 
                return;
            }
        }
        ETWizardDialog dialog = new ETWizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);    
        dialog.open();
    }

    /**{@inheritDoc}
     */
    public boolean isEnabled() 
    {
        if (sqlEditor == null) {
            IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
            if ( page == null)
            {
                return false;
            }
            if ( page.getActiveEditor() instanceof MultiPageSQLEditor )
            {
                sqlEditor = (MultiPageSQLEditor)page.getActiveEditor();
            }
        }
        if ( shouldEnable() == true ) 
        {
            return true;
        }
                
        return false;
    }

    /** Gets the event state of this property.
    * @return The status of this action, false if there is no editor, no content
    * provider or a SQL request is active.
    */
    private boolean shouldEnable()
    {
        if (sqlEditor == null)
        {
            return false;
        }
        ISQLEditorExecution requestParent = (ISQLEditorExecution) sqlEditor.getAdapter(ISQLEditorExecution.class);
        if( sqlEditor == null || sqlEditor.getContentProvider() == null || requestParent.isSQLRequestActive())
        {
            return false;
        }
        else 
        {
            return true;
        }
    }
      
    /** Notifies this listener that the active editor has changed.
     *  The action delegate is oriented around the currently active editor.
     *  Make sure that you are observing support for the type of
     *  editor you want to support in here or you will get
     *  class cast exceptions.
     *  @param action The action proxy that handles presentation
     *  portion of the plugin action
     *  @param targetEditor The new target editor
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) 
    {
        if ( targetEditor instanceof MultiPageSQLEditor )
        {
            sqlEditor = (MultiPageSQLEditor)targetEditor;
        }
    }

    /** Notifies this listener that the selection has changed.
    *  @param action The action proxy that handles presentation
    *  portion of the plugin action. 
    *  @param selection The current selection for the primary editor.
    */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        action.setEnabled(shouldEnable());
    }

}
