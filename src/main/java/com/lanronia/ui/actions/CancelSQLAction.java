package com.lanronia.ui.actions;

import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to cancel the processing of a SQL statement.
 * 
 * 
 */
public class CancelSQLAction extends Action implements IObjectActionDelegate,
        IEditorActionDelegate {

    /** reference to the target part on which to cancel SQL request */
    private IWorkbenchPart targetPart;
        
    /**
     * Constructor.
     */
    public CancelSQLAction() {
        super(Messages.CancelSQLAction_0);
        setToolTipText(Messages.CancelSQLAction_1);
        setEnabled(false);
    }
    
    /**
     * Requests the cancellation of the processing of the current SQL Request.
     *  
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }
    
    /**
     * Requests the cancellation of the processing of the current SQL Request.
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        if (targetPart instanceof MultiPageSQLEditor) {
            MultiPageSQLEditor editor = (MultiPageSQLEditor) targetPart;
            ISQLEditorExecution requestParent = (ISQLEditorExecution)editor.getAdapter(ISQLEditorExecution.class);
            
            // cancel active request
            requestParent.cancelSQLRequest();
        }
    }

    /**
     * Updates the enabled state of this action whenever the active editor
     * has changed.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (targetPart instanceof MultiPageSQLEditor) {
            action.setEnabled(true);
        } else {
            action.setEnabled(false);
        }
    }

    /**
     * Sets the active editor
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        targetPart = targetEditor;
    }

    /**
     * Sets the active part
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
       this.targetPart = targetPart;
    }

}
