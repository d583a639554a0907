/*
 * Builds the workbench preference page for SQL content assist. It has an auto-activation check box
 * that enables a delay spinner and a trigger field, an auto-qualify check box, and a two-row list
 * of popup colors edited with a ColorEditor. The check boxes, spinner and text are filled from the
 * plugin store when the page contents are created, and savePreferences writes them back on OK or
 * Apply. Colors go through a second, in-memory store: the constructor copies both colors into it,
 * selecting a list row shows that row's color, the color button writes into it, and only
 * savePreferences copies it to the plugin store. Color edits are therefore lost if the page is
 * cancelled. createContents must run before performDefaults, performOk or performApply, because
 * those methods read the controls.
 */
package com.lanronia.ui.preferences;

import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.preferences.controls.ColorEditor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Supports the presentation and control of the SQL Assist Preference page
 */
public class SQLAssistPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage
{
  // Preference stores to capture the assist preferences
  private IPreferenceStore store; // main store contains all the preferences that would be set/reset
  /**
   * Created in memory by initializePage. It only ever holds the two proposal color keys.
   */
  private IPreferenceStore tempstore; // this is a temporary store used only for the preference page 

  // colors to be used for the completion proposal popup - these colors would be held in the store
  // table of names and keys {{name, key},{name, key},...}
  private final String[][] fContentAssistColorListModel = 
    { 
        {  Messages.SQLAssistPreferencesPage_CompletionProposalBackground,
        SQLAssistPreferences.PROPOSALS_BACKGROUND
        },
        {  Messages.SQLAssistPreferencesPage_CompletionProposalForeground,
        SQLAssistPreferences.PROPOSALS_FOREGROUND
        }
    };

  // list control for code assist color item names
  private List fContentAssistColorList;

  // preference field for codeassist item color
  private ColorEditor fContentAssistColorEditor;
  
  // Private members
  private  Label activationDelayLabel;
  private  Label activationTriggersLabel;
  /**
   * This field is a Spinner despite its name. Its selection is the value saved under
   * AUTOACTIVATION_DELAY.
   */
  private  Spinner activationDelayText;
  private  Text activationTriggersText;
  private  Button autoactivationButton;
  // For auto quallification of relations and fields
  private Button autoQualifyCompletions;

  /**
   * Default constructor
   */
  public SQLAssistPreferencesPage()
  {
    super();
    // The store must be set before initializePage runs, because initializePage reads it back
    // through getPreferenceStore to fill tempstore.
    setPreferenceStore(SQLEditorPlugin.getDefault().getPreferenceStore());
    initializePage();
  }

  /*
   * Initialize special settings
   */
  private void initializePage()
  {
    // Initialize our temp preference store from the main store
    store = getPreferenceStore();
    tempstore = new PreferenceStore(); // this temporary store holds all we change on this page

    // Copies the current colors, or their registered defaults if none were saved, into tempstore.
    // With nothing changed, the background reads back as RGB 255,255,255.
    PreferenceConverter.setValue(tempstore,
                                 SQLAssistPreferences.PROPOSALS_BACKGROUND, PreferenceConverter.getColor(store,
                                                                                      SQLAssistPreferences.PROPOSALS_BACKGROUND));
    PreferenceConverter.setValue(tempstore,
                                 SQLAssistPreferences.PROPOSALS_FOREGROUND, PreferenceConverter.getColor(store,
                                                                                      SQLAssistPreferences.PROPOSALS_FOREGROUND));
  }

  protected Control createContents(Composite parent) 
  {
      Composite container= new Composite(parent, SWT.NULL);
      GridLayout layout= new GridLayout();
      layout.numColumns= 2;
      layout.marginHeight= 0;
      layout.marginWidth= 0;
      container.setLayout(layout);
      container.setFont(parent.getFont());

	  // Builds the controls first. initialize fills the list created here, so the order matters.
	  createContentAssistPage(container);

      initialize();
      applyDialogFont(container);
      
	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.talon.help.sql_assist_preferences_page"); //$NON-NLS-1$

      return container;
  }
  
  
	/**
	 * Uses a two-column grid. The check boxes, the color heading and the color editor area span
	 * both columns, and each label sits in column one beside its input.
	 */
	private Control createContentAssistPage(Composite parent) 
	{
	    String s;

	    Font font = parent.getFont();
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		composite.setLayout(layout);
		composite.setFont(font);

		
		
		s= Messages.SQLAssistPreferencesPage_EnableAutoActivation;
	    autoactivationButton = new Button(composite, SWT.CHECK | SWT.LEFT);
	    autoactivationButton.setText(s);
	    // Toggling the box only enables or disables the delay and trigger controls. Nothing
	    // reaches the store until savePreferences runs.
	    autoactivationButton.addSelectionListener(new SelectionAdapter()
	    {
	        public void widgetSelected(SelectionEvent e) 
	        {
	            updateAutoactivationControls();
	        }
	    });
	    
        // set text from model
        autoactivationButton.setSelection(
          store.getBoolean(SQLAssistPreferences.AUTOACTIVATION));
		GridData gd;
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
	    autoactivationButton.setLayoutData(gd);		
	    autoactivationButton.setFont(font);

	    activationDelayLabel = new Label(composite, SWT.NONE);
		activationDelayLabel.setText(Messages.SQLAssistPreferencesPage_AutoActivationDelay);
		// Each dependent control starts enabled or disabled to match the check box state just read
		// from the store.
		activationDelayLabel.setEnabled(autoactivationButton.getSelection());
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = 20;
		activationDelayLabel.setLayoutData(gd);
	    activationDelayLabel.setFont(font);

		// create activation delay text entry box
		activationDelayText = new Spinner(composite, SWT.BORDER);
		// The range is 0 to 10000, written as literals. Spinner.setSelection clamps a stored value
		// outside that range, so a stored 20000 shows as 10000 and is saved as 10000 on OK.
		activationDelayText.setMinimum(0);
        activationDelayText.setMaximum(10000);
        activationDelayText.setSelection(
        		store.getInt(SQLAssistPreferences.AUTOACTIVATION_DELAY));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// About six characters wide, which is enough for the five digits of the maximum.
		gd.widthHint = convertWidthInCharsToPixels(6);
		activationDelayText.setEnabled(autoactivationButton.getSelection());
		activationDelayText.setLayoutData(gd);
	    activationDelayText.setFont(font);

		activationTriggersLabel = new Label(composite, SWT.NONE);
		activationTriggersLabel.setText(Messages.SQLAssistPreferencesPage_AutoActivateTriggers);
		activationTriggersLabel.setEnabled(autoactivationButton.getSelection());
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = 20;
		activationTriggersLabel.setLayoutData(gd);
	    activationTriggersLabel.setFont(font);

		activationTriggersText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		activationTriggersText.setEnabled(autoactivationButton.getSelection());
		activationTriggersText.setText(
				store.getString(SQLAssistPreferences.AUTOACTIVATION_TRIGGERS));
		// Trigger text is capped at 100 characters, and it is saved exactly as typed.
		activationTriggersText.setTextLimit(100);
    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.widthHint = convertWidthInCharsToPixels(6);
		data.horizontalIndent = 0;
		activationTriggersText.setLayoutData(data);

      s = Messages.SQLAssistPreferencesPage_EnableAutoQualifyCompletions;
      autoQualifyCompletions = new Button(composite, SWT.CHECK | SWT.LEFT);
	    autoQualifyCompletions.setText(s);
	    autoQualifyCompletions.setSelection( 
	    		store.getBoolean(SQLAssistPreferences.AUTOQUALIFY));
	    gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	    gd.horizontalSpan = 2;
	    gd.verticalIndent = 10;
	    autoQualifyCompletions.setLayoutData(gd);
	    autoQualifyCompletions.setFont(font);

      Label label = new Label(composite, SWT.LEFT);
	    label.setText(Messages.SQLAssistPreferencesPage_Codeassistcoloroptions);
	    label.setFont(font);
	    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    gd.horizontalSpan = 2;
	    gd.verticalIndent = 10;
	    label.setLayoutData(gd);

	    // A nested grid that spans both columns, so the color list and the color editor sit side
	    // by side.
	    Composite editorComposite = new Composite(composite, SWT.NONE);
	    layout = new GridLayout();
	    layout.numColumns = 2;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    editorComposite.setLayout(layout);
	    editorComposite.setFont(font);
	    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
	    gd.horizontalSpan = 2;
	    editorComposite.setLayoutData(gd);

	    fContentAssistColorList = new List(editorComposite, 
	      SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
	    gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
	    // Three text lines high, which fits the two color rows.
	    gd.heightHint = convertHeightInCharsToPixels(3);
	    fContentAssistColorList.setLayoutData(gd);
	    fContentAssistColorList.setFont(font);

	    Composite stylesComposite = new Composite(editorComposite, SWT.NONE);
	    layout = new GridLayout();
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    layout.numColumns = 2;
	    stylesComposite.setLayout(layout);
	    stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    stylesComposite.setFont(font);

	    label = new Label(stylesComposite, SWT.LEFT);
	    label.setText(Messages.SQLAssistPreferencesPage_Color);
	    label.setFont(font);
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.BEGINNING;
	    label.setLayoutData(gd);

	    fContentAssistColorEditor = new ColorEditor(stylesComposite);
	    Button colorButton = fContentAssistColorEditor.getButton();
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalAlignment = GridData.BEGINNING;
	    colorButton.setLayoutData(gd);

	    fContentAssistColorList.addSelectionListener(new SelectionListener()
	    {
	        public void widgetDefaultSelected(SelectionEvent e)
	        {}

	        public void widgetSelected(SelectionEvent e)
	        {
	          handleContentAssistColorListSelection();
	        }
	    });

	    colorButton.addSelectionListener(new SelectionListener()
	    {
	        public void widgetDefaultSelected(SelectionEvent e)
	        {}

	        public void widgetSelected(SelectionEvent e)
	        {
	            // The color is saved under the key of the selected row: row 0 is
	            // PROPOSALS_BACKGROUND and row 1 is PROPOSALS_FOREGROUND. With no row selected
	            // there is no key, so the click is ignored.
	            int i = fContentAssistColorList.getSelectionIndex();
	            if (i == -1) return;

	            String key = fContentAssistColorListModel[i][1];
	            PreferenceConverter.setValue(tempstore,key,
                       fContentAssistColorEditor.getColorValue());
	        }
	    });
				
		return composite;
	}
	
   /*
    * Updates the enabled state of the auto activation controls.
    */
	private void updateAutoactivationControls() 
	{
	    // Called when the check box changes. It keeps the delay and trigger controls enabled only
	    // while auto-activation is selected.
	    activationDelayText.setEnabled(autoactivationButton.getSelection());
	    activationDelayLabel.setEnabled(autoactivationButton.getSelection());
		activationTriggersLabel.setEnabled(autoactivationButton.getSelection());
	    activationTriggersText.setEnabled(autoactivationButton.getSelection());
	}
	
	/*
     * Shows the color of the selected list item in the color editor.
     */
    private void handleContentAssistColorListSelection() 
    {
        // Index i selects a row of fContentAssistColorListModel, whose second entry is the key.
        // The color is read from tempstore, so unsaved edits and restored defaults both show in
        // the editor.
        int i= fContentAssistColorList.getSelectionIndex();
        if (i == -1)
          return;
        String key= fContentAssistColorListModel[i][1];
        RGB rgb = PreferenceConverter.getColor(tempstore, key);
        fContentAssistColorEditor.setColorValue(rgb);
    }
	
	/**
	 * The preference store is already set in the constructor, so the workbench argument is not
	 * needed.
	 */
	public void init(IWorkbench workbench) 
	{
		// Do nothing
	}

	/**
	 * Resets every control and both tempstore colors to their defaults without writing the main
	 * store. The defaults reach the main store only through performOk or performApply. The check
	 * box is set to the literal true, which equals AUTOACTIVATION_DEFAULT.
	 */
	protected void performDefaults() 
	{
	    // set controls to defaults
		autoactivationButton.setSelection(true);
	    activationDelayText.setEnabled(autoactivationButton.getSelection());
	    activationDelayLabel.setEnabled(autoactivationButton.getSelection());
	    activationDelayText.setSelection( 
	    		SQLAssistPreferences.AUTOACTIVATION_DELAY_DEFAULT);
		activationTriggersLabel.setEnabled(autoactivationButton.getSelection());
	    activationTriggersText.setEnabled(autoactivationButton.getSelection());
	    activationTriggersText.setText( 
	    		SQLAssistPreferences.AUTOACTIVATION_TRIGGERS_DEFAULT);
        autoQualifyCompletions.setSelection( 
        		SQLAssistPreferences.AUTOQUALIFY_DEFAULT);

	    // getDefaultColor reads the registered default, not the saved value. For example, the
	    // foreground becomes "0,0,0" in tempstore, and the following swatch refresh shows it if
	    // that row is selected.
	    PreferenceConverter.setValue(tempstore,
                 SQLAssistPreferences.PROPOSALS_BACKGROUND,
                 PreferenceConverter.getDefaultColor(store,
                 SQLAssistPreferences.PROPOSALS_BACKGROUND));
	    
	    PreferenceConverter.setValue(tempstore,
	                 SQLAssistPreferences.PROPOSALS_FOREGROUND,
	                 PreferenceConverter.getDefaultColor(store,
	                 SQLAssistPreferences.PROPOSALS_FOREGROUND));

	    
        // handle color swatch updates to display new defaults
        handleContentAssistColorListSelection();
	    super.performDefaults();
	}

	public boolean performOk() 
	{		
        // Saves first, so the store holds the page's values before the superclass finishes OK.
        savePreferences();
        return super.performOk();
	}
	
	public void performApply() 
	{
		savePreferences();
	    super.performApply();
	}

	// save the preferences
	private void savePreferences() 
	{
		// Writes every control to the main store, then copies the two colors from tempstore. This
		// is the only place color edits leave tempstore.
		store.setValue(SQLAssistPreferences.AUTOACTIVATION, 
			autoactivationButton.getSelection());
		store.setValue(SQLAssistPreferences.AUTOACTIVATION_DELAY,
					   activationDelayText.getSelection());
	    store.setValue(SQLAssistPreferences.AUTOACTIVATION_TRIGGERS,
					   activationTriggersText.getText());
	    store.setValue(SQLAssistPreferences.AUTOQUALIFY, 
            autoQualifyCompletions.getSelection());
	    PreferenceConverter.setValue(store,
	                SQLAssistPreferences.PROPOSALS_BACKGROUND,
		            PreferenceConverter.getColor(tempstore,
                    SQLAssistPreferences.PROPOSALS_BACKGROUND));
	    PreferenceConverter.setValue(store,
		            SQLAssistPreferences.PROPOSALS_FOREGROUND,
		            PreferenceConverter.getColor(tempstore,
                    SQLAssistPreferences.PROPOSALS_FOREGROUND));
	}
	
	
	// fill the color list and select its first item
    private void initialize() 
    {

      // Adds one list row per entry of fContentAssistColorListModel, in array order, so each row
      // index matches its model index for key lookups.
      int i;
      
      // init code assist items
      for (i= 0; i < fContentAssistColorListModel.length; i++)
      {
        fContentAssistColorList
          .add(fContentAssistColorListModel[i][0]);
      }
      
      // Selecting the first row is deferred to a later turn of the UI thread. The null and
      // disposed checks stop the runnable from touching a list that was destroyed before it ran.
      fContentAssistColorList.getDisplay().asyncExec(new Runnable()
      {
          
          public void run()
          {
            if (fContentAssistColorList != null && 
                !fContentAssistColorList.isDisposed()) 
            {
              // Selecting row 0 and showing its color makes the editor start on the background
              // color, so the color button has a key to save under.
              fContentAssistColorList.select(0);
              handleContentAssistColorListSelection();
          }
        }
      });
      
    }

}
