package com.lanronia.ui.preferences;

import com.lanronia.sqleditor.core.builder.job.BuilderJobFactory;
import com.lanronia.talon.commons.beans.IETSemanticProblemsSeverityLevel;
import com.lanronia.talon.core.ETTalonCorePlugin;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.preferences.ETComboFieldEditor;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Implements SQL Editor preference page
 * 
 */
public class SQLEditorPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private ETComboFieldEditor severityLevelCombo;

	private Composite parentComposite;
	private Button enableButton;
	/**
	 * a spinner widget for file size
	 */
	private Spinner fileSize;
	
	/**
	 * Records whether the current contents include the cache manager warning link, so getControl
	 * can tell when they no longer match SHOW_SEMANTIC_VALIDATION_PROBLEMS.
	 */
	private boolean warning;

	/**
	 * id of the preferences page
	 */
	public static final String ID = "com.lanronia.sqleditor.preferences"; //$NON-NLS-1$
	
	/**
	 * Default constructor
	 */
	public SQLEditorPreferencePage() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite composite = createComposite(parent);

		// The parser group must be created first: the severity combo reads enableButton to set its
		// initial enablement.
		createParserGroup(composite);
		createSematicProblemSetting(composite);

		// Reset on every build of the contents, because the page can be recreated after the
		// preference flips.
		warning = false;
		/*
		 * if the Talon Core property SHOW_SEMANTIC_VALIDATION_PROBLEMS is
		 * false, then display warning message that issues related to datasource indexing
		 * will not be shown
		 */
		if (!getTalonCorePreferences().getBoolean(
				"SHOW_SEMANTIC_VALIDATION_PROBLEMS")) { //$NON-NLS-1$
			warning = true;
			createDataSourceIndexingWarning(composite);
		}
		createHyerlinkPreferenceLink(composite);

		PlatformUI.getWorkbench().getHelpSystem()
		.setHelp(parent, "com.lanronia.talon.help.sql_editor_preferences_page"); //$NON-NLS-1$
		
		applyDialogFont(composite);

		return composite;
	}

	/**
	 * Creates the link and related components to display warning message and
	 * provide the user with the ability to launch Talon Cache Manager Preference
	 * Page.
	 * @param composite
	 */
	private void createDataSourceIndexingWarning(Composite composite) {
		Composite warningComposite = new Composite(composite, SWT.LEFT);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 10;
		warningComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		warningComposite.setLayoutData(data);
	    Link link = new Link(warningComposite, SWT.NONE);
	    link.setFont(composite.getFont());
	    // Red text marks that semantic problems related to datasource indexing are currently
	    // hidden.
	    link.setForeground(new Color(null, 255,0,0));
	    link.setText(Messages.SQLEditorPreferencePage_1);
	    link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(getShell(),
	                "com.lanronia.talon.cachemanager.preferences", null, null); //$NON-NLS-1$
			}
	    });
	    link.setToolTipText(Messages.SQLEditorPreferencePage_2);

	    GridData gridData = new GridData(SWT.FILL, 128, true, false);
	    gridData.widthHint = 150;
	    gridData.horizontalIndent = 15;
	    link.setLayoutData(gridData);
	}

	/**
	 * Creates the composite whith a grid layout in which hold the preferences
	 * editors for each preference
	 * 
	 * @param parent
	 *            the parent control to contain the composite
	 * @return the composite which holds the preferences editors
	 */
	private Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		return composite;
	}
	
	private void createParserGroup(Composite composite) {
		Composite settingsComposite = new Composite(composite, SWT.LEFT);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		settingsComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		settingsComposite.setLayoutData(data);
		
		enableButton = new Button(settingsComposite, SWT.LEFT | SWT.CHECK);
		enableButton.setText(Messages.SQLEditorPreferencesPage_Parsing1);
		enableButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleEnableParser();
			}	
		});
		enableButton.setSelection(
				getTalonCorePreferences().getBoolean(
						"SQLEDITOR_PARSER_ENABLED")); //$NON-NLS-1$
		
		fileSize = new Spinner(settingsComposite, SWT.BORDER);
		// The range is set before the selection because a Spinner clamps to its current range
		// (default maximum 100), so a stored 700 set earlier would become 100.
		fileSize.setMaximum(Integer.MAX_VALUE);
		fileSize.setMinimum(1);
		// A stored value below 1 is clamped to 1 here, so processChanges then sees a changed size
		// and prompts even if the user touched nothing.
		fileSize.setSelection(
				getTalonCorePreferences().getInt(
						"SQLEDITOR_FILE_SIZE")); //$NON-NLS-1$
		
		fileSize.setData(Messages.SQLEditorPreferencesPage_Parsing12);
		fileSize.setEnabled(enableButton.getSelection());
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		data.widthHint = 40;
		fileSize.setLayoutData(data);
		
		kb = new Label(settingsComposite, SWT.LEFT);
		kb.setText(Messages.SQLEditorPreferencesPage_Parsing5);
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		kb.setEnabled(enableButton.getSelection());
		kb.setLayoutData(data);
				
	}
	private Label kb;

	private void handleEnableParser() {
		// promp for confirmation
		if (!enableButton.getSelection()) {
			boolean answer = MessageDialog.openConfirm(getShell(),
					Messages.SQLEditorPreferencesPage_Parsing7, Messages.SQLEditorPreferencesPage_Parsing8);
			if (!answer) {
				enableButton.setSelection(true);
			}
		}
		
		// default behavior
		boolean enableParser = enableButton.getSelection();
		
		fileSize.setEnabled(enableParser);
		kb.setEnabled(enableParser);
		severityLevelCombo.setEnabled(enableParser, parentComposite);
	}

	/**
	 * Creates the combo box to provide a drop down list of all supported semantic 
	 * severity level values.
	 * 
	 * @param composite
	 */
	private void createSematicProblemSetting(Composite composite) {
		Composite settingsComposite = new Composite(composite, SWT.LEFT);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		settingsComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		settingsComposite.setLayoutData(data);
		
		parentComposite = new Composite(settingsComposite, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		parentComposite.setLayoutData(data);
		// Each row holds the same string as label and value, so the item text read back in
		// processChanges is the value that gets stored.
		String[][] info = new String [] [] { 
				{
					IETSemanticProblemsSeverityLevel.ERROR,
					IETSemanticProblemsSeverityLevel.ERROR
				},
				{
					IETSemanticProblemsSeverityLevel.WARNING,
					IETSemanticProblemsSeverityLevel.WARNING
				},
				{
					IETSemanticProblemsSeverityLevel.IGNORE,
					IETSemanticProblemsSeverityLevel.IGNORE
				}
		};

		severityLevelCombo = new ETComboFieldEditor("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL", //$NON-NLS-1$
				Messages.SQLEditorPreferencesPage_25, 
				info,
				parentComposite);
		
		severityLevelCombo.getComboBoxControl(parentComposite).select(getInxed());
		severityLevelCombo.setEnabled(enableButton.getSelection(), parentComposite);

		applyDialogFont(parentComposite);
	}

	/**
	 * The indices must follow the row order in info; a stored value matching neither WARNING nor
	 * IGNORE, including an empty one, selects row 0 (ERROR).
	 */
	private int getInxed() {
		String currentSelection = getTalonCorePreferences().
				getString("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL"); //$NON-NLS-1$
		int idx = 0;
		if (IETSemanticProblemsSeverityLevel.WARNING.equals(currentSelection)) {
			idx = 1;
		} else if (IETSemanticProblemsSeverityLevel.IGNORE.equals(currentSelection)) {
			idx = 2;
		}
			
		return idx;

	}

	/**
	 * Creates the link to display the text editor's preference pages where the user can change the underline, paint occurance settings
	 * @param composite
	 */
	private void createHyerlinkPreferenceLink(Composite composite) {
	    Link link = new Link(composite, SWT.NONE);
	    link.setFont(composite.getFont());
	    link.setText(Messages.SQLEditorPreferencesPage_link);
	    link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(getShell(),
	                "org.eclipse.ui.preferencePages.GeneralTextEditor", null, null); //$NON-NLS-1$
			}
	    });
	    link.setToolTipText(Messages.SQLEditorPreferencesPage_linkToolTip);

	    GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	    gridData.widthHint = 150;
	    gridData.horizontalSpan = 2;
	    link.setLayoutData(gridData);
	}

	/**
	 * Initializes controls to default values
	 */
	@Override
	protected void performDefaults() {
		enableButton.setSelection(true);
		// set the default file size to 700
		fileSize.setSelection(700);
		fileSize.setEnabled(enableButton.getSelection());
		kb.setEnabled(enableButton.getSelection());
		severityLevelCombo.getComboBoxControl(parentComposite)
				.select(0); 		
		severityLevelCombo.setEnabled(enableButton.getSelection(),
				parentComposite);
		
		super.performDefaults();
	}

	/**
	 * Applies changes to the model by setting the properties.
	 */
	@Override
	protected void performApply() {
		// Apply passes no container, so any rebuild jobs are scheduled at once rather than after
		// the dialog closes.
		processChanges(null);
	}

	/**
	 * Ensures that changes to the model are propagated into the plug-in's
	 * preference store.
	 */
	@Override
	public boolean performOk() {
		// The container must be an IWorkbenchPreferenceContainer or this cast throws.
		IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
		boolean res = processChanges(container);
		// A cancelled prompt returns false, which keeps the preference dialog open and skips the
		// inherited OK handling.
		if (res) {
			res = super.performOk();
		}
		return res;
	}

	/**
	 * Stores changed settings after asking the user whether to rebuild.
	 * 
	 * @param container
	 *            the container to register build jobs with, or null to schedule them directly
	 * @return false if the user cancelled
	 */
	private boolean processChanges(IWorkbenchPreferenceContainer container) {
		// check activation property
		String oldValue = getTalonCorePreferences().getString(
				"SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL"); //$NON-NLS-1$
		Combo combo = severityLevelCombo.getComboBoxControl(parentComposite);
		// The combo always has a selection, because it is set when the page is created and again
		// on defaults.
		String newValue = combo.getItem(combo.getSelectionIndex());
		String title = Messages.SQLEditorPreferencesPage_26;
		StringBuffer message = new StringBuffer();
		if (!oldValue.equals(newValue)) {
			message.append(Messages.SQLEditorPreferencesPage_27);
		}
		boolean parseOldValue = getTalonCorePreferences().
				getBoolean("SQLEDITOR_PARSER_ENABLED"); //$NON-NLS-1$
		if (parseOldValue != enableButton.getSelection()) {
			message.append(MessageFormat.format(Messages.SQLEditorPreferencePage_0, enableButton.getSelection()
					? Messages.SQLEditorPreferencePage_enable : Messages.SQLEditorPreferencePage_disable));
		}
		int oldFileSize = getTalonCorePreferences().getInt("SQLEDITOR_FILE_SIZE"); //$NON-NLS-1$
		if (oldFileSize != fileSize.getSelection()) {
			message.append(Messages.SQLEditorPreferencePage_3);
		}
		
		boolean result = true;
		// With nothing changed there is no dialog, nothing is written and the result stays true.
		if (message.toString().length() > 0) {
			message.append(Messages.SQLEditorPreferencesPage_28);
			String[] buttonLabels = new String[] { 
					IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL };
			// Button index 2 (Cancel) is the default, so pressing Enter without choosing does not
			// store or rebuild.
			MessageDialog dialog = new MessageDialog(getShell(), title, null,
					message.toString(), MessageDialog.QUESTION, buttonLabels, 2);
	
			int res = dialog.open();
			
			// store settings unless cancelled
			if (res == 0 || res == 1) {
				getTalonCorePreferences().setValue("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL", //$NON-NLS-1$
						combo.getItem(combo.getSelectionIndex()));
				getTalonCorePreferences().setValue("SQLEDITOR_PARSER_ENABLED", //$NON-NLS-1$
						enableButton.getSelection());
				getTalonCorePreferences().setValue("SQLEDITOR_FILE_SIZE", //$NON-NLS-1$
						fileSize.getSelection());
			}
	
	
			if (res == 0) { // Yes
				// build
				build(container);
				result = true;
			} else if (res == 1) { // No
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	private void build(IWorkbenchPreferenceContainer container) {
		IProject[] projects = 
				ETTalonCore.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			if (isNotSQLProject(project)) {
				continue;
			} else {
				Job job = BuilderJobFactory.createBuildJob(project);
				// Registered jobs are held by the container and run after the preference dialog
				// closes.
				if (container != null) {
					container.registerUpdateJob(job);
				} else {
					job.schedule();
				}
			}
		}
	}
	
	private static boolean isNotSQLProject(IProject project) {
		IProjectNature nature = null;
		// getNature throws for a project that does not exist or is closed; such projects are
		// skipped like non-SQL ones.
		try {
			nature = project
					.getNature("com.lanronia.talon.core.sqlnature"); //$NON-NLS-1$
		} catch (CoreException e) {
			// the nature cannot be obtained, treat the project as not an SQL project
		}
		if (nature == null) {
			return true;
		}
		return false;
	}

	/**
	 * Every setting on this page is read from and written to the core plugin's preferences, not to
	 * this page's own preference store.
	 */
	private Preferences getTalonCorePreferences() {
		return ETTalonCorePlugin.getDefault().getPluginPreferences();
	}
	
	/**
	 * Returning null when the page was built for the other warning state makes a caller that tests
	 * the control for null treat the page as not yet created, so createContents runs again and
	 * adds or leaves out the warning link to match.
	 */
	@Override
	public Control getControl() {
	    // The check applies only once contents exist; before the first createContents the super
	    // call already returns null.
	    if (super.getControl() != null) {
	    	boolean showSemanticProblems = getTalonCorePreferences().getBoolean("SHOW_SEMANTIC_VALIDATION_PROBLEMS"); //$NON-NLS-1$
			// the warning shown no longer matches the preference, so the page must be recreated
			if (showSemanticProblems && warning || !showSemanticProblems && !warning) {
			      return null;
			}	      	
	    }
	    return super.getControl();
	}
}
