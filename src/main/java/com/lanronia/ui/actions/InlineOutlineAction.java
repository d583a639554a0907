package com.lanronia.ui.actions;

import com.lanronia.ui.internal.outline.SQLInlineOutlineInformationControl;
import com.lanronia.ui.sqleditor.SQLEditor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Quick or Inline outline view
 * 
 * 
 */
public class InlineOutlineAction extends TextEditorAction {

    /** the action id for this action */
    private static final String ETINLINEOUTLINE_ACTION_ID = "com.lanronia.sqleditor.commands.quickOutline"; //$NON-NLS-1$

    public InlineOutlineAction(ResourceBundle bundle, String prefix, TextEditor editor) {
        super(bundle, prefix, editor);
        setActionDefinitionId(ETINLINEOUTLINE_ACTION_ID);
    }

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        //execute in another thread to permit SWT to deal with event in UI thread
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if(getTextEditor() instanceof SQLEditor && validateEditorInputState()) {
                    SQLInlineOutlineInformationControl outline =
                        new SQLInlineOutlineInformationControl(getTextEditor().getSite().getShell(),
                                SWT.RESIZE,
                                getTextEditor());
                    
                    outline.open();
                    outline.setFocus();
                }
            }
        });
    
    }

    /*
     * @see org.eclipse.ui.texteditor.IUpdate#update()
     */
    public void update() {
        //don't display if not this type of editor
        ITextEditor editor = getTextEditor();
        setEnabled(editor != null && editor instanceof SQLEditor);
    }

    /*
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }

}
