/*
 * Edits a formatter profile's settings in a resizable dialog by changing a working copy of them,
 * not the profile itself. The factory controls and the live preview share that copy through one
 * PreferencesContextInfo. Its updater refreshes the preview and then enables Apply only while the
 * copy differs from the profile's settings. Apply and OK write a fresh copy back to the profile,
 * but a built-in profile must first be renamed to a new one through a rename dialog. The dialog's
 * size and position are saved under the four DS_KEY entries on close and restored the next time it
 * opens.
 */
package com.lanronia.ui.preferences.dialogs;

import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createCheckboxPref;
import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createComboPref;
import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createGridData;
import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createGridLayout;
import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createGroup;
import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createLabel;
import static com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.createSpinnerPref;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.FALSE_TRUE;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_CONDITIONS_STACKED_WITH_LEADING_OPERATORS;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_CONDITIONS_STACKED_WITH_TRAILING_OPERATORS;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_CONDITIONS_WRAPPED;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_INITIAL_CAPS;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_LOWERCASE;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_NO_CHANGE;
import static com.idera.sql.facilities.format.DefaultSQLFormatterConstants.STYLE_UPPERCASE;

import com.lanronia.talon.ui.util.PixelConverter;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.preferences.SQLFormatterEditorPreview;
import com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.DefaultFocusManager;
import com.lanronia.ui.preferences.internal.ASTResourceUtil;
import com.lanronia.ui.preferences.internal.ProfileManager;
import com.lanronia.ui.preferences.internal.ProfileManager.Profile;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * EditDialog for profile creation and modification.
 *
 */
public class EditDialog extends StatusDialog {

    /** Last used width of the modify dialog */
    private static final String DS_KEY_PREFERRED_WIDTH = "com.lanronia.sqleditorformatter_page.modify_dialog.preferred_width"; //$NON-NLS-1$

    /** Last used height of the modify dialog */
    private static final String DS_KEY_PREFERRED_HEIGHT = "com.lanronia.sqleditorformatter_page.modify_dialog.preferred_height"; //$NON-NLS-1$

    /** Last used X of the modify dialog */
    private static final String DS_KEY_PREFERRED_X = "com.lanronia.sqleditorformatter_page.modify_dialog.preferred_x"; //$NON-NLS-1$

    /** Last used Y of the modify dialog */
    private static final String DS_KEY_PREFERRED_Y = "com.lanronia.sqleditorformatter_page.modify_dialog.preferred_y"; //$NON-NLS-1$

    /** Minimum value for the conditions threshold. */
    private static final int MIN_CONDITIONS_THRESHOLD = 1;
    /** Maximum value for the conditions threshold. */
    private static final int MAX_CONDITIONS_THRESHOLD = 9999;

    /** Minimum value for the line width. */
    private static final int MIN_LINE_WIDTH = 50;
    /** Maximum value for the line width. */
    private static final int MAX_LINE_WIDTH = 9999;

    /** current profile to edit. */
    private Profile profile;
    /** contains the Profiles and the selected profile. */
    private ProfileManager profileManager;

    /** Work copy of profile settings. */
    private final Map<String, String> workingValues;

    /**
     * Plugin dialog settings store: getInitialSize and getInitialLocation read the saved bounds
     * from it, and close writes them.
     */
    private final IDialogSettings dialogSettings;

    /**
     * Chosen in the constructor from whether the profile is built in, then applied to the shell in
     * configureShell.
     */
    private String title;
    /**
     * Fallback status that updateStatus uses when given null: an INFO message for a built-in
     * profile, an empty OK status otherwise, and reset to OK once a built-in profile has been
     * renamed.
     */
    private IStatus statusBar;
    /**
     * Built in createDialogArea and disposed in close, so it must exist before close runs.
     */
    private SQLFormatterEditorPreview preview;
    /**
     * Created disabled in createButtonsForButtonBar, enabled by valuesModified while hasChanges is
     * true, and disabled again after every successful apply.
     */
    private Button applyButton;

    /**
     * @param parentShell shell parent
     * @param profile profile to edit
     * @param manager profile manager to update profile
     * @param newprofile true for new profile
     */
    public EditDialog(Shell parentShell, Profile profile, ProfileManager manager, boolean newprofile) {
        super(parentShell);

        this.profile = profile;
        this.profileManager = manager;

        // Adds resize and maximize to the default dialog style so the user can enlarge the
        // settings and preview panes.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

        // A built-in profile opens with an informational status and the show-profile title,
        // because applying changes to it requires a rename first.
        if (profile.isBuiltInProfile()) {
            statusBar = new Status(IStatus.INFO, "com.lanronia.sqleditor", 0, Messages.EditDialog_BuildIn_profile, null); //$NON-NLS-1$
            title = Messages.EditDialog_ShowProfile;

        } else {
            statusBar = new Status(IStatus.OK, "com.lanronia.sqleditor", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
            title = Messages.EditDialog_EditProfile;
        }

        // The controls edit this copy, so the profile keeps its old settings until applyPressed
        // writes them back.
        workingValues = new HashMap<String, String>(profile.getSettings());

        // Sets the initial status here so the built-in info message is the first status the dialog
        // has.
        updateStatus(statusBar);
        setStatusLineAboveButtons(false);

        // The four DS_KEY_PREFERRED_* entries live in this store.
        dialogSettings = SQLEditorPlugin.getDefault().getDialogSettings();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    public void updateStatus(IStatus status) {
        // A null status from any caller falls back to statusBar, so the line shows the dialog's
        // current state instead of going blank.
        super.updateStatus(status != null ? status : statusBar);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        final DefaultFocusManager defaultFocusManager = PreferencesUIFactory.createDefaultFocusManager();

        final PixelConverter pixelConverter = new PixelConverter(parent);
        final SashForm fSashForm = new SashForm(composite, SWT.HORIZONTAL);
        fSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        fSashForm.setFont(parent.getFont());
        final Composite settingsPane = new Composite(fSashForm, SWT.NONE);
        settingsPane.setFont(fSashForm.getFont());
        // Four columns, matching the column count passed to every group and preference below;
        // spacing and margins come from dialog units, so they scale with the font.
        GridLayout layout = new GridLayout(4, false);
        layout.verticalSpacing = (int) (1.5 * pixelConverter.convertVerticalDLUsToPixels(4));
        layout.horizontalSpacing = pixelConverter.convertHorizontalDLUsToPixels(4);
        layout.marginHeight = pixelConverter.convertVerticalDLUsToPixels(7);
        layout.marginWidth = pixelConverter.convertHorizontalDLUsToPixels(7);
        settingsPane.setLayout(layout);

        // Bundles what every factory call needs: the working map the controls write to, the pixel
        // converter, the focus manager, this dialog and the change callback.
        final PreferencesContextInfo contextInfo = new PreferencesContextInfo();

        contextInfo.setPixelConverter(pixelConverter);
        contextInfo.setDefaultFocusManager(defaultFocusManager);
        contextInfo.setWorkingValues(workingValues);
        contextInfo.setEditDialog(this);
        contextInfo.setUpdater(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The preview redraws from the shared working map first, and then the Apply button
                // is re-evaluated against the profile.
                preview.update();
                valuesModified();
            }
        });

        {
            // Each preference below spans all four columns of its group, so each one takes a full
            // row.
            Group group = createGroup(4, settingsPane, Messages.StyleTabPage_general_group_title, contextInfo);

            // keyword style
            {
                // Parallel arrays: the label at index i is shown for the value at index i, and the
                // value is what gets stored under the settings key.
                final String[] caseValues = { STYLE_LOWERCASE, STYLE_UPPERCASE, STYLE_INITIAL_CAPS, STYLE_NO_CHANGE, };
                final String[] caseLabels = { Messages.StyleTabPage_general_group_option_case_LOWERCASE,
                        Messages.StyleTabPage_general_group_option_case_UPPERCASE,
                        Messages.StyleTabPage_general_group_option_case_INITIALCAPS,
                        Messages.StyleTabPage_general_group_option_case_NOCHANGE, };

                createComboPref(group, 4, Messages.StyleTabPage_general_group_option_case_Keyword,
                        "SQLFormatter.sqlformatter_keyword_style", caseValues, caseLabels, contextInfo); //$NON-NLS-1$
            }
        }
        {
            // The line-width spinner is limited to 50..9999 and stores its value under
            // "SQLFormatter.right_margin"; the checkboxes use the FALSE_TRUE value pair.
            Group group = createGroup(4, settingsPane, Messages.NewLineTabPage_general_group, contextInfo);

            // Line width
            createSpinnerPref(group, 4, Messages.NewlineTabPage_line_width, "SQLFormatter.right_margin", //$NON-NLS-1$
                    MIN_LINE_WIDTH, MAX_LINE_WIDTH, contextInfo);

            // "Newline before keywords"
            createCheckboxPref(group, 4, Messages.NewLineTabPage_newline_before_keyword,
                    "SQLFormatter.newline_before_keyword", FALSE_TRUE, contextInfo ); //$NON-NLS-1$

            // Empty blocks put on one line
            createCheckboxPref(group, 4, Messages.NewlineTabPage_keep_empty_block_on_single_line,
                    "SQLFormatter.keep_empty_block_on_line", FALSE_TRUE, contextInfo ); //$NON-NLS-1$

        }

        {
            // The stack-threshold spinner in this group is limited to 1..9999.
            Group group = createGroup(4, settingsPane, Messages.ConditionsTabPage_general_group, contextInfo);

            // conditionsFormat
            {
                // Kept in the same order as the labels below, one label per value.
                final String[] conditionsFormatStyleValues = { STYLE_CONDITIONS_WRAPPED,
                        STYLE_CONDITIONS_STACKED_WITH_TRAILING_OPERATORS,
                        STYLE_CONDITIONS_STACKED_WITH_LEADING_OPERATORS, };
                final String[] conditionsFormatStyleLabels = { Messages.ConditionsTabPage_style_conditions_wrapped,
                        Messages.ConditionsTabPage_style_conditions_stacked_with_trailing_operators,
                        Messages.ConditionsTabPage_style_conditions_stacked_with_leading_operators, };

                createComboPref(group, 4, Messages.ConditionsTabPage_condition_formatting_style,
                        "SQLFormatter.conditions_format_style", conditionsFormatStyleValues, conditionsFormatStyleLabels, contextInfo); //$NON-NLS-1$
            }

            // conditions stack threshold
            createSpinnerPref(group, 4, Messages.ConditionsTabPage_condition_threshold, "SQLFormatter.conditions_stack_threshold", //$NON-NLS-1$
                    MIN_CONDITIONS_THRESHOLD, MAX_CONDITIONS_THRESHOLD, contextInfo);

            // keep simple 'then-statement' on the same line as the 'then'
            // keyword.
            createCheckboxPref(group, 4, Messages.ConditionsTabPage_keep_simple_then_statement_on_same_line,
                    "SQLFormatter.keep_simple_then_statement_on_same_line", FALSE_TRUE, contextInfo); //$NON-NLS-1$

        }

        {
            // Second child of the sash, so it sits to the right of the settings pane.
            final Composite previewPane = new Composite(fSashForm, SWT.NONE);
            previewPane.setLayout(createGridLayout(4, true, pixelConverter));
            previewPane.setFont(fSashForm.getFont());
            createLabel(4, previewPane, Messages.EditDialog_preview_label_text);

            // Gets the same working map the controls edit, so a preview refresh reflects the
            // current unapplied values.
            preview = new SQLFormatterEditorPreview(previewPane, workingValues);
            defaultFocusManager.add(preview.getControl());
            GridData gd = createGridData(4, GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL
                    | GridData.GRAB_VERTICAL, 0);
            // Zero hints keep the preview's own preferred size from enlarging the dialog's
            // computed size; the fill and grab flags let it take whatever space the layout grants.
            gd.widthHint = 0;
            gd.heightHint = 0;
            preview.getControl().setLayoutData(gd);
            // The preview content is set before the first update so the initial render has SQL to
            // format.
            preview.setFragmentManager(ASTResourceUtil.getNewlinePreviewAST());
            preview.update();
        }
        // Equal weights split the sash evenly between settings and preview.
        fSashForm.setWeights(new int[] { 3, 3 });

        applyDialogFont(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.talon.help.edit_dialog"); //$NON-NLS-1$

        return composite;
    }

    @Override
    protected Point getInitialSize() {
        // Each saved dimension is used only when it is larger than the computed one. For example,
        // a computed size of 600x400 and a saved size of 500x700 give 600x700.
        Point initialSize = super.getInitialSize();
        // A missing or non-numeric entry, such as on the very first opening, makes getInt throw
        // NumberFormatException, and the computed size is used instead.
        try {
            int lastWidth = dialogSettings.getInt(DS_KEY_PREFERRED_WIDTH);
            if (initialSize.x > lastWidth) {
                lastWidth = initialSize.x;
            }
            int lastHeight = dialogSettings.getInt(DS_KEY_PREFERRED_HEIGHT);
            if (initialSize.y > lastHeight) {
                lastHeight = initialSize.y;
            }
            return new Point(lastWidth, lastHeight);
        } catch (NumberFormatException e) {
            // ignore number format exception, and return default size
            return initialSize;
        }
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        try {
            // The saved location is used only when both coordinates parse; otherwise the default
            // placement applies.
            return new Point(dialogSettings.getInt(DS_KEY_PREFERRED_X), dialogSettings.getInt(DS_KEY_PREFERRED_Y));
        } catch (NumberFormatException e) {
            // ignore number format exception, and return default location
            return super.getInitialLocation(initialSize);
        }
    }

    @Override
    public boolean close() {
        // Records the current shell bounds for the next opening before super.close disposes the
        // shell.
        Rectangle shell = getShell().getBounds();
        dialogSettings.put(DS_KEY_PREFERRED_WIDTH, shell.width);
        dialogSettings.put(DS_KEY_PREFERRED_HEIGHT, shell.height);
        dialogSettings.put(DS_KEY_PREFERRED_X, shell.x);
        dialogSettings.put(DS_KEY_PREFERRED_Y, shell.y);

        // The preview is released before super.close disposes the widgets.
        preview.dispose();
        return super.close();
    }

    @Override
    protected void okPressed() {
        // Applies before deciding whether to close. The check below uses the profile as
        // applyPressed left it, so if the rename was cancelled and the profile is still built in,
        // the dialog stays open.
        applyPressed();
        if (profile.isBuiltInProfile()) {
            return;
        }
        super.okPressed();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // CLIENT_ID is the Apply button created in createButtonsForButtonBar; every other id keeps
        // the default handling.
        if (buttonId == IDialogConstants.CLIENT_ID) {
            applyPressed();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    private void applyPressed() {
        // A built-in profile is not overwritten: its settings go to the profile returned by the
        // rename dialog. Cancelling leaves the profile, the status and the Apply button unchanged.
        if (profile.isBuiltInProfile()) {
            RenameProfileDialog dialog = new RenameProfileDialog(getShell(), profile, profileManager);
            if (dialog.open() != Window.OK) {
                return;
            }

            // Later applies and hasChanges now work on the renamed profile.
            profile = dialog.getRenamedProfile();
            statusBar = new Status(IStatus.OK, "com.lanronia.sqleditor", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
            updateStatus(statusBar);
        }
        // Stores a separate copy so further edits in workingValues do not reach the profile before
        // the next apply; the two now match, which is why Apply is disabled.
        profile.setSettings(new HashMap<String, String>(workingValues));
        applyButton.setEnabled(false);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Created before the default OK and Cancel buttons, so Apply sits leftmost in the button
        // bar.
        applyButton = createButton(parent, IDialogConstants.CLIENT_ID, Messages.EditDialog_apply_button, false);
        applyButton.setEnabled(false);
        GridLayout layout = (GridLayout) parent.getLayout();
        // createButton already adds a column for each button it makes, so the spacer label below
        // needs its own extra column.
        layout.numColumns++;
        // Unequal column widths let the spacer stay as narrow as one horizontal spacing instead of
        // button width.
        layout.makeColumnsEqualWidth = false;
        Label label = new Label(parent, SWT.NONE);
        GridData data = new GridData();
        data.widthHint = layout.horizontalSpacing;
        label.setLayoutData(data);
        super.createButtonsForButtonBar(parent);
    }

    /**
     * Informs the dialog that one of the Dialog's preference values have changed.
     */
    public void valuesModified() {
        // The updater can fire before the button bar exists or after the dialog is disposed, so
        // the button is touched only while it is live.
        if (applyButton != null && !applyButton.isDisposed()) {
            applyButton.setEnabled(hasChanges());
        }
    }

    private boolean hasChanges() {
        // Only the profile's keys are compared, and every one of them must be present in
        // workingValues. That holds because the copy started from those settings. For example, a
        // profile with right_margin 80 and a working value of 100 returns true.
        for (Map.Entry<String, String> entry : profile.getSettings().entrySet()) {
            if (!workingValues.get(entry.getKey()).equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }
}
