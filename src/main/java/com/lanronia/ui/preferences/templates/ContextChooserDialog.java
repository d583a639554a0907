/*
 * Shows a resizable dialog with a checkbox tree of server types and their version labels, and
 * turns the user's checks into a template context id string. The id is the fixed prefix
 * com.lanronia.sqleditor.templates.sql followed, for each checked type, by < and the type's class
 * name, then ; and each checked version label. createDialogArea builds the tree from
 * ContextChooserContentProvider and pre-checks the versions named in the id passed to the
 * constructor. Check events and the two buttons copy the viewer's checked set into
 * checkedElements, which getContext reads afterwards. While checkedElements is still null,
 * getContext hands back the incoming id.
 */
package com.lanronia.ui.preferences.templates;

import com.lanronia.dbconnection.EnumServerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class ContextChooserDialog extends StatusDialog {

	/**
	 * A container viewer, so checking a type checks its versions, and a partly checked type is
	 * shown grayed.
	 */
	private CheckboxTreeViewer elementCheckBoxList;

	private final String contextId;

	/**
	 * Snapshot of the viewer's checked elements, refreshed only by user check events and the
	 * select/deselect buttons; it stays null until one of those happens.
	 */
	private Object[] checkedElements;

	private ContextChooserContentProvider contentProvider;

	public ContextChooserDialog(Shell parent, String contextId) {
		super(parent);
		this.contextId = contextId;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Builds a new id from checkedElements, or returns the constructor's id when nothing was
	 * recorded. Types are visited in HashMap order, so the order of the < groups is not fixed.
	 * Example: ORACLE checked with 9i and 10g gives the prefix, then <, the ORACLE class name,
	 * then ;9i;10g, with versions in the order they appear in checkedElements.
	 */
	public String getContext() {
		if (checkedElements != null) {

			// Create map of user selections
			HashMap<EnumServerType, List<ServerVersionWrapper>> map = new HashMap<EnumServerType, List<ServerVersionWrapper>>();

			for (int i = 0; i < checkedElements.length; i++) {
				Object element = checkedElements[i];
				// A checked type gets a fresh empty list, so it still contributes a bare < group
				// even with no versions appended.
				if (element instanceof EnumServerType) {
					EnumServerType serverType = (EnumServerType) element;
					map.put(serverType, new ArrayList<ServerVersionWrapper>());
				} else {
					ServerVersionWrapper serverVersionWrapper = (ServerVersionWrapper) element;
					List<ServerVersionWrapper> list = map
							.get(serverVersionWrapper.getParentServerType());
					list.add(serverVersionWrapper);
					// Versions are grouped under the type returned by getParentServerType.
					map.put(serverVersionWrapper.getParentServerType(), list);
				}
			}

			StringBuilder newContextId = new StringBuilder(
					"com.lanronia.sqleditor.templates.sql"); //$NON-NLS-1$

			Iterator<EnumServerType> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				EnumServerType serverType = iterator.next();
				newContextId.append("<"); //$NON-NLS-1$
				newContextId.append(serverType.getClassName());
				Iterator<ServerVersionWrapper> iterator2 = map.get(serverType)
						.iterator();
				while (iterator2.hasNext()) {
					ServerVersionWrapper serverVersionWrapper = iterator2
							.next();
					newContextId.append(";"); //$NON-NLS-1$
					newContextId.append(serverVersionWrapper.getServerVersion());
				}
			}
			return newContextId.toString();
		}
		return contextId;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ContextChooserDialog_1);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// Margins and spacing are given in dialog units so they scale with the dialog font.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite objectsComposite = new Composite(composite, SWT.NONE);
		objectsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout objectsLayout = new GridLayout(2, false);
		objectsLayout.marginWidth = 0;
		objectsLayout.marginHeight = 0;
		objectsComposite.setLayout(objectsLayout);

		elementCheckBoxList = new ContainerCheckedTreeViewer(objectsComposite,
				SWT.BORDER);
		elementCheckBoxList.setUseHashlookup(false);
		elementCheckBoxList.setSorter(new ViewerSorter());
		elementCheckBoxList.getTree().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		((GridData) elementCheckBoxList.getTree().getLayoutData()).heightHint = convertHeightInCharsToPixels(10);

		// Each user check change replaces checkedElements with the viewer's full checked set, not
		// a delta.
		elementCheckBoxList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				checkedElements = elementCheckBoxList.getCheckedElements();
			}
		});

		contentProvider = new ContextChooserContentProvider();
		// Orders version leaves numerically after stripping trailing non-digits, so 9i becomes 9
		// and 10g becomes 10, and 9i sorts before 10g, which plain string order would reverse.
		// Roots and mixed pairs fall back to the default label comparison.
		elementCheckBoxList.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object object1, Object object2) {
				if (object1 instanceof ServerVersionWrapper
						&& object2 instanceof ServerVersionWrapper) {
					String serverVersion1 = ((ServerVersionWrapper) object1)
							.getServerVersion();
					String serverVersion2 = ((ServerVersionWrapper) object2)
							.getServerVersion();
					if (!StringUtils.isNumeric(serverVersion1)
							|| !StringUtils.isNumeric(serverVersion2)) {
						while (!StringUtils.isNumeric(serverVersion1)) {
							serverVersion1 = serverVersion1.substring(0,
									serverVersion1.length() - 1);
						}
						while (!StringUtils.isNumeric(serverVersion2)) {
							serverVersion2 = serverVersion2.substring(0,
									serverVersion2.length() - 1);
						}
					}
					return Integer.valueOf(serverVersion1).compareTo(
							Integer.valueOf(serverVersion2));
				}
				return super.compare(viewer, object1, object2);

			}
		});
		// The provider ignores the viewer input, but the setInput call below is what makes the
		// viewer ask it for the roots.
		elementCheckBoxList.setContentProvider(contentProvider);
		elementCheckBoxList.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return null;
			}

			public String getText(Object element) {
				if (element instanceof EnumServerType) {
					EnumServerType filterElement = (EnumServerType) element;
					return filterElement.getName();
				} else if (element instanceof ServerVersionWrapper) {
					ServerVersionWrapper serverVersion = (ServerVersionWrapper) element;
					// Labels for these four types are shown as they are; versions of every other
					// type get a v. prefix, so a DB2 label 9 shows as v.9.
					if (serverVersion
							.getParentServerType()
							.equals(EnumServerType.SQLSERVER)
							|| serverVersion.getParentServerType().equals(
									EnumServerType.ORACLE)
							|| serverVersion.getParentServerType().equals(
									EnumServerType.INTERBASE)
							|| serverVersion.getParentServerType().equals(
									EnumServerType.FIREBIRD)) {
						return element.toString();
					}
					return new StringBuilder("v.").append(element.toString()).toString();//$NON-NLS-1$
				}
				return element.toString();
			}
		});
		Tree tree = elementCheckBoxList.getTree();
		// Redraw is suspended while the tree is filled and both scroll bars are reset to the
		// start, then turned back on once.
		tree.setRedraw(false);
		elementCheckBoxList.setInput(contentProvider.getServerTypes());
		if (tree.getVerticalBar() != null) {
			tree.getVerticalBar().setSelection(0);
		}
		if (tree.getHorizontalBar() != null) {
			tree.getHorizontalBar().setSelection(0);
		}
		tree.setRedraw(true);

		Composite buttonsComp = new Composite(objectsComposite, SWT.NONE);
		GridLayout buttonsGL = new GridLayout();
		buttonsGL.marginWidth = 0;
		buttonsGL.marginHeight = 0;
		buttonsComp.setLayout(buttonsGL);
		buttonsComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Button selectAllButton = new Button(buttonsComp, SWT.PUSH);
		selectAllButton.setText(Messages.ContextChooserDialog_2);
		setButtonLayoutData(selectAllButton);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Grays are cleared before checking everything, so no type stays in the partial
				// state. The result is read back directly because the listener above only reacts
				// to user clicks.
				elementCheckBoxList.setGrayedElements(new Object[0]);
				elementCheckBoxList.setAllChecked(true);
				checkedElements = elementCheckBoxList.getCheckedElements();
			}
		});

		Button deselectAllButton = new Button(buttonsComp, SWT.PUSH);
		deselectAllButton.setFont(buttonsComp.getFont());
		deselectAllButton.setText(Messages.ContextChooserDialog_3);
		setButtonLayoutData(deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same as select all but leaves nothing checked, so checkedElements becomes an
				// empty array and getContext yields just the prefix.
				elementCheckBoxList.setGrayedElements(new Object[0]);
				elementCheckBoxList.setAllChecked(false);
				checkedElements = elementCheckBoxList.getCheckedElements();
			}
		});

		// check passed in elements
		if (StringUtils.isNotBlank(contextId)
				&& contextId.startsWith("com.lanronia.sqleditor.templates.sql")) { //$NON-NLS-1$
			// Parses an id in the form getContext writes: the text before the first < is the
			// prefix and is skipped, and each later piece is a type name followed by ;-separated
			// version labels. bits[0] is resolved with EnumServerType.get, and each label is
			// matched by exact string equality against that type's wrappers, so a label with no
			// match is dropped.
			String[] pieces = contextId.split("<");//$NON-NLS-1$
			if (pieces.length > 1) {
				HashMap<EnumServerType, List<ServerVersionWrapper>> map = new HashMap<EnumServerType, List<ServerVersionWrapper>>();
				for (int i = 1; i < pieces.length; i++) {
					String piece = pieces[i];
					String[] bits = piece.split(";"); //$NON-NLS-1$
					EnumServerType serverType = null;
					List<ServerVersionWrapper> selectedServerVersions = new ArrayList<ServerVersionWrapper>();
					if (bits.length > 0) {
						serverType = EnumServerType.get(bits[0]);
					}
					if (bits.length > 1) {
						// The provider's lists hold the same wrapper instances the viewer
						// displays, which lets setCheckedElements find them.
						ContextChooserContentProvider contentProvider = (ContextChooserContentProvider) elementCheckBoxList
								.getContentProvider();
						List<ServerVersionWrapper> serverVersions = contentProvider
								.getServerVersions(serverType);
						for (int j = 1; j < bits.length; j++) {
							String bit = bits[j];
							for (ServerVersionWrapper serverVersionWrapper : serverVersions) {
								if (serverVersionWrapper.getServerVersion()
										.equals(bit)) {
									selectedServerVersions
											.add(serverVersionWrapper);
								}
							}
						}
					}
					// If serverType is null, getServerVersions returned the empty list above, and
					// the piece is dropped here.
					if (serverType != null) {
						map.put(serverType, selectedServerVersions);
					}
				}

				List<ServerVersionWrapper> serverVersions = new ArrayList<ServerVersionWrapper>();
				Iterator<List<ServerVersionWrapper>> iterator = map.values()
						.iterator();
				while (iterator.hasNext()) {
					List<ServerVersionWrapper> list = iterator.next();
					serverVersions.addAll(list);
				}

				// Only version leaves are checked; the container viewer derives each parent's
				// checked or grayed state. This programmatic check does not go through the
				// listener, so checkedElements stays null and getContext returns the passed-in id
				// unless the user changes something.
				elementCheckBoxList.setCheckedElements(serverVersions
						.toArray());
			}
		}

		// Applies the dialog font to every control in the area, after all of them exist.
		applyDialogFont(composite);
		return composite;
	}
}
