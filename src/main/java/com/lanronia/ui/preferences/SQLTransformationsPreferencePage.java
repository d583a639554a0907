/*
 * Lets the user pick a severity of warning, error or ignore for eight SQL transformation checks,
 * each stored under its own key in the core plugin's preferences. createContents builds one combo
 * per key, preselected from the stored value and enabled only when at least one server type is
 * licensed for transformations; when none is licensed but transformations are supported, a link to
 * the online store is added. On OK or Apply, processChanges compares the combos with the stored
 * values, saves them, and if anything differed asks whether to rebuild. Yes starts a build job for
 * every project that has the SQL nature, No only saves, and Cancel keeps the page open.
 * transformationsCombos links each combo to its key for restore-defaults, comparison and saving.
 */
package com.lanronia.ui.preferences;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.builder.job.BuilderJobFactory;
import com.lanronia.talon.commons.beans.IETSemanticProblemsSeverityLevel;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.preferences.ETComboFieldEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class SQLTransformationsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Maps each combo editor to the preference key it edits; as a HashMap its iteration order is
	 * not the display order, so callers use it only for lookups and full passes.
	 */
	private Map<ETComboFieldEditor,String> transformationsCombos;
	private Composite parentComposite;
	/**
	 * Counts combos whose selection differs from the stored value; savePreferences resets it to
	 * zero.
	 */
	private int noChanges = 0;
	/**
	 * Created only when createOnlineStoreLink's license condition holds; otherwise it stays null.
	 */
	private Link onlineLink;
	/**
	 * Class constructor
	 */
	public SQLTransformationsPreferencePage()
	{
		super();
		setDescription(Messages.SQLTransformationsPreferencesPage_3);			
	}

	/**
	 * Creates the severity combo controls.
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		Composite composite = createComposite(parent);
		createValidationGroup(composite);
		createSpacer(composite, 1);
		createOnlineStoreLink(composite);
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.talon.help.sql_transformation_preferences_page"); //$NON-NLS-1$
		return composite;
	}
	
	private Composite createComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);		
		composite.setLayoutData(data);
		return composite;
	}
	
	private void createValidationGroup(Composite composite)
	{
		parentComposite = new Composite(composite, SWT.NONE);
	    GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
	    data.verticalIndent = 10;
	    data.horizontalIndent = 20;
	    parentComposite.setLayoutData(data);
		// The row order sets the combo indexes WARNING=0, ERROR=1, IGNORE=2, which getIndex and
		// performDefaults both depend on.
		String[][] info =  new String[][]
				{
				{IETSemanticProblemsSeverityLevel.WARNING, IETSemanticProblemsSeverityLevel.WARNING} ,
				{IETSemanticProblemsSeverityLevel.ERROR, IETSemanticProblemsSeverityLevel.ERROR},{IETSemanticProblemsSeverityLevel.IGNORE, IETSemanticProblemsSeverityLevel.IGNORE}
				};	    
		
		transformationsCombos = new HashMap<ETComboFieldEditor,String>();
		Map<String,String> labels = getLabels();	
		// This array sets the display order; each key also needs an entry in getLabels, or its
		// combo gets a null label.
		String[] list = new String[] {"TRANS_CARTESIAN_PRODUCT_VALIDATION_SEVERITY_LEVEL",
									"TRANS_OUTER_JOINS_VALIDATION_SEVERITY_LEVEL",
									"TRANS_TRANSITIVITY_VALIDATION_SEVERITY_LEVEL",
									"TRANS_PUSH_SUBQUERY_SEVERITY_LEVEL",
									"TRANS_HAVING_EXPRESSIONS_VALIDATION_SEVERITY_LEVEL",
									"TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL",
									"TRANS_MISMATCHED_INCOMPATIBLE_TYPES_SEVERITY_LEVEL",
									"TRANS_NULL_COMPARISON_VALIDATION_SEVERITY_LEVEL"};
		
		for (String key: list)
		{
			ETComboFieldEditor combo = new ETComboFieldEditor(key, labels.get(key), info, parentComposite);
			// For example, a stored value equal to ERROR selects index 1 here.
			combo.getComboBoxControl(parentComposite).select(getIndex(key));
			// The license check runs again for each of the eight combos.
			combo.setEnabled(isTransformationLicensed(), parentComposite);
			transformationsCombos.put(combo,key );			
		}
		applyDialogFont(parentComposite);
}
	
	private Map<String,String> getLabels()
	{
		Map<String,String> labels = new HashMap<String,String>();
		labels.put("TRANS_NULL_COMPARISON_VALIDATION_SEVERITY_LEVEL", Messages.NullComparisonPreferences_label);
		labels.put("TRANS_CARTESIAN_PRODUCT_VALIDATION_SEVERITY_LEVEL",Messages.CartesianProductPreferences_label);
		labels.put("TRANS_OUTER_JOINS_VALIDATION_SEVERITY_LEVEL",Messages.OuterJoinPreferences_label);
		labels.put("TRANS_HAVING_EXPRESSIONS_VALIDATION_SEVERITY_LEVEL",Messages.HavingExprPreferences_label);
		labels.put("TRANS_TRANSITIVITY_VALIDATION_SEVERITY_LEVEL", Messages.Transitivity_label);
		labels.put("TRANS_PUSH_SUBQUERY_SEVERITY_LEVEL", Messages.PushSubquery_label);
		labels.put("TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL", Messages.Expressions_label);
		labels.put("TRANS_MISMATCHED_INCOMPATIBLE_TYPES_SEVERITY_LEVEL", Messages.Mismatched_label);
		return labels;
	}
	
	
	/**
	 * Creates a spacer control.
	 * @param composite - the parent composite.
	 */
	private void createSpacer(Composite composite, int columnSpan)
	{
		Label label = new Label(composite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = columnSpan;
		label.setLayoutData(gd);
	}
	
	/**
	 * Creates a link to the online store
	 * @param composite
	 */
	private void createOnlineStoreLink(Composite composite)
	{		
		// The link appears only when no server type is licensed yet transformations are supported,
		// so licensed users never see it.
		if (!isTransformationLicensed() && ETLicenseManager.isTransformationSupported())
		{
			onlineLink = new Link(composite, SWT.NONE);
			onlineLink.setFont(composite.getFont());
			onlineLink.setText(Messages.SQLTransformationsPreferencesPage_NotLicensed);
			onlineLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {						
					ETLicenseManager.getInvalidLicenseHandler().redirectToOnlineStore();
				}
			});
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData.widthHint = 150;
			gridData.horizontalSpan = 2;
			onlineLink.setLayoutData(gridData);
		}
	}
			
	/**
	 * Any stored value other than ERROR or IGNORE, including an empty or unset one, falls through
	 * to index 0, which is WARNING.
	 */
	private int getIndex(String problemType) 
	{
		String currentSelection = SQLEditorCorePlugin.getDefault().getPluginPreferences().getString(problemType);
		int i = 0;
		if(IETSemanticProblemsSeverityLevel.ERROR.equals(currentSelection))
		{
			i = 1;
		}
		else if(IETSemanticProblemsSeverityLevel.IGNORE.equals(currentSelection))
		{
			i = 2;
		}
		return i;
	}

	/**
	 * Sets this preference page to its default values.
	 * 
	 * @see PreferencePage#performDefaults()
	 */
	
	@Override
	protected void performDefaults()
	{
		for(ETComboFieldEditor combo:transformationsCombos.keySet())
		{		
			// Index 0 is WARNING, so restore-defaults sets every check to WARNING; nothing is
			// stored until Apply or OK.
			combo.getComboBoxControl(parentComposite).select(0);			
		}
		super.performDefaults();
	}
	
	@Override
	protected void performApply()
	{
		// A null container makes processChanges schedule build jobs directly instead of handing
		// them to a preference container.
		processChanges(null);
	}

	@Override
	public boolean performOk() 
	{
		IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
		boolean ok = processChanges(container);
		// super.performOk runs only when processChanges succeeded; a Cancel in the rebuild
		// question short-circuits it and keeps the page open.
		if (!ok || !super.performOk()) 
		{
			return false;
		}
		return true;
	}
	
	private boolean processChanges(IWorkbenchPreferenceContainer container)
	{
		// This must run before savePreferences: once the values are saved they match the combos
		// and the counter is back at zero.
		boolean severityChanged = severityLevelChanged();
		savePreferences();
		boolean doBuild = false;
		if (severityChanged) 
		{
	           String buttonLabels[] =  { IDialogConstants.YES_LABEL,
		                IDialogConstants.NO_LABEL,
		                IDialogConstants.CANCEL_LABEL };
            // The last argument, 2, makes Cancel the default button; the return code is the index
            // of the pressed button: 0 Yes, 1 No, 2 Cancel.
            MessageDialog m = new MessageDialog(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
            						Messages.SQLTransformationsPreferencesPage_1, null,
                    				Messages.SQLTransformationsPreferencesPage_2, 
                    				MessageDialog.QUESTION, buttonLabels, 2);
            // syncExec runs open on the UI thread and waits for it, and open blocks until the
            // dialog closes, so the return code is ready on the next line.
            Display.getDefault().syncExec( 
                      new Runnable() 
                      { 
                        public void run() {
                            m.open(); 
                        } 
                      } ); 
            int res = m.getReturnCode();
			if (res == 0) 
			{
				doBuild = true;
			}	
			else if (res != 1)  // Do NOT trigger build or close this page if "Cancel" is clicked
			{
				return false;
			}
		}
		if (doBuild) 
		{
			for (IProject project : ETTalonCore.getWorkspace().getRoot().getProjects())
			{				
				if (SQLTransformationsPreferencePage.isSQLProject(project)) 
				{
					Job job = BuilderJobFactory.createBuildJob(project);
					if (container != null) 
					{
						// A registered job is run by the preference container after it closes,
						// rather than straight away.
						container.registerUpdateJob ( job ) ;
					}
					else job.schedule();
				}
			}	
			return true;
		}		
		return true;	
	}
		
	private boolean severityLevelChanged() 
	{
		Preferences transformationsPreferences = SQLEditorCorePlugin.getDefault().getPluginPreferences();
		for (ETComboFieldEditor transfCombo:transformationsCombos.keySet())
		{
			// Plugin Preferences return an empty string for an unset key, so an unset key always
			// counts as a change against any combo item.
			String oldValue = transformationsPreferences.getString(transformationsCombos.get(transfCombo));
			Combo combo = transfCombo.getComboBoxControl(parentComposite);
			String newValue = combo.getItem(combo.getSelectionIndex());
			if (!oldValue.equals(newValue))
			{
				// The counter is not reset here; processChanges always calls savePreferences right
				// after, and that clears it.
				noChanges++;
			}
		}
		if (noChanges > 0)
		{
			return true;
		}
		return false;
	}
	
	
	private void savePreferences()
	{
		Preferences transformationsPreferences = SQLEditorCorePlugin.getDefault().getPluginPreferences();
		for (ETComboFieldEditor transfCombo:transformationsCombos.keySet())
		{
				Combo combo = transfCombo.getComboBoxControl(parentComposite);
				// Stores the item text of the selected entry, which is the second value of the
				// matching info row.
				transformationsPreferences.setValue(transformationsCombos.get(transfCombo), combo.getItem(combo.getSelectionIndex()));			
		}
		// Cleared so that the next severityLevelChanged call counts from zero.
		noChanges = 0;
		// Writes the changed values to persistent storage, not just to the in-memory preferences.
		SQLEditorCorePlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * A project counts as SQL only when getNature returns a non-null nature for the SQL nature id;
	 * a thrown exception leaves nature null and gives false.
	 */
	private static boolean isSQLProject(IProject project)
	{
		IProjectNature nature = null;
		try
		{
			nature = project.getNature("com.lanronia.talon.core.sqlnature");
		}
		catch (CoreException ce)
		{
			// nature not available, treated as not an SQL project
		}
		if( nature != null)
		{
			return true;
		}	
		return false;
	}
	
	/**
	 * Only non-zero between severityLevelChanged and savePreferences, because processChanges
	 * always calls both in sequence.
	 */
	public int getNumberOfChanges() {
		return noChanges;
	}

	@Override
	public void init(IWorkbench workbench) 
	{
		
	}
	
	/**
	 * Stops at the first server type that is licensed, so one licensed type is enough to enable
	 * every combo.
	 */
	private boolean isTransformationLicensed()
	{
		boolean transformationLicensed = false;
		Iterator<?> i = EnumServerType.getAllObjects(EnumServerType.class).iterator();
		while (!transformationLicensed && i.hasNext())
		{
			EnumServerType serverType = (EnumServerType) i.next();
			transformationLicensed = ETLicenseManager.isTransformationLicensed(serverType);
		}
		return transformationLicensed;
	}
}
