/*
 * Builds the results viewer preference page on top of the SQL editor plugin's preference store.
 * createFieldEditors first adds a global group, then a radio group that chooses grid or file
 * output. Grid options sit under the radio group's first choice and file options under its second.
 * checkResources repairs a stored file location that no longer exists before any editor is built.
 * After loading, showHideFileOptions and the listeners set when the location field is enabled, and
 * validatePage rejects an empty location when one is required.
 */
package com.lanronia.ui.preferences;

import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.preferences.ETComboFieldEditor;
import com.lanronia.talon.ui.preferences.SpinnerFieldEditor;
import com.lanronia.ui.SQLEditorPlugin;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Results Viewer Options preference page.
 * 
 */
public class ResultsViewerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage


{
	/**
	 * Composite under the radio group's file-output choice. Every file option editor is created in
	 * it, and the same composite is passed back whenever those editors are queried or enabled.
	 */
	private Composite fileOptionsComposite;
	private ETComboFieldEditor fileFormatCombo;
	private ETComboFieldEditor textQualifierCombo;
	/**
	 * Default file location field. Unlike the other file options it is not registered with the
	 * radio group; showHideFileOptions, performDefaults and the listeners in createFileOptions set
	 * whether it is enabled.
	 */
	private ETProjectFieldEditor projectSelectField;
	private BooleanFieldEditor promptToSaveResultsField;
	/**
	 * Bound to RESULTS_OUTPUT. Button index 0 is grid output and index 1 is file output, following
	 * the order of the label/value pairs in createFieldEditors.
	 */
	private ETRadioGroupFieldEditor radioGroup;

    // Display formats.
    /** The Constant GRID_FORMAT. */
    public static final String GRID_FORMAT = Messages.ResultsViewerPreferencePage_14;
    /** The Constant HTML_FORMAT. */
    public static final String HTML_FORMAT = "HTML";
    /** The Constant XML_FORMAT. */
    public static final String XML_FORMAT = "XML";
    /** The Constant TEXT_FORMAT. */
    public static final String TEXT_FORMAT = "TEXT";

	/**
	 * Instantiates a new results viewer preference page.
	 */
	public ResultsViewerPreferencePage()
	{
		super(FLAT);
		IPreferenceStore store = SQLEditorPlugin.getDefault().getPreferenceStore();
		// Setting the store here, before createContents runs, makes every field editor added later
		// read and write the plugin store, which is the store the initializer fills with defaults.
		setPreferenceStore(store);
	}


    /**
     * Propagate the help context id of the current preference page to the preference page composite.
     * 
     * @param parent {@link Composite}
     * @return {@link Control}
     */
    protected Control createContents(Composite parent) {
        // super.createContents calls createFieldEditors and then loads each editor's value from
        // the store, so the prompt checkbox already shows its stored state when the next line
        // reads it.
        Control control = super.createContents(parent);
        // Loading a value from code fires no SWT selection event, so the checkbox listener in
        // createFileOptions has not run. This call sets the location field's first enabled state
        // directly.
        showHideFileOptions();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.talon.help.results_viewer_preference_page");
        return control;
    }

    /*
     * @see FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors()
    {
        // Runs before any editor exists, so a location reset here is the value the location field
        // loads.
        checkResources();
        Composite parent = getFieldEditorParent();
        parent.setLayout( new GridLayout( 1, false ) );
        parent.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
       
        createGlobalOptions( parent );

        // Each pair is a display label followed by the stored value. The pair's position becomes
        // the button index used by addControlToButton and getSelectedButtonIndex.
        String[][] labelsValues = { { Messages.ResultsViewerPreferencePage_15, "RESULTS_OUTPUT_TO_GRID" },
            { Messages.ResultsViewerPreferencePage_13, "RESULTS_OUTPUT_TO_FILE" } };
        // The radio group must exist before createGridOptions and createFileOptions run, because
        // both build their composites inside its per-button composites.
        radioGroup = new ETRadioGroupFieldEditor( "RESULTS_OUTPUT", "", 1, labelsValues, parent, false );
        createGridOptions();
        createFileOptions();
        // Added after all the option editors, so it comes last in the page's field list when
        // values are loaded, stored and reset.
        addField( radioGroup );

        applyDialogFont( parent );
    }

    /**
     * Check resources.
     */
    private void checkResources()
    {
        IPreferenceStore prefStore = getPreferenceStore();
        String defaultLocation = prefStore.getString( "DEFAULT_FILE_LOCATION" );
        // An empty location is left unchanged; only a non-empty path is checked against the
        // workspace.
        if( StringUtils.isNotEmpty( defaultLocation ) )
        {
            IPath defaultPath = new Path( defaultLocation );
            // Example: if the stored location names a project that has since been deleted, this
            // check fails. The location then falls back to its default and prompting is switched
            // on, which leaves the location field disabled. Both writes go to the store at once,
            // before OK or Apply.
            if( !ETTalonCore.getWorkspace().getRoot().exists( defaultPath ) )
            {
                prefStore.setValue( "DEFAULT_FILE_LOCATION", prefStore.getDefaultString( "DEFAULT_FILE_LOCATION" ) );
                prefStore.setValue( "PROMPT_TO_SAVE_RESULTS", true );

            }
        }
    }

    /**
     * Creates the global options.
     * 
     * @param parent the parent
     */
    private void createGlobalOptions( Composite parent )
    {
        Group group = new Group( parent, SWT.NONE );
        group.setText( Messages.ResultsViewerPreferencePage_12 );

        GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
        group.setLayoutData( gridData );

        // Add grids per page spinner field editor
        SpinnerFieldEditor gridsSpinnerField = new SpinnerFieldEditor( "GRIDS_PER_PAGE", Messages.ResultsViewerPreferencePage_9, group );
        gridsSpinnerField.setValues( 0, 500, 0, 1, 10 );
        final Spinner gridsSpinner = gridsSpinnerField.getSpinnerControl( group );

        // The cast assumes the spinner editor gave its control GridData. A width hint of 30 keeps
        // the spinner narrow.
        GridData layoutData = (GridData) gridsSpinner.getLayoutData();
        layoutData.widthHint = 30;

        gridsSpinner.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // This is only a warning, so a value above 100 is still saved. For example,
                    // 101 shows the message with 100 bound into it, while 100 or less clears it.
                    if( gridsSpinner.getSelection() > 100 )
                    {
                        setMessage( NLS.bind( Messages.ResultsViewerPreferencePage_10, 100 ), IMessageProvider.WARNING );
                    }
                    else
                    {
                        setMessage( null, IMessageProvider.WARNING );
                    }
                }
            } );
        addField( gridsSpinnerField );

        // Add hide messages checkbox
        addField( new BooleanFieldEditor( "HIDE_RESULT_MESSAGES", Messages.ResultsViewerPreferencePage_11, group ) );
        // The layout is set after the children exist. Its two columns give each label and its
        // control one row.
        group.setLayout( new GridLayout( 2, false ) );
    }

    /**
     * Creates the file options.
     */
    private void createFileOptions()
    {
        // Three columns: the indented checkboxes span all three, the location label and text use
        // two of them, and the file format combo spans two beside its label.
        int numberOfColumns = 3;
        int horizontalIndent = 20;
        // Index 1 is the file-output choice, so everything built here is nested under that radio
        // button.
        Composite parent = radioGroup.getAssociatedButtonComposite( 1 );
        fileOptionsComposite = new Composite( parent, SWT.NONE );
        GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
        fileOptionsComposite.setLayoutData( gridData );
        promptToSaveResultsField = new BooleanFieldEditor( "PROMPT_TO_SAVE_RESULTS", Messages.ResultsViewerPreferencePage_5,
            fileOptionsComposite );
        GridData layoutData = (GridData) promptToSaveResultsField.getDescriptionControl( fileOptionsComposite ).getLayoutData();
        // An indent of 20 sets the checkbox under its radio button, and a span of 3 lets it fill
        // the row.
        layoutData.horizontalIndent = horizontalIndent;
        layoutData.horizontalSpan = numberOfColumns;
        addField( promptToSaveResultsField );
        // Ties this editor to the radio group's file-output choice, as is done for each file
        // option except the location field.
        radioGroup.addControlToButton( 1, promptToSaveResultsField, fileOptionsComposite );
        projectSelectField = new ETProjectFieldEditor( "DEFAULT_FILE_LOCATION", Messages.ResultsViewerPreferencePage_6, fileOptionsComposite );
        layoutData = new GridData();
        // The double indent of 40 nests the location label under the prompt checkbox, because that
        // checkbox controls whether the field is enabled.
        layoutData.horizontalIndent = 2 * horizontalIndent;
        projectSelectField.getLabelControl( fileOptionsComposite ).setLayoutData( layoutData );
        layoutData = (GridData) projectSelectField.getTextControl( fileOptionsComposite ).getLayoutData();
        // The text gets a span of 3 - 2 = 1, so the label and text together take two of the three
        // columns.
        layoutData.horizontalSpan = numberOfColumns - 2;
        projectSelectField.getLabelControl( fileOptionsComposite ).setToolTipText( Messages.ResultsViewerPreferencePage_8 );
        addField( projectSelectField );
        BooleanFieldEditor showExecutedStatement = new BooleanFieldEditor( "INCLUDE_SQL_TEXT", Messages.ResultsViewerPreferencePage_22,
            fileOptionsComposite );
        layoutData = (GridData) showExecutedStatement.getDescriptionControl( fileOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        layoutData.horizontalSpan = numberOfColumns;
        addField( showExecutedStatement );
        radioGroup.addControlToButton( 1, showExecutedStatement, fileOptionsComposite );
        fileFormatCombo = new ETComboFieldEditor( "FILE_FORMAT", Messages.ResultsViewerPreferencePage_16,
            new String[][] { { Messages.ResultsViewerPreferencePage_17, "CSV_FILE_FORMAT" },
                { Messages.ResultsViewerPreferencePage_18, "SEMICOLON_FILE_FORMAT" },
                { Messages.ResultsViewerPreferencePage_19, "PPE_FILE_FORMAT" },
                { Messages.ResultsViewerPreferencePage_20, "TAB_FILE_FORMAT" },
                { Messages.ResultsViewerPreferencePage_21, "SPACE_FILE_FORMAT" } }, fileOptionsComposite );
        layoutData = (GridData) fileFormatCombo.getComboBoxControl( fileOptionsComposite ).getLayoutData();
        // A wide combo spanning two columns, so the label and combo fill the three-column row. The
        // alignment and grab settings keep the combo from stretching past its width hint.
        layoutData.widthHint = 230;
        layoutData.horizontalSpan = numberOfColumns - 1;
        layoutData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        layoutData.grabExcessHorizontalSpace = false;
        layoutData = (GridData) fileFormatCombo.getLabelControl( fileOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        addField( fileFormatCombo );
        radioGroup.addControlToButton( 1, fileFormatCombo, fileOptionsComposite );
        // The labels are the quote characters the user sees, and the stored values are keys.
        // TEXT_QUALIFIER_DOUBLEQ is the default set by the initializer.
        textQualifierCombo = new ETComboFieldEditor( "TEXT_QUALIFIER", Messages.ResultsViewerPreferencePage_28, new String[][] {
            { "\"", "TEXT_QUALIFIER_DOUBLEQ" }, { "'", "TEXT_QUALIFIER_SINGLEQ" }, { "{none}", "TEXT_QUALIFIER_NONE" } }, fileOptionsComposite );
        layoutData = (GridData) textQualifierCombo.getComboBoxControl( fileOptionsComposite ).getLayoutData();
        layoutData.widthHint = 40;
        layoutData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        layoutData.grabExcessHorizontalSpace = false;
        layoutData = (GridData) textQualifierCombo.getLabelControl( fileOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        addField( textQualifierCombo );
        radioGroup.addControlToButton( 1, textQualifierCombo, fileOptionsComposite );

        // The layout is assigned only after every editor has placed its controls in the composite.
        fileOptionsComposite.setLayout( new GridLayout( numberOfColumns, false ) );

        // The cast relies on a BooleanFieldEditor's description control being its checkbox Button.
        final Button promptButton = (Button) promptToSaveResultsField.getDescriptionControl( fileOptionsComposite );
        promptButton.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Checking the prompt box disables the location field and unchecking it
                    // enables the field.
                    projectSelectField.setEnabled( !promptButton.getSelection(), fileOptionsComposite );
                }
            } );

        radioGroup.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Example: choosing file output with the prompt box unchecked enables the
                    // location field. Choosing grid output, or checking the prompt box, disables
                    // it.
                    boolean enabled = !promptButton.getSelection() && radioGroup.getSelectedButtonIndex() == 1;
                    projectSelectField.setEnabled( enabled, fileOptionsComposite );
                }
            } );

    }

    /**
     * Validate page.
     */
    private void validatePage()
    {
        Button promptButton = (Button) promptToSaveResultsField.getDescriptionControl( fileOptionsComposite );
        // This is the same condition the radio listener uses. A location is required only when
        // file output is chosen and prompting is off.
        boolean enabled = !promptButton.getSelection() && radioGroup.getSelectedButtonIndex() == 1;
        // Example: with file output chosen, the prompt box unchecked and the location "", the page
        // shows the error and is marked invalid. Every other combination clears the error and
        // marks the page valid.
        if( enabled && "".equals( projectSelectField.getStringValue() ) )
        {
            setErrorMessage( Messages.ResultsViewerPreferencePage_7 );
            setValid( false );
        }
        else
        {
            setErrorMessage( null );
            setValid( true );
        }

    }

    /**
     * Creates the grid options composite.
     * 
     * @return the control
     */
    private Control createGridOptions()
    {
        // This width hint is shared by both spinners and the display format combo. Labels get an
        // indent of 20, the same as in the file options.
        int widthHint = 30;
        int horizontalIndent = 20;
        // Index 0 is the grid-output choice, so these editors sit under that radio button.
        Composite parent = radioGroup.getAssociatedButtonComposite( 0 );
        Composite gridOptionsComposite = new Composite( parent, SWT.NONE );
        GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
        gridOptionsComposite.setLayoutData( gridData );

        SpinnerFieldEditor refreshSpinnerField = new SpinnerFieldEditor( "GRID_REFRESH_INTERVAL", Messages.ResultsViewerPreferencePage_0,
            gridOptionsComposite );

        refreshSpinnerField.setValues( 0, 60000, 0, 1, 100 );
        GridData layoutData = (GridData) refreshSpinnerField.getSpinnerControl( gridOptionsComposite ).getLayoutData();
        layoutData.widthHint = widthHint;
        layoutData = (GridData) refreshSpinnerField.getLabelControl( gridOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
       
        addField( refreshSpinnerField );
        radioGroup.addControlToButton( 0, refreshSpinnerField, gridOptionsComposite );

        SpinnerFieldEditor sortableSpinnerField = new SpinnerFieldEditor( "SORTABLE_RESULTSET_SIZE", Messages.ResultsViewerPreferencePage_1,
            gridOptionsComposite );
        sortableSpinnerField.setValues( 0, 30000, 0, 1, 100 );
        layoutData = (GridData) sortableSpinnerField.getSpinnerControl( gridOptionsComposite ).getLayoutData();
        layoutData.widthHint = widthHint;
        layoutData = (GridData) sortableSpinnerField.getLabelControl( gridOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        addField( sortableSpinnerField );
        radioGroup.addControlToButton( 0, sortableSpinnerField, gridOptionsComposite );

        // The labels are this class's format constants. The stored values are fixed strings, such
        // as "GRID_FORMAT", which the initializer's DISPLAY_FORMAT default uses.
        ETComboFieldEditor displayFormatCombo = new ETComboFieldEditor( "DISPLAY_FORMAT", Messages.ResultsViewerPreferencePage_4, new String[][] {
            { GRID_FORMAT, "GRID_FORMAT" }, { HTML_FORMAT, "HTML_FORMAT" }, { XML_FORMAT, "XML_FORMAT" }, { TEXT_FORMAT, "TEXT_FORMAT" } },
            gridOptionsComposite );
        layoutData = (GridData) displayFormatCombo.getComboBoxControl( gridOptionsComposite ).getLayoutData();
        layoutData.widthHint = widthHint;
        layoutData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        layoutData.grabExcessHorizontalSpace = false;
        layoutData = (GridData) displayFormatCombo.getLabelControl( gridOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        addField( displayFormatCombo );
        radioGroup.addControlToButton( 0, displayFormatCombo, gridOptionsComposite );

        BooleanFieldEditor gridStripedField = new BooleanFieldEditor( "GRID_STRIPED", Messages.ResultsViewerPreferencePage_2, gridOptionsComposite );
        layoutData = (GridData) gridStripedField.getDescriptionControl( gridOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        // A span of 2 makes the checkbox fill the two-column row of this composite.
        layoutData.horizontalSpan = 2;
        addField( gridStripedField );
        radioGroup.addControlToButton( 0, gridStripedField, gridOptionsComposite );

        BooleanFieldEditor tabbedResultsField = new BooleanFieldEditor( "TABBED_RESULTS", Messages.ResultsViewerPreferencePage_3, gridOptionsComposite );
        layoutData = (GridData) tabbedResultsField.getDescriptionControl( gridOptionsComposite ).getLayoutData();
        layoutData.horizontalIndent = horizontalIndent;
        layoutData.horizontalSpan = 2;
        addField( tabbedResultsField );
        radioGroup.addControlToButton( 0, tabbedResultsField, gridOptionsComposite );
        
        gridOptionsComposite.setLayout( new GridLayout( 2, false ) );
        return gridOptionsComposite;
    }


    /**
     * 
     * @param workbench
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init( IWorkbench workbench )
    {
    }

    /**
     * Enables the project selection field unless the user is prompted to save results.
     */
    private void showHideFileOptions()
    {
        // Reads the checkbox state that the editor has already loaded from the store or reset to
        // its default.
        Button promptButton = (Button) promptToSaveResultsField.getDescriptionControl( fileOptionsComposite );
        projectSelectField.setEnabled( !promptButton.getSelection(), fileOptionsComposite );
    }

    /**
     * 
     * @param event
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange( PropertyChangeEvent event )
    {
        // The field editors report their value and validity changes to the page, so every such
        // change re-runs the location check.
        validatePage();
    }

    /**
     * Performs special processing when this page's Restore Defaults button has been pressed. Sets the contents
     * of the fields to their default values.
     */
    protected void performDefaults()
    {
        // super resets each editor to its store default, which for example sets prompt to save
        // back to true. That sets the checkbox without a selection event, so the next lines update
        // the location field's enabled state themselves.
        super.performDefaults();
        Button promptButton = (Button) promptToSaveResultsField.getDescriptionControl( fileOptionsComposite );
        projectSelectField.setEnabled( !promptButton.getSelection(), fileOptionsComposite );
    }
}
