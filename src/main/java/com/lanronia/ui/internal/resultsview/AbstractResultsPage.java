/*
 * Shared base for the results views of a multi-page SQL editor. It keeps the editor, the
 * data-extraction family ID, the count and IDs of result sets, and a per-result-set flag for
 * whether saving is allowed. It owns a GridRefreshJob, which initializeGridRefresher must create
 * before cancelGridRefresher or scheduleGridRefresher is called. It also adds the common
 * context-menu items for saving data and hiding the results region. Many query methods return
 * fixed defaults, and preferences decide tabbed layout, grids per page and message suppression.
 */
package com.lanronia.ui.internal.resultsview;

import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumResultSetType;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.actions.ShowHideResultsRegionAction;
import com.lanronia.ui.internal.resultsview.savedata.SaveData;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class AbstractResultsPage implements IResultsView
{
	protected MultiPageSQLEditor multiPageEditor;
	protected Object dataExtractionFamilyID;
	protected List<Integer> resultIDs = new ArrayList<Integer>();
	/**
	 * Save enablement per result set ID, read each time a results menu opens; clearView empties
	 * it.
	 */
	protected HashMap<Integer, Boolean> saveResultEnabled = new HashMap<Integer, Boolean>();
	protected int numResults = 0;
	private GridRefreshJob refreshJob;
	protected boolean addedListener = false;
	protected boolean isEnableEdit = false;
	private ShowHideResultsRegionAction showHideResultsAction;
	
	
	
	protected AbstractResultsPage()
	{

	}

	protected AbstractResultsPage(MultiPageSQLEditor multiPageEditor, Object dataExtractionFamilyID) {
		initView(multiPageEditor, dataExtractionFamilyID);
	}

	@Override
	public void initView(MultiPageSQLEditor multiPageEditor, Object dataExtractionFamilyID) {
		this.multiPageEditor = multiPageEditor;
		this.dataExtractionFamilyID = dataExtractionFamilyID;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.ui.internal.resultsview.IResultsView#clearView()
	 */
	@Override
	public void clearView() {
		// Resets the count, IDs, save flags and listener flag, while the editor, family ID and
		// refresh job are kept.
		numResults = 0;
		resultIDs.clear();
		saveResultEnabled.clear();
		addedListener = false;
	}

	// Walks up the parents until a scrolled composite or a direct child of a sash form is reached
	protected Composite getAppropriateComposite(Composite c) {
		Composite result = c;
		
		// Stops at a ScrolledComposite, at a composite whose parent is a SashForm, or at the top;
		// a null argument is returned as is.
		while (result != null && result.getParent() != null && !(result instanceof ScrolledComposite)
				&& !(result.getParent() instanceof SashForm)) {
			result = result.getParent();
		}
		return result;
	}

	@Override
	public boolean isTabbedResults() {
		return SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("TABBED_RESULTS"); //$NON-NLS-1$
	}
	
	@Override
	public void initializeGridRefresher(Object sqlRequestFamilyID) {
		// Each call replaces the previous job reference without cancelling the old job.
		refreshJob = new GridRefreshJob(multiPageEditor, sqlRequestFamilyID);
	}
	
	@Override
	public void cancelGridRefresher() {
		refreshJob.cancel();
	}
	
	@Override
	public void scheduleGridRefresher() {
		refreshJob.schedule();
	}
	
	public int getCurrentResultsetID() {
		return 0;
	}

	public int getNumResultSets() {
		return this.numResults;
	}

	public Dimension getSize() {
		return null;
	}

	public int getNumRowsInCurrentGrid() {
		return 0;
	}

	public boolean canRefresh(Integer resultSetID) {
		return true;
	}

	public void populateResultSetPage(Integer currentResultsetID) {

	}

	public void refreshResultSetPage(Integer resultSetID) {

	}

	public void setEnabledSaveData(Integer resultSetID, Boolean isEnabled) {
		saveResultEnabled.put(resultSetID, isEnabled);
	}

	protected void addResultsViewerCommonMenuItems(Menu menu, final DataStorage sqlEngineData, final int resultSetId) {

		// save data
		if (sqlEngineData.getResultSetType(resultSetId) == EnumResultSetType.NORMAL) {
			final SaveData sd = new SaveData();
			// add Save Data menu item
			final MenuItem saveDataItem = new MenuItem(menu, SWT.PUSH);
			saveDataItem.setText(sd.getMenuItem());
			saveDataItem.setAccelerator(sd.getAccelerator());
			// data save implementation
			saveDataItem.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					sd.saveResultsToFile(resultSetId, dataExtractionFamilyID, sqlEngineData, multiPageEditor.getSite().getShell());
				}
			});
			// enabled state for save data menu item
			menu.addMenuListener(new MenuAdapter() {
				
				public void menuShown(MenuEvent event) {
					// Enablement is looked up when the menu opens, so setEnabledSaveData must
					// already have run for this ID; a missing entry unboxes null and throws
					// NullPointerException.
					saveDataItem.setEnabled(saveResultEnabled.get(resultSetId));
				}
			});
		}
		// The action is created once, lazily, and only when results are not tabbed; after that it
		// is reused even if the preference changes.
		if (showHideResultsAction == null && !isTabbedResults()) {
			showHideResultsAction = new ShowHideResultsRegionAction(multiPageEditor);
		}
		if (showHideResultsAction != null) {
			final MenuItem showHideResultsItem = new MenuItem(menu, SWT.PUSH);
			showHideResultsItem.setText(Messages.ResultsPage_HideResults);
			showHideResultsItem.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					showHideResultsAction.run();
				}
			});
		}
	}
	
	@Override
	public void dispose() {
	}

	public int getNumberOfGridsPerPage() {
		return SQLEditorPlugin.getDefault().getPreferenceStore().getInt("GRIDS_PER_PAGE"); //$NON-NLS-1$
	}

	/**
	 * Returns whether message displays should be suppressed for certain result set types
	 *
	 * @param resultSetType type of results
	 *
	 * @return <code>true</code> if message display should be suppressed
	 */
	protected boolean suppressMessages(EnumResultSetType resultSetType) {
		// Suppression needs both the HIDE_RESULT_MESSAGES preference and a MESSAGES, WARNINGS or
		// ERRORS type, so NORMAL sets are never suppressed.
		if (SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("HIDE_RESULT_MESSAGES")&& //$NON-NLS-1$
				(resultSetType == EnumResultSetType.MESSAGES || resultSetType == EnumResultSetType.WARNINGS || resultSetType == EnumResultSetType.ERRORS)) {
			return true;
		} else {
			return false;
		}
	}
	
}
