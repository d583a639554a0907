/*
 * Builds the preference page for SQL code templates on top of the Eclipse template page, reading
 * its stores and context type registry from SQLTemplateUtil and saving that plugin's preferences
 * on OK. createContents adds, to the inherited table, tooltips, a Delete-key shortcut,
 * column-header sorting through SQLTemplatesViewerSorter, and a context menu that checks or
 * unchecks every template. TemplateLabelProvider fills the four columns and shows the SQL
 * context's formatted name, short in the cell and long in the tooltip. The preview is a read-only
 * SQL viewer whose document and viewer fields are set in createViewer and released in dispose, so
 * dispose relies on createViewer having run first.
 */
package com.lanronia.ui.preferences.templates;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.sqlassist.completion.templates.SQLContextType;
import com.lanronia.ui.internal.sqlassist.completion.templates.SQLTemplateUtil;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class SQLTemplatesPreferencePage extends TemplatePreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Preview document created in createViewer and emptied in dispose.
	 */
	private IDocument document;
	private SQLProjectionViewer viewer;

	/**
	 * Static, so every instance of the page shares these two actions; each call to createContents
	 * replaces them with actions bound to the newest page.
	 */
	private static Action checkAllAction;
	private static Action uncheckAllAction;

	public SQLTemplatesPreferencePage() {
		super();
		// The page reads and writes SQLTemplateUtil's stores rather than its own, so performOk
		// must save that plugin's preferences for changes to persist.
		setPreferenceStore(SQLTemplateUtil.getDefault().getPreferenceStore());
		setTemplateStore(SQLTemplateUtil.getDefault().getTemplateStore());
		setContextTypeRegistry(SQLTemplateUtil.getDefault().getContextTypeRegistry());
	}

	@Override
	protected boolean isShowFormatterSetting() {
		return true;
	}

	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// Saves after super.performOk has written the template store, and still returns the
		// inherited result.
		SQLTemplateUtil.getDefault().savePluginPreferences();
		return ok;
	}

	@Override
	protected Template editTemplate(Template template, boolean edit, boolean isNameModifiable) {
		// The dialog gets the registry so it can offer the SQL context types; a cancelled dialog
		// yields null, which tells the caller to add or change nothing.
		SQLTemplateDialog dialog = new SQLTemplateDialog(getShell(), template, edit, isNameModifiable, getContextTypeRegistry());
		if (dialog.open() == Window.OK) {
			return dialog.getTemplate();
		}
		return null;
	}

	@Override
	protected SourceViewer createViewer(Composite parent) {
		viewer = new SQLProjectionViewer(parent, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		// set version
		EnumParserVersion parserVersion = ETParserVersionSupport.getDefaultParser(EnumServerType.ORACLE);

		document = new Document();
		viewer.setDocument(document);
		StyledText styledTextPreview = viewer.getTextWidget();

		Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);

		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
		configuration.setParserVersion(parserVersion);
		// The configuration needs its parser version before configure(); the same version is then
		// used to set up partitioning of the document.
		viewer.configure(configuration);
		SQLEditorEnvironment.setupDocument(document, parserVersion, SQLEditorPlugin.getDefault().getPreferenceStore());
		
		// Read-only because the preview only shows the selected template's pattern; edits happen
		// in SQLTemplateDialog.
		viewer.setEditable(false);
		
		return viewer;
	}

	@Override
	public void dispose() {
		// Clears the text and unconfigures the viewer before the inherited dispose tears down the
		// widgets.
		document.set(""); //$NON-NLS-1$
		viewer.unconfigure();
		super.dispose();
	}

	@Override
	protected Control createContents(Composite ancestor) {
		Control contents = super.createContents(ancestor);

		TemplateLabelProvider templateLabelProvider = new TemplateLabelProvider();

		// RECREATE rebuilds the tooltip for each hovered cell, so it follows
		// TemplateLabelProvider.getToolTipText for the row under the pointer.
		ColumnViewerToolTipSupport.enableFor(getTableViewer(), ToolTip.RECREATE);
		// The sorter starts with an empty column name, so until a header is clicked its compare
		// falls through to the auto-insert branch.
		getTableViewer().setComparator(new SQLTemplatesViewerSorter());
		getTableViewer().setLabelProvider(templateLabelProvider);

		getTableViewer().getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				// Delete removes each selected template from the store at once, with no
				// confirmation, then refreshes so the rows disappear.
				case SWT.DEL:
					IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
					for (Iterator<?> elements = selection.iterator(); elements.hasNext();) {
						TemplatePersistenceData data = (TemplatePersistenceData) elements.next();
						getTemplateStore().delete(data);
					}
					getTableViewer().refresh();
					break;
				}
			}
		});

		TableColumn[] columns = getTableViewer().getTable().getColumns();
		for (int i = 0; i < columns.length; i++) {
			final TableColumn tableColumn = columns[i];
			tableColumn.addSelectionListener(new SelectionAdapter() {
				// Each column keeps its own flag, so switching columns does not carry over the
				// direction of the previous one.
				private boolean ascend = true;

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The flag is handed to the sorter before it is flipped, so the first click
					// sorts ascending and the header arrow is drawn from the already flipped
					// value: first click gives ascending data with SWT.UP, second descending with
					// SWT.DOWN.
					TableColumn source = (TableColumn) e.getSource();
					((SQLTemplatesViewerSorter) getTableViewer().getComparator()).setAscend(ascend);
					((SQLTemplatesViewerSorter) getTableViewer().getComparator()).setColumnText(source.getText());
					ascend = !ascend;
					getTableViewer().getTable().setSortColumn(tableColumn);
					getTableViewer().getTable().setSortDirection(ascend ? SWT.DOWN : SWT.UP);
					getTableViewer().refresh();
				}
			});
		}

		// Wrapping column 1 lets the column provider supply tooltips, which are the long context
		// names.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(getTableViewer(), getTableViewer().getTable().getColumn(1));		
		tableViewerColumn.setLabelProvider(templateLabelProvider);

		checkAllAction = new Action(Messages.SQLTemplatesPreferencePage_2) {
			@Override
			public void run() {
				checkItems(true);
			}
		};

		uncheckAllAction = new Action(Messages.SQLTemplatesPreferencePage_3) {
			@Override
			public void run() {
				checkItems(false);
			}
		};

		MenuManager menuManager = new MenuManager();
		IMenuListener menuListener = new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(checkAllAction);
				manager.add(uncheckAllAction);
			}
		};
		menuManager.addMenuListener(menuListener);
		// With remove-all-when-shown the menu is emptied before each display, so the listener must
		// add both actions every time.
		menuManager.setRemoveAllWhenShown(true);

		Menu menu = menuManager.createContextMenu(getTableViewer().getControl());
		getTableViewer().getControl().setMenu(menu);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.lanronia.talon.help.sql_template_preferences_page"); //$NON-NLS-1$

		return contents;
	}

	/**
	 * Acts both as the table label provider and as the column provider for the context column;
	 * getText also serves the sorter, which passes it bare values such as names or Booleans.
	 */
	private class TemplateLabelProvider extends ColumnLabelProvider implements ITableLabelProvider {

		/*
		 * @see ITableLabelProvider#getColumnImage(Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/*
		 * @see ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {

			TemplatePersistenceData data = (TemplatePersistenceData) element;
			Template template = data.getTemplate();

			switch (columnIndex) {
			case 0:
				return template.getName();
			case 1: {
				// The registry may not know a template's context id, in which case the cell is
				// empty; known types are assumed to be SQLContextType.
				TemplateContextType type = getContextTypeRegistry().getContextType(template.getContextTypeId());
				if (type != null) {
					return ((SQLContextType) type).getFormattedName(false);
				}
				return ""; //$NON-NLS-1$
			}
			case 2:
				return template.getDescription();
			case 3:
				// Any column index other than 0 to 3 gets an empty string.
				return template.isAutoInsertable() ? "on" : ""; //$NON-NLS-1$ //$NON-NLS-2$ 
			}

			return ""; //$NON-NLS-1$
		}

		@Override
		public String getToolTipText(Object element) {
			TemplatePersistenceData data = (TemplatePersistenceData) element;
			Template template = data.getTemplate();

			TemplateContextType type = getContextTypeRegistry().getContextType(template.getContextTypeId());
			if (type != null) {
				return ((SQLContextType) type).getFormattedName(true);
			}

			return ""; //$NON-NLS-1$
		}

		/*
		 * @see
		 * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object
		 * )
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof TemplatePersistenceData) {
				TemplatePersistenceData data = (TemplatePersistenceData) element;
				Template template = data.getTemplate();

				TemplateContextType type = getContextTypeRegistry().getContextType(template.getContextTypeId());
				if (type != null) {
					return ((SQLContextType) type).getFormattedName(false);
				}
			}
			// For the strings and Booleans the sorter compares, this returns their plain text, so
			// super.compare orders them by that text.
			return element.toString();
		}

		/*
		 * @see
		 * org.eclipse.jface.viewers.ColumnLabelProvider#useNativeToolTip(java
		 * .lang.Object)
		 */
		@Override
		public boolean useNativeToolTip(Object object) {
			return false;
		}

	}

	/**
	 * Sets both the widget check mark and the enabled flag on the persistence data, so the model
	 * matches what the user sees and is stored on OK.
	 */
	protected void checkItems(boolean check) {
		CheckboxTableViewer tableViewer = (CheckboxTableViewer) getTableViewer();
		TableItem[] children = tableViewer.getTable().getItems();
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			item.setChecked(check);
			TemplatePersistenceData data = (TemplatePersistenceData) item.getData();
			data.setEnabled(check);
		}
	}

	@Override
	protected void performDefaults() {
		// Defaults are restored only if the user confirms; afterwards the header sort indicator is
		// cleared, though the sorter keeps its last column and direction.
		if (MessageDialog.openQuestion(getShell(), Messages.SQLTemplatesPreferencePage_0, Messages.SQLTemplatesPreferencePage_1)) {
			super.performDefaults();
			getTableViewer().getTable().setSortColumn(null);
			getTableViewer().getTable().setSortDirection((SWT.NONE));
		}
	}

	/**
	 * Chooses the compared value by the clicked header's text, so the strings "Name", "Context"
	 * and "Description" must match the inherited column titles; any other text sorts by
	 * auto-insert.
	 */
	public final class SQLTemplatesViewerSorter extends ViewerSorter {

		private String columnText = ""; //$NON-NLS-1$
		private boolean ascending;

		public void setColumnText(String columnText) {
			this.columnText = columnText;
		}

		public void setAscend(boolean ascend) {
			this.ascending = ascend;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			Object s1 = null;
			Object s2 = null;
			// Values for Name and Description go through super.compare below, which compares their
			// labels from getText.
			if (columnText.equals("Name")) { //$NON-NLS-1$
				s1 = ((TemplatePersistenceData) e1).getTemplate().getName();
				s2 = ((TemplatePersistenceData) e2).getTemplate().getName();
			} else if (columnText.equals("Context")) { //$NON-NLS-1$
				String string1 = ((TemplatePersistenceData) e1).getTemplate().getContextTypeId();
				String string2 = ((TemplatePersistenceData) e2).getTemplate().getContextTypeId();
				s1 = string1;
				s2 = string2;

				// We don't care about other template types.
				if (string1.startsWith("com.lanronia.sqleditor.templates.sql") && string2.startsWith("com.lanronia.sqleditor.templates.sql") //$NON-NLS-1$ //$NON-NLS-2$
						&& string1.contains("<") && string2.contains("<")) { //$NON-NLS-1$ //$NON-NLS-2$
					String fName1 = string1.substring(string1.indexOf("<")); //$NON-NLS-1$
					String fName2 = string2.substring(string2.indexOf("<")); //$NON-NLS-1$

					// Splitting the suffix on "<" yields an empty first piece, which the loop
					// skips because only indexes where both pieces are non-empty are used.
					String[] split1 = fName1.split("<"); //$NON-NLS-1$
					String[] split2 = fName2.split("<"); //$NON-NLS-1$

					int len1 = split1.length > split2.length ? split2.length : split1.length;
					for (int i = 0; i < len1; i++) {
						String piece1 = split1[i];
						String piece2 = split2[i];
						// The first index whose two pieces are both non-empty decides the result,
						// returning 0 when they are equal.
						if (StringUtils.isNotEmpty(piece1) && StringUtils.isNotEmpty(piece2)) {
							if (!piece1.equals(piece2)) {
								String[] bits1 = piece1.split(";"); //$NON-NLS-1$
								String[] bits2 = piece2.split(";"); //$NON-NLS-1$
								
								// Pieces are split on ";" into a name followed by version numbers;
								// any name containing "OS390" is compared as "z/OS".
								bits1[0] = bits1[0].contains("OS390") ? "z/OS" : bits1[0]; //$NON-NLS-1$ //$NON-NLS-2$
								bits2[0] = bits2[0].contains("OS390") ? "z/OS" : bits2[0]; //$NON-NLS-1$ //$NON-NLS-2$
								
								// Different names are ordered alphabetically and the version
								// numbers are never looked at.
								if (!bits1[0].equals(bits2[0]))
									return ascending ? bits1[0].compareTo(bits2[0]) : bits2[0].compareTo(bits1[0]);
								
								int len2 = bits1.length > bits2.length ? bits2.length : bits1.length;
								// Example: pieces "DB2;9;1" and "DB2;10;0" have equal names, then
								// 9 and 10 are compared as integers, so ascending order puts 9
								// first, where plain string order would put "10" first.
								for (int j = 1; j < len2; j++) {
									String bit1 = bits1[j];
									String bit2 = bits2[j];
									if (!bit1.equals(bit2)) {
										try {
											if (!StringUtils.isNumeric(bit1) || !StringUtils.isNumeric(bit2)) {
												// A bit that is not all digits has characters cut
												// from its end until it is, so "5a" becomes "5"; if
												// nothing is left, or the digits are too many for an
												// int, Integer.valueOf throws, the exception is
												// ignored and the next bit is tried.
												while (!StringUtils.isNumeric(bit1))
													bit1 = bit1.substring(0, bit1.length() - 1);
												while (!StringUtils.isNumeric(bit2))
													bit2 = bit2.substring(0, bit2.length() - 1);
											}
											return ascending ? Integer.valueOf(bit1).compareTo(Integer.valueOf(bit2)) : Integer.valueOf(bit2).compareTo(Integer.valueOf(bit1));
										} catch (NumberFormatException nfe) {
										}
									}	
								}
							}
							// Reached when every shared version bit is equal or unparsable, or the
							// pieces are identical; then the raw piece strings decide.
							return ascending ? piece1.compareTo(piece2) : piece2.compareTo(piece1);
						}							
					}
				}
			} else if (columnText.equals("Description")) { //$NON-NLS-1$
				s1 = ((TemplatePersistenceData) e1).getTemplate().getDescription();
				s2 = ((TemplatePersistenceData) e2).getTemplate().getDescription();
			} else {
				s1 = ((TemplatePersistenceData) e1).getTemplate().isAutoInsertable();
				s2 = ((TemplatePersistenceData) e2).getTemplate().isAutoInsertable();
			}
			// Descending order swaps the arguments rather than negating the result.
			return ascending ? super.compare(viewer, s1, s2) : super.compare(viewer, s2, s1);
		}
	}
}
