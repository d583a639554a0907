package com.lanronia.ui.internal.resultsview.savedata;

import com.lanronia.sqlengine.DataStorage;
import com.lanronia.talon.commons.beans.ETDataExportConfigInfo;
import com.lanronia.talon.commons.beans.IETDataExportConfigInfo;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.jobs.DataExtractionJob;
import com.lanronia.ui.wizards.SaveDataWizard;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class SaveData {

	private DataExtractionJob dataExtractionJob = null;

	/**
	 * Menu item that will appear in editor's context menu.. Uses resource
	 * key.
	 */
	public String getMenuItem() {
		return Messages.SaveData_0;
	}

	/**
	 * Accelerator that will be assigned to this action.
	 */
	public int getAccelerator() {
		return SWT.CTRL | SWT.SHIFT | 'X';
	}

	public void saveResultsToFile(int resultSet, Object dataExtractionFamilyID, DataStorage sqlEngineData, Shell shell) {
		IWizard wizard = new SaveDataWizard();
		((SaveDataWizard) wizard).init(ETWorkbenchUtil.getActiveWorkbenchWindow().getWorkbench(), new StructuredSelection());
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		if (dialog.open() == WizardDialog.OK) {
			IETDataExportConfigInfo dataExportConfigElement = new ETDataExportConfigInfo();
			IDialogSettings dialogSettings = wizard.getDialogSettings();

			// set the export configuration based on values from the wizard
			dataExportConfigElement.setDirectory(dialogSettings.get("DATA_EXPORT_DIR")); //$NON-NLS-1$
			dataExportConfigElement.setFilename(dialogSettings.get("DATA_EXPORT_DIR")); //$NON-NLS-1$
			dataExportConfigElement.setFileType(dialogSettings.get("FILE_TYPE")); //$NON-NLS-1$
			dataExportConfigElement.setFieldDelimiter(dialogSettings.get("FIELD_DELIMITER")); //$NON-NLS-1$
			dataExportConfigElement.setTextQualifier(dialogSettings.get("TEXT_QUALIFIER")); //$NON-NLS-1$
			dataExportConfigElement.setIncludeColumnNames(dialogSettings.getBoolean("INCLUDE_COLUMN_NAMES")); //$NON-NLS-1$

			// set the data storage to be used in data extraction
			dataExportConfigElement.setDataStorage(sqlEngineData);

			// set the id for the result set we are exporting
			dataExportConfigElement.setResultSetID(resultSet);

			// create and schedule job to export the data
			// specify Job family that should be used
			dataExtractionJob = new DataExtractionJob(this, dataExtractionFamilyID, dataExportConfigElement);
			dataExtractionJob.schedule();
		}
	}
}
