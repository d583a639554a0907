/*
 * Lets the user choose, create, edit, rename, delete, import and export SQL formatter profiles,
 * and shows a live preview of the selected one. The constructor reads the custom profiles from
 * preferences into a ProfileManager, which is the Observable at the centre of the page.
 * StoreUpdater, PreviewController, ProfileComboController and ButtonController each register as
 * observers and react to the ProfileEvent passed with a notification. The three UI controllers are
 * built at the end of createContents, after every widget and the preview exist, because their
 * constructors attach listeners and read those fields at once. performApply copies the selected
 * profile's ID and settings into the plugin preference store.
 */
package com.lanronia.ui.preferences;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.ui.util.ExceptionHandler;
import com.lanronia.talon.ui.util.PixelConverter;
import com.lanronia.talon.ui.util.SWTUtil;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.preferences.dialogs.AlreadyExistsDialog;
import com.lanronia.ui.preferences.dialogs.CreateProfileDialog;
import com.lanronia.ui.preferences.dialogs.EditDialog;
import com.lanronia.ui.preferences.dialogs.RenameProfileDialog;
import com.lanronia.ui.preferences.internal.ASTResourceUtil;
import com.lanronia.ui.preferences.internal.ProfileManager;
import com.lanronia.ui.preferences.internal.ProfileStore;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page which is used to configure formatter
 * profiles.
 */

public class SQLFormatterPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage
{
	public static final int PROFILE_NAME_LIMIT = 50;

	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(),
			SQLFormatterPreferencesPage.class);

	/**
	 * Dialog-settings key for the folder last used by the load dialog, so the next import reopens
	 * there.
	 */
	private final static String DIALOGSTORE_LASTLOADPATH = "com.lanronia.sqleditor.sqlformatter.loadpath"; //$NON-NLS-1$

	/**
	 * Separate key for the export folder, so load and save each remember their own directory.
	 */
	private final static String DIALOGSTORE_LASTSAVEPATH = "com.lanronia.sqleditor.sqlformatter.savepath"; //$NON-NLS-1$

	/**
	 * Suffix added to save paths that lack it, so "fmt" becomes "fmt.xml".
	 */
	private final static String DOTXML = ".xml"; //$NON-NLS-1$

	protected Composite fComposite;

	protected Combo fProfileCombo;

	protected Button fEditButton;

	protected Button fRenameButton;

	protected Button fDeleteButton;

	protected Button fNewButton;

	protected Button fLoadButton;

	protected Button fSaveButton;

	/**
	 * Built in configurePreview during createContents; PreviewController and dispose use it.
	 */
	private SQLFormatterEditorPreview preview;

	/**
	 * Created in the constructor so that StoreUpdater can observe it before any widget exists.
	 */
	protected final ProfileManager profileManager;

	/**
	 * Built from the parent in createContents; it sizes the profile combo in character widths.
	 */
	private PixelConverter fPixConv;

	public SQLFormatterPreferencesPage()
	{
		setDescription(Messages.SQLFormatterPreferencesPage_0);

		List<ProfileManager.Profile> customProfiles = null;

		try
		{
			// If reading fails, the CoreException is logged and the page falls back to an empty
			// custom list instead of failing to open.
			customProfiles = ProfileStore.readProfilesFromPreferences();
		}
		catch (CoreException e)
		{
			log.error(e.getMessage(), e);
		}

		// A failed read and a null result from the reader both end up here as an empty list.
		if (customProfiles == null)
			customProfiles = new ArrayList<ProfileManager.Profile>();

		// prepare observable objects
		profileManager = new ProfileManager(customProfiles);

		// The instance is not kept in a field; profileManager holds it as an observer, which keeps
		// it alive.
		new StoreUpdater(); // update store on updated Profile store
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent)
	{
		// Must exist before createProfileCombo below, which asks it for a width of 20 characters.
		fPixConv = new PixelConverter(parent);

		// 5 columns: 2 for the combo and 1 for each button (the preview spans
		// all 5)

		fComposite = createComposite(parent, 5);
		// Fills both directions so the preview at the bottom can grow with the preference dialog.
		fComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));

		fProfileCombo = createProfileCombo(fComposite, 2,
				fPixConv.convertWidthInCharsToPixels(20));
		fEditButton = createButton(fComposite,
				Messages.SQLFormatterPreferencesPage_edit_button_desc,
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		fRenameButton = createButton(fComposite,
				Messages.SQLFormatterPreferencesPage_rename_button_desc,
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		fDeleteButton = createButton(fComposite,
				Messages.SQLFormatterPreferencesPage_remove_button_desc,
				GridData.HORIZONTAL_ALIGN_BEGINNING);

		// Second row: New, a filler label, Load and Save in four columns, spanning all five
		// columns of the outer grid.
		Composite group = createComposite(fComposite, 4);

		GridData groupData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		groupData.horizontalSpan = 5;
		group.setLayoutData(groupData);

		fNewButton = createButton(group,
				Messages.SQLFormatterPreferencesPage_new_button_desc,
				GridData.HORIZONTAL_ALIGN_BEGINNING);

		// The empty label takes the spare width, which keeps New on the left and pushes Load and
		// Save to the right edge.
		Label filler = createLabel(group, "", 1); //$NON-NLS-1$
		((GridData) filler.getLayoutData()).grabExcessHorizontalSpace = true;

		fLoadButton = createButton(group,
				Messages.SQLFormatterPreferencesPage_load_button_desc,
				GridData.HORIZONTAL_ALIGN_END);

		fSaveButton = createButton(group,
				Messages.SQLFormatterPreferencesPage_save_button_desc,
				GridData.HORIZONTAL_ALIGN_END);

		createLabel(fComposite, Messages.SQLFormatterPreferencesPage_preview_label_text, 5);

		configurePreview(fComposite, 5);

		// Controllers come last. Their constructors add listeners to the buttons and combo and
		// read the selected profile, and PreviewController also uses the preview.
		new ButtonController();
		new ProfileComboController();
		new PreviewController();

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.lanronia.talon.help.sql_formatter_preferences_page"); //$NON-NLS-1$

		return fComposite;
	}

	/**
	 * The style argument holds GridData alignment bits such as HORIZONTAL_ALIGN_END. The width
	 * hint comes from SWTUtil based on the button's text and font.
	 */
	private static Button createButton(Composite composite, String text,
			int style)
	{
		Button button = new Button(composite, SWT.PUSH);
		button.setFont(composite.getFont());
		button.setText(text);
		GridData gd = new GridData(style);
		gd.widthHint = SWTUtil.getButtonWidthHint(button);
		button.setLayoutData(gd);
		return button;
	}

	private static Combo createProfileCombo(Composite composite, int span,
			int widthHint)
	{
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		gd.widthHint = widthHint;

		// Read-only, so only listed profile names can be picked; updateSelection sets the shown
		// text from code.
		Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setFont(composite.getFont());
		combo.setLayoutData(gd);
		return combo;
	}

	private Label createLabel(Composite composite, String text, int numColumns)
	{
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = numColumns;
		// A zero width hint stops the wrapping label from asking for its full text length; its
		// width comes from the fill alignment and span instead.
		gd.widthHint = 0;

		Label label = new Label(composite, SWT.WRAP);
		label.setFont(composite.getFont());
		label.setText(text);
		label.setLayoutData(gd);

		return label;
	}

	/**
	 * Creates the preview of the selected profile and loads its sample SQL.
	 * 
	 * @param parent the composite to create the preview in
	 * @param numColumns the number of columns the preview spans
	 */
	private void configurePreview(Composite parent, int numColumns)
	{
		// Starts from the settings of the profile that is selected when the page is built.
		preview = new SQLFormatterEditorPreview(parent,
				profileManager.getSelected().getSettings());

		// set the layout data
		GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gData.horizontalSpan = numColumns;
		// Seven rows and zero size hints make the preview fill whatever space is left, not request
		// a size of its own.
		gData.verticalSpan = 7;
		gData.widthHint = 0;
		gData.heightHint = 0;
		preview.getControl().setLayoutData(gData);

		try
		{
			// busyCursorWhile shows a busy cursor while the main preview AST loads and may show a
			// progress dialog if loading takes long.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
					new IRunnableWithProgress()
					{
						public void run(IProgressMonitor monitor)
						{
							preview
									.setFragmentManager(ASTResourceUtil
											.getMainPreviewAST());
						}
					});
		}
		catch (InvocationTargetException ex)
		{
			// The failure is only logged; the preview is still updated below, without a fragment
			// manager.
			log.error(ex.getMessage(), ex);
		}
		catch (InterruptedException e)
		{
			// user canceled
		}

		// Runs whether or not the AST loading succeeded or was cancelled.
		preview.update();
	}

	private Composite createComposite(Composite parent, int numColumns)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout layout = new GridLayout(numColumns, false);
		// Zero margins let nested composites line up with the columns of the outer grid.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		return composite;
	}

	/* non java-doc
	 * @see IWorkbenchPreferencePage#init
	 */
	public void init(IWorkbench workbench)
	{}


	/**
	 * Saves the profile list to preference storage when profiles are created, deleted, renamed or
	 * edited, and commits the manager's changes. A selection change only commits and writes
	 * nothing.
	 */
	private class StoreUpdater implements Observer
	{
		public StoreUpdater()
		{
			profileManager.addObserver(this);
		}

		public void update(Observable o, Object arg)
		{
			// Relies on every notification from profileManager carrying a ProfileEvent; a null arg
			// would fail in the switch.
			ProfileManager.ProfileEvent value = (ProfileManager.ProfileEvent) arg;

			// arg will be a ProfileEvent
			switch (value)
			{
			case SELECTION_CHANGED:
				profileManager.commitChanges();
				break;
			case PROFILE_DELETED:
			case PROFILE_RENAMED:
			case PROFILE_CREATED:
			case SETTINGS_CHANGED:
				// Writes the sorted profiles, then commits. If the write throws a CoreException,
				// nothing is committed and no message is shown.
				try
				{
					ProfileStore.writeProfiles(profileManager
							.getSortedProfiles());

					profileManager.commitChanges();
				}
				catch (CoreException e)
				{
				}

				break;

			}
		}
	}

	/**
	 * Reapplies the selected profile's settings to the preview and redraws it. A rename leaves the
	 * preview as it is.
	 */
	private class PreviewController implements Observer
	{
		public PreviewController()
		{
			profileManager.addObserver(this);
			// Aligns the preview with the selection as soon as the controller is created.
			preview.setWorkingValues(profileManager.getSelected().getSettings());
		}

		/* non java-doc
		 * @see Observer#update(Observable, Object)
		 */
		public void update(Observable o, Object arg)
		{
			ProfileManager.ProfileEvent value = (ProfileManager.ProfileEvent) arg;

			// arg will be a ProfileEvent
			switch (value)
			{
			case SELECTION_CHANGED:
			case PROFILE_DELETED:
			case PROFILE_CREATED:
			case SETTINGS_CHANGED:
				preview.setWorkingValues(((ProfileManager) o).getSelected()
						.getSettings());
				preview.update();

				break;
			}

		}
	}

	private class ProfileComboController implements Observer,
			SelectionListener
	{
		/**
		 * Maps a combo index to a profile. This works only while the combo items from
		 * getSortedDisplayNames stay in the same order as this list.
		 */
		private final List<ProfileManager.Profile> sortedProfiles;

		public ProfileComboController()
		{
			this.sortedProfiles = profileManager.getProfilesByName();

			fProfileCombo.addSelectionListener(this);
			profileManager.addObserver(this);

			updateProfiles();
			updateSelection();
		}

		/* non java-doc
		 * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e)
		{}

		/* non java-doc
		 * @see SelectionListener#widgetSelected(SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// For example, picking the third entry gives index 2, which selects
			// sortedProfiles.get(2).
			int index = fProfileCombo.getSelectionIndex();

			// otherwise, under normal circumstances, the fProfileCombo items
			// and the sortedProfiles are in the same order
			profileManager.setSelected(sortedProfiles.get(index));
		}

		public void update(Observable o, Object arg)
		{
			if (arg == null) // observer notified of manually
				return;

			ProfileManager.ProfileEvent value = (ProfileManager.ProfileEvent) arg;

			// arg will be a ProfileEvent
			switch (value)
			{
			case SELECTION_CHANGED:
				updateSelection();
				break;

			// Adding, deleting or renaming changes the list of names and can also move the
			// selection, so both are refreshed.
			case PROFILE_DELETED:
			case PROFILE_RENAMED:
			case PROFILE_CREATED:
				// always update both because they can change together
				updateProfiles();
				updateSelection();
				break;
			}
		}

		private void updateProfiles()
		{
			// setItems replaces every entry and clears the current text, which is why
			// updateSelection always follows it.
			fProfileCombo.setItems(profileManager.getSortedDisplayNames());
		}

		private void updateSelection()
		{
			// On a read-only combo, setText selects the item whose text matches the selected
			// profile's name.
			fProfileCombo.setText(profileManager.getSelected().getName());
		}
	}

	/**
	 * Turns the buttons on or off depending on whether the selected profile is built in, and sends
	 * each click to its handler.
	 */
	private class ButtonController implements Observer, SelectionListener
	{

		public ButtonController()
		{
			profileManager.addObserver(this);

			fNewButton.addSelectionListener(this);
			fRenameButton.addSelectionListener(this);
			fEditButton.addSelectionListener(this);
			fDeleteButton.addSelectionListener(this);
			fSaveButton.addSelectionListener(this);
			fLoadButton.addSelectionListener(this);

			// A direct call with a null arg sets the starting button state; update never reads
			// arg, so null is fine here.
			update(profileManager, null);
		}

		/* non java-doc
		 * @see Observer#update(Observable, Object)
		 */
		public void update(Observable o, Object arg)
		{
			// Runs for every event. For a built-in profile, Edit is relabelled Show and Delete,
			// Save and Rename are disabled.
			ProfileManager.Profile selected = ((ProfileManager) o).getSelected();
							
			boolean notBuiltIn = !selected.isBuiltInProfile();

			fEditButton.setText(notBuiltIn ? 
					Messages.SQLFormatterPreferencesPage_edit_button_desc : 
						Messages.SQLFormatterPreferencesPage_show_button_desc);
			fDeleteButton.setEnabled(notBuiltIn);
			fSaveButton.setEnabled(notBuiltIn);
			fRenameButton.setEnabled(notBuiltIn);
		}

		/* non-java doc
		 * @see SelectionListener#widgetSelected(SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// Each button is matched by identity against the page's fields.
			Button button = (Button) e.widget;

			if (button == fSaveButton)
				saveButtonPressed();

			else if (button == fEditButton)
				modifyButtonPressed();

			else if (button == fDeleteButton)
				deleteButtonPressed();

			else if (button == fNewButton)
				newButtonPressed();

			else if (button == fLoadButton)
				loadButtonPressed();
			
			else if (button == fRenameButton)
				renameButtonPressed();
		}
		
		/* non java-doc
		 * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		private void renameButtonPressed()
		{
			// The guard also makes sure the cast to CustomProfile on the next line holds.
			if (profileManager.getSelected().isBuiltInProfile())
				return;
			
			ProfileManager.CustomProfile profile = (ProfileManager.CustomProfile) profileManager.getSelected();
			RenameProfileDialog renameDialog = new RenameProfileDialog(fComposite.getShell(), profile, profileManager);
			
			// Selecting the renamed profile makes the combo and buttons follow it.
			if (renameDialog.open() == Window.OK)
				profileManager.setSelected(renameDialog.getRenamedProfile());
		}

		private void modifyButtonPressed()
		{
			// The result of open is ignored; the page reacts only to what profileManager reports.
			// The last argument is false here and true for a newly created profile.
			EditDialog editDialog = new EditDialog(fComposite.getShell(), profileManager.getSelected(), profileManager, false);
			editDialog.open();
		}

		private void deleteButtonPressed()
		{
			if (MessageDialog
					.openQuestion(
							fComposite.getShell(),
							Messages.SQLFormatterPreferencesPage_delete_confirmation_title,
							MessageFormat
									.format(
											Messages.SQLFormatterPreferencesPage_delete_confirmation_question,
											profileManager.getSelected()
													.getName())))
			{
				// Runs only when the user confirms the question that names the selected profile.
				profileManager.deleteSelected();
			}
		}

		private void newButtonPressed()
		{
			// Creation takes two steps. The edit dialog opens only if the user confirms this
			// dialog and openEditDialog returns true.
			CreateProfileDialog p = new CreateProfileDialog(fComposite.getShell(), profileManager);

			if (p.open() != Window.OK)
				return;

			if (!p.openEditDialog())
				return;
						
			EditDialog modifyDialog = new EditDialog(fComposite.getShell(), p.getCreatedProfile(), profileManager, true);
			modifyDialog.open();
		}

		private void saveButtonPressed()
		{
			ProfileManager.Profile selected = profileManager.getSelected();

			FileDialog dialog = new FileDialog(fComposite.getShell(), SWT.SAVE);
			dialog
					.setText(Messages.SQLFormatterPreferencesPage_save_profile_dialog_title);
			dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$

			final String lastPath = SQLEditorPlugin.getDefault()
					.getDialogSettings().get(DIALOGSTORE_LASTSAVEPATH);

			if (lastPath != null)
				dialog.setFilterPath(lastPath);

			// A null path means the dialog was cancelled.
			String path = dialog.open();

			if (path == null)
				return;

			// endsWith is case-sensitive, so "fmt.XML" becomes "fmt.XML.xml".
			if (!path.endsWith(DOTXML))
				path += DOTXML;

			// The folder is remembered before the overwrite question, so it is stored even if the
			// user then declines.
			SQLEditorPlugin.getDefault().getDialogSettings().put(
					DIALOGSTORE_LASTSAVEPATH, dialog.getFilterPath());

			File file = new File(path);

			if (file.exists()
					&& !MessageDialog
							.openQuestion(
									fComposite.getShell(),
									Messages.SQLFormatterPreferencesPage_save_profile_dialog_title,
									MessageFormat
											.format(
													Messages.SQLFormatterPreferencesPage_save_profile_overwrite_message,
													path)))
			{
				return; // must confirm to overwrite
			}

			// Exports only the selected profile. Save is disabled for built-in profiles, so this
			// always exports a custom one.
			Collection<ProfileManager.Profile> profiles = new ArrayList<ProfileManager.Profile>();
			profiles.add(selected);

			try
			{
				ProfileStore.writeProfilesToFile(profiles, file);
			}
			catch (CoreException e)
			{
				String title = Messages.SQLFormatterPreferencesPage_save_profile_dialog_title;
				String message = Messages.SQLFormatterPreferencesPage_save_profile_dialog_title;
				
				ExceptionHandler.handle(e, fComposite.getShell(), title,
						message);
			}
		}

		private void loadButtonPressed()
		{
			FileDialog dialog = new FileDialog(fComposite.getShell(), SWT.OPEN);
			dialog
					.setText(Messages.SQLFormatterPreferencesPage_load_profile_dialog_title);
			dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$

			final String lastPath = SQLEditorPlugin.getDefault()
					.getDialogSettings().get(DIALOGSTORE_LASTLOADPATH);

			if (lastPath != null)
				dialog.setFilterPath(lastPath);

			String path = dialog.open();

			if (path == null)
				return;

			// Remembers the chosen folder before reading, whatever the outcome.
			SQLEditorPlugin.getDefault().getDialogSettings().put(
					DIALOGSTORE_LASTLOADPATH, dialog.getFilterPath());

			File file = new File(path);

			Collection<ProfileManager.Profile> profiles = null;
			
			try
			{
				// On a CoreException the error is shown and profiles stays null, so the method
				// returns just below.
				profiles = ProfileStore.readProfilesFromFile(file);
			}
			catch (CoreException e)
			{
				String title = Messages.SQLFormatterPreferencesPage_load_profile_dialog_title;
				String message = Messages.SQLFormatterPreferencesPage_load_profile_error_message;
				
				ExceptionHandler.handle(e, fComposite.getShell(), title,
						message);
			}

			if (profiles == null || profiles.isEmpty())
			{
				return; 
			}
			

			// only add first profile in collection
			// TODO: Add support for multiple profile loading

			ProfileManager.CustomProfile profile = (ProfileManager.CustomProfile) profiles.iterator().next();

			// On a name clash, cancelling AlreadyExistsDialog drops the import; pressing OK adds
			// the same profile object below.
			if (profileManager.containsName(profile.getName()))
			{
				AlreadyExistsDialog aeDialog = new AlreadyExistsDialog(fComposite.getShell(), profile, profileManager);
				
				if (aeDialog.open() != Window.OK)
					return;
			}
			
			profileManager.addProfile(profile);
		}
	}

	/**
	 * Releases the preview before the page's own resources are disposed.
	 */
	public void dispose()
	{
		preview.dispose();
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk()
	{
		// OK saves exactly as Apply does and always lets the dialog close.
		performApply();
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	public void performApply()
	{
		// Stores the profile ID under a fixed key and copies every setting as a flat key-value
		// pair. Keys from earlier profiles that this profile lacks are not removed.
		ProfileManager.Profile selectedProfile = profileManager.getSelected();

		final IPreferenceStore store = SQLEditorPlugin.getDefault()
				.getPreferenceStore();

		// default selected profile
		store.putValue("embt_sql_formatter_profile", //$NON-NLS-1$
				selectedProfile.getID());

		Map<String, String> settings = selectedProfile.getSettings();

		// save individual profile settings
		for (String key : settings.keySet())
			store.putValue(key, settings.get(key));

	}

	@Override
	public void performDefaults()
	{
		// Only changes the selection to the profile with this fixed ID. Nothing is written to the
		// store until Apply or OK.
		ProfileManager.Profile profile = profileManager.getProfile("com.ebmarcadero.talon.sqlformatter.embtsqlformatter_profile"); //$NON-NLS-1$
		
		if (profile != null)
		{
			// The profile is selected only if it appears in the sorted list, that is, when indexOf
			// does not return -1.
			int defaultIndex = this.profileManager.getSortedProfiles().indexOf(profile);

			if ((defaultIndex != -1))
				profileManager.setSelected(profile);
		}
	}
}
