/*
 * Creates an untitled SQL editor from a workbench window action without showing any wizard page.
 * The window comes from init and the latest selection from selectionChanged. run builds a wizard,
 * initializes it with the workbench and a structured form of that selection, and calls
 * performFinish directly. init must run before run, because run dereferences the stored window.
 */
package com.lanronia.ui.actions;

import com.lanronia.ui.wizards.UntitledSQLEditorWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewUntitledSQLAction extends Action implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window;
    private ISelection selection;    
    
// - IActionDelegate - //
    
    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        run();
    }
    
    @Override    
    public void run() {
        UntitledSQLEditorWizard wizard = new UntitledSQLEditorWizard();     
        
        // A tree selection is copied into a plain StructuredSelection of its elements, and a text
        // selection becomes a one-element selection holding an empty string. Any other or null
        // selection leaves this null.
        IStructuredSelection structuredSelection = null;
        if( selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection)selection;
            structuredSelection = new StructuredSelection(treeSelection.toArray());
        }else if( selection instanceof TextSelection){
            structuredSelection = new StructuredSelection("");
        }
       
        // A null result is replaced by an empty StructuredSelection, so the wizard's init never
        // receives null.
        wizard.init(window.getWorkbench(), structuredSelection != null ? structuredSelection : new StructuredSelection());       
        wizard.performFinish();
    }
    
// - IWorkbenchWindowActionDelegate - //
    
    /**
     * @see IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /**
     * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {    
        this.selection = selection;
    }
}
