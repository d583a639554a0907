package com.lanronia.ui.actions;

import com.lanronia.ui.SQLEditorPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Shows or hides the breadcrumb of the SQL editors in the editor's
 * perspective: the preference {@code breadcrumb.<perspective id>} of the
 * plug-in, which the SQL editors follow.
 */
public class ToggleBreadcrumbAction extends Action {

	private final ITextEditor editor;

	public ToggleBreadcrumbAction(ITextEditor editor) {
		super(Messages.ToggleBreadcrumb, IAction.AS_CHECK_BOX);
		this.editor = editor;
	}

	private String getPreferenceKey() {
		IPerspectiveDescriptor perspective = editor.getSite().getPage().getPerspective();
		return perspective == null ? null : "breadcrumb." + perspective.getId(); //$NON-NLS-1$
	}

	/** @return true when the breadcrumb is shown in the editor's perspective. */
	@Override
	public boolean isChecked() {
		String key = getPreferenceKey();
		return key != null && SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean(key);
	}

	/**
	 * Shows the current state on the menu's item: the context menu keeps the
	 * item of its first showing, which the preference does not update.
	 */
	public void update() {
		firePropertyChange(CHECKED, null, Boolean.valueOf(isChecked()));
	}

	@Override
	public void run() {
		String key = getPreferenceKey();
		if (key != null)
			SQLEditorPlugin.getDefault().getPreferenceStore().setValue(key,
					!SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean(key));
	}
}
