/*
 * Runs the SQL of the current multi-page SQL editor and enables or disables itself around each
 * execution request. It tracks one target editor, and registers itself as that editor's request
 * callback listener so that it can switch its enabled state while a request runs. The
 * isAddedToTarget flag records whether that registration is in place, and selectionChanged,
 * setActiveEditor, isEnabled and dispose all consult it before adding or removing the listener.
 * When a workbench proxy action has been passed in, enabled state changes go to it rather than to
 * this Action.
 */
package com.lanronia.ui.actions;

import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETRequestCallbackEvent;
import com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventListener;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.icons.IconManager;
import com.lanronia.ui.icons.SharedImageEnum;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;
import com.lanronia.ui.sqleditor.SQLEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.MultiPageEditorPart;

/*
 * Action to execute the SQL statement by the SQL processor.
 * 
 */
public class ExecuteSQLAction extends Action implements IObjectActionDelegate,
        IEditorActionDelegate, IETRequestCallbackEventListener, IWorkbenchWindowActionDelegate {
        
    /**
     * Editor whose SQL is executed and whose listener set may hold this action; null when the
     * active part is not a SQL editor.
     */
    private IMultiPageSQLEditor targetPart;
    /**
     * The proxy action last given to selectionChanged or setActiveEditor; onRequestBegin and
     * onRequestEnd update it in preference to this Action.
     */
    private IAction actionDelegate;
    private IWorkbenchWindow window;
    /**
     * Set false by a request-begin callback and true by a request-end callback, then combined with
     * super.isEnabled() in isEnabled.
     */
    private boolean enabled;
    /**
     * True only while this action is registered as a callback listener on targetPart, so it is
     * never added or removed twice.
     */
    private boolean isAddedToTarget = false;
    
    /**
     * Constructor.
     */
    public ExecuteSQLAction() {
        super(Messages.ExecuteSQLAction_1);
        enabled = true;
        // The action id and definition id share one message key, and the label and tooltip share
        // another.
        setActionDefinitionId(Messages.ExecuteSQLAction_0);
        setToolTipText(Messages.ExecuteSQLAction_1);
        setId(Messages.ExecuteSQLAction_0);
        setImageDescriptor(IconManager.getSharedCachedImageDescriptor(SharedImageEnum.EXECUTE_SQL));
    }
    
    /*
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }
    
    /*
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() { 
    
        // if the window has not been initialized, then get the active widow and page
        if (window == null) {
            // With no window from init or an earlier run, the target falls back to the active
            // editor; a non-SQL editor leaves targetPart null.
            if (targetPart == null) {
                IEditorPart activeEditor = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                targetPart = (activeEditor instanceof IMultiPageSQLEditor) ? (IMultiPageSQLEditor) activeEditor : null;
            } 
            // The window is taken from the editor's site, so only a MultiPageEditorPart can supply
            // it; a null target also fails this test and returns.
            if (!(targetPart instanceof MultiPageEditorPart)) {
                return;
            }
            window = ((MultiPageEditorPart)targetPart).getSite().getWorkbenchWindow();
        }
        
        // init can set the window while targetPart is still null, so the target is checked again
        // here.
        if (targetPart != null) {
            ISQLEditor editor = targetPart.getSQLEditor();
            
            // if a SQL file is open
            if (editor.getContentProvider() != null) {
                ((SQLEditor)editor).executeSQL();
            } else {
                // A null content provider is taken to mean no SQL file is open, so an information
                // dialog is shown instead of executing.
                MessageDialog.openInformation(window.getShell(), Messages.ExecuteSQLAction_3, Messages.ExecuteSQLAction_4);   
            }
        }
    }
    
    /*
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        actionDelegate = action;
        
        // With no active page, both the target and the enabled state are left unchanged.
        IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
        if(page == null) {
            return;
        }
        IEditorPart part = page.getActiveEditor();
        
        // retarget only detaches the listener from a previous, different editor; registering on
        // the new target is left to isEnabled.
        retarget((part instanceof MultiPageSQLEditor) ? (MultiPageSQLEditor) part : null);

        if (targetPart != null) {
            ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) targetPart.getAdapter(ISQLEditorExecution.class);
            
            // Disables only when a file is open and a request is running; in every other case,
            // including a null content provider, the action is enabled.
            if ((targetPart.getSQLEditor().getContentProvider() != null) && sqlEditorExecution.isSQLRequestActive()) {
                enabled = false;
                action.setEnabled(false);
            } else {
                enabled = true;
                action.setEnabled(true);
            }
        }
    }

    /*
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // An inner SQLEditor is mapped to its owning multi-page editor; any other part leaves the
        // target unchanged.
        IMultiPageSQLEditor newTargetEditor = null;
        if (targetEditor instanceof SQLEditor) {
            newTargetEditor = ((SQLEditor) targetEditor).getMultiPageSQLEditor();
        } else if (targetEditor instanceof MultiPageSQLEditor) {
            newTargetEditor = (MultiPageSQLEditor) targetEditor;
        }

        // Only a switch to a different editor moves the listener and the active-editor flag, so
        // reselecting the same editor cannot register the listener twice.
        if (newTargetEditor != null && targetPart != newTargetEditor) {
            if (targetPart != null ) {
                ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) targetPart.getAdapter(ISQLEditorExecution.class);
                sqlEditorExecution.removeRequestCallbackListener(this);
                isAddedToTarget = false;
                
                ((MultiPageSQLEditor)targetPart).setActiveEditor(false);
            }
            targetPart = newTargetEditor;
            ((MultiPageSQLEditor)targetPart).setActiveEditor(true);
            
            ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) targetPart.getAdapter(ISQLEditorExecution.class);
            sqlEditorExecution.addRequestCallbackListener(this);
            isAddedToTarget = true;
        }
        
        // Stored even when the target did not change, so later callbacks update this proxy.
        actionDelegate = action;
        
    }

    /*
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Replaces the target directly, without touching listener registration or isAddedToTarget.
        if (targetPart instanceof MultiPageSQLEditor) {
            this.targetPart = (MultiPageSQLEditor) targetPart;
        } else {
            this.targetPart = null;
        }
    }    
    
    /**
     * Cleans up when disposed.
     * <p>
     * We need to remove this action as a listener.
     */
    public void dispose() {
        // The listener is removed only while the target is still marked as the active editor and
        // registration is recorded.
        if (targetPart != null && ((MultiPageSQLEditor)targetPart).isActiveEditor() && isAddedToTarget) {
            ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) targetPart.getAdapter(ISQLEditorExecution.class);
            sqlEditorExecution.removeRequestCallbackListener(this);
            isAddedToTarget = false;
        } 
    }

    /**
     * Sets the target editor, detaching the listener from the previous one.
     */
    private void retarget(IMultiPageSQLEditor newTarget) {
        // For example, when the active editor changes from A to B, A loses the listener and the
        // flag is cleared, so the next isEnabled call registers on B.
        if (targetPart != null && targetPart != newTarget && isAddedToTarget) {
            ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) targetPart.getAdapter(ISQLEditorExecution.class);
            sqlEditorExecution.removeRequestCallbackListener(this);
            isAddedToTarget = false;
        }
        targetPart = newTarget;
    }

    /**
     * On end of any query, enable the button
     */
    private void onRequestEnd() {
        enabled = true;
        // The proxy is preferred so that the workbench-contributed button shows the change.
        if (actionDelegate != null) {
            actionDelegate.setEnabled(true);
        } else {
        	setEnabled(true);
        }
    }

    /**
     * On start of any query, disable the button
     */
    private void onRequestBegin() {
        enabled = false;
        if (actionDelegate != null) {
            actionDelegate.setEnabled(false);
        } else {
        	setEnabled(false);
        }
    }
    /*
     * @see com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventListener#receiveRequestCallback(com.lanronia.talon.core.thunderbolt.sqlengine.ETRequestCallbackEvent)
     */
    public void receiveRequestCallback(ETRequestCallbackEvent event) {
        // 1: request started; 2 and 6: request finished
        switch(event.type.getValue()) {
            // Callback types other than 1, 2 and 6 leave the enabled state unchanged.
            case 1:
                onRequestBegin();
                break;
            case 2:                
            case 6:
                onRequestEnd();
                break;
        }        
    }
    
    /*
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        // Once a window is set here, run skips the active-editor lookup and uses the stored
        // target.
        this.window = window;
        
    }
    /**
     * @see org.eclipse.jface.action.Action#isEnabled()
     */
    public boolean isEnabled()  {
        // Without an active page the action reports disabled and skips retargeting.
        IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
        if(page == null) {
            return false;
        }
        IEditorPart part = page.getActiveEditor();
        
        // Each query retargets to the active editor and registers the listener if it is missing,
        // so enable state tracks editor switches.
        retarget((part instanceof MultiPageSQLEditor) ? (MultiPageSQLEditor) part : null);
        if (targetPart != null && !isAddedToTarget) {
            ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) targetPart.getAdapter(ISQLEditorExecution.class);
            sqlEditorExecution.addRequestCallbackListener(this);
            isAddedToTarget = true;
        }
        // Both the request-driven flag and the Action's own enabled state must be true.
        if (enabled && super.isEnabled()) {
            return true;
        } 
        return false;
    }
    
}
