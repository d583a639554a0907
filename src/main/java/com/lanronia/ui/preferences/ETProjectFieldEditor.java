package com.lanronia.ui.preferences;

import com.lanronia.ui.preferences.dialogs.ProjectSelectionDialog;

import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class ETProjectFieldEditor extends StringButtonFieldEditor {
    /**
     * Instantiates a new project field editor.
     * 
     * @param name the name
     * @param labelText the label text
     * @param parent the parent
     */
    public ETProjectFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
        init(name, labelText);
        setErrorMessage(JFaceResources.getString("DirectoryFieldEditor.errorMessage")); //$NON-NLS-1$
        setChangeButtonText(JFaceResources.getString("openBrowse"));//$NON-NLS-1$
        setValidateStrategy(VALIDATE_ON_FOCUS_LOST);
    }

    /**
     * Creates the control and makes the text field read-only.
     * 
     * @param parent parent param
     * */
    @Override
    protected void createControl(Composite parent) {
        super.createControl(parent);
        getTextControl().setEditable(false);
    }

    @Override
    /**
     * Opens a project selection dialog.
     * 
     * @return the selected path, or null if nothing was selected
     */
    protected String changePressed() {
        ProjectSelectionDialog dialog = new ProjectSelectionDialog(getShell());
        dialog.create();
        if (dialog.open() == Window.OK && dialog.getResult() != null) {
            return dialog.getResult().toOSString();
        }
        return null;
    }
}
