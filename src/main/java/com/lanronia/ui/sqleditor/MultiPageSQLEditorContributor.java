package com.lanronia.ui.sqleditor;

import com.lanronia.ui.actions.SQLHyperlinkCommandAction;
import com.lanronia.ui.actions.TBEditorAction;
import com.lanronia.ui.actions.ToggleBreadcrumbAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

/**
 * Manages the installation/deinstallation of global actions for multi-page editors.
 * Responsible for the redirection of global actions to the active editor.
 * Multi-page contributor replaces the contributors for the individual editors in the multi-page editor.
 */
public class MultiPageSQLEditorContributor extends MultiPageEditorActionBarContributor
{

	private static final String[] WORKBENCH_ACTION_IDS = {
		ActionFactory.DELETE.getId(),
		ActionFactory.UNDO.getId(),
		ActionFactory.REDO.getId(),
		ActionFactory.CUT.getId(),
		ActionFactory.COPY.getId(),
		ActionFactory.PASTE.getId(),
		ActionFactory.SELECT_ALL.getId(),
		ActionFactory.SAVE.getId(),
		ActionFactory.FIND.getId(),
		ActionFactory.PRINT.getId(),
		IDEActionFactory.BOOKMARK.getId()
		};

	private static final String[] TEXTEDITOR_ACTION_IDS = {
		ITextEditorActionConstants.DELETE,
		ITextEditorActionConstants.UNDO,
		ITextEditorActionConstants.REDO,
		ITextEditorActionConstants.CUT,
		ITextEditorActionConstants.COPY,
		ITextEditorActionConstants.PASTE,
		ITextEditorActionConstants.SELECT_ALL,
		ITextEditorActionConstants.SAVE,
		ITextEditorActionConstants.FIND,
		ITextEditorActionConstants.PRINT,
		IDEActionFactory.BOOKMARK.getId()
		};

	public static final String CONTENT_ASSIST_ACTION_NAME = "ContentAssistProposal"; //$NON-NLS-1$
	public static final String TOGGLE_COMMENT_ACTION_NAME = "ToggleAction"; //$NON-NLS-1$
	public static final String ADD_BLOCK_COMMENT_ACTION_NAME = "AddBlockCommentAction"; //$NON-NLS-1$
	public static final String REMOVE_BLOCK_COMMENT_ACTION_NAME = "RemoveBlockCommentAction"; //$NON-NLS-1$
	public static final String HYPERLINK_ACTION_NAME = "HyperlinkAction"; //$NON-NLS-1$
	public static final String INLINE_OUTLINE_ACTION_NAME = "InlineOutline"; //$NON-NLS-1$	

	/** The active editor part. */
	protected IEditorPart activeEditorPart;
	/** The text editor contributor. */
	private TextEditorActionContributor textEditorContributor = null;
	/** The content assist action for this editor */
	private RetargetTextEditorAction contentAssist;

	/**
	 * Creates a multi-page contributor.
	 */
	public MultiPageSQLEditorContributor()
	{
		super();
		createActions();
	}

	/*
	 * @see IEditorActionBarContributor#init(IActionBars, IWorkbenchPage)
	 */
	public void init(IActionBars bars, IWorkbenchPage page)
	{
		super.init(bars, page);
		textEditorContributor.init(bars, page);
	}

	/**
	 * Returns the action with the given id from the editor, or null if there is no editor.
	 */
	protected IAction getAction(ITextEditor editor, String actionID)
	{
		return (editor == null ? null : editor.getAction(actionID));
	}

	/*
	 * (non-Javadoc)
	 * @see IMultiPageEditorActionBarContributor#setActivePage(IEditorPart)
	 */
	public void setActivePage(IEditorPart part)
	{
		if (activeEditorPart == part)
			return;

		activeEditorPart = part;

		ITextEditor editor = null;
		if (part instanceof ITextEditor)
		{
			editor = (ITextEditor) part;

			textEditorContributor.setActiveEditor(editor);

			// Fill and cache the actions
			contentAssist.setAction(getAction(editor,
					CONTENT_ASSIST_ACTION_NAME));
		}

		IActionBars actionBars = getActionBars();
		if (actionBars != null)
		{
			if (editor != null)
			{
				// Set the Actions
				for (int i = 0; i < WORKBENCH_ACTION_IDS.length; i++)
				{
					actionBars.setGlobalActionHandler(WORKBENCH_ACTION_IDS[i], editor.getAction(TEXTEDITOR_ACTION_IDS[i]));
				}
				actionBars.setGlobalActionHandler(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS, contentAssist);
				// the key bindings of the editor's own commands reach its actions through the action bars
				for (String name : new String[] { TOGGLE_COMMENT_ACTION_NAME, ADD_BLOCK_COMMENT_ACTION_NAME,
						REMOVE_BLOCK_COMMENT_ACTION_NAME, INLINE_OUTLINE_ACTION_NAME })
					actionBars.setGlobalActionHandler(editor.getAction(name).getActionDefinitionId(), editor.getAction(name));
			} else
			{
				actionBars.clearGlobalActionHandlers();
			}
			actionBars.updateActionBars();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see IEditorActionBarContributor#contributeToCoolBar(ICoolBarManager)
	 */
	public void contributeToCoolBar(ICoolBarManager coolBarManager)
	{
		textEditorContributor.contributeToCoolBar(coolBarManager);
	}

	/*
	 * (non-Javadoc)
	 * @see IEditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager menuManager)
	{

		IMenuManager menu = menuManager.findMenuUsingPath("edit"); //$NON-NLS-1$
		if (menu != null)
		{
			menu.add(contentAssist);
		}

		menu = (IMenuManager) menuManager.find("org.eclipse.ui.run"); //$NON-NLS-1$

		if (menu != null)
		{
			menu.remove("org.eclipse.debug.ui.actions.RunLast"); //$NON-NLS-1$
			menu.remove("org.eclipse.debug.ui.actions.DebugLast"); //$NON-NLS-1$
		}

		// Define an area where we will insert the SQL editor-specific actions
		// inside of the context menu. This will allow our actions to be grouped
		// intelligently. :)
		if (null == activeEditorPart)
			return;

		TextEditor editor = (TextEditor) activeEditorPart;

		menuManager.appendToGroup("additions", new Separator("group.add")); //$NON-NLS-1$ //$NON-NLS-2$
		menuManager.appendToGroup("group.add", new Separator("group.contrib")); //$NON-NLS-1$ //$NON-NLS-2$
						
		menuManager.appendToGroup("additions", new Separator("group.rest")); //$NON-NLS-1$ //$NON-NLS-2$
		menuManager.appendToGroup("group.rest", editor.getAction(TOGGLE_COMMENT_ACTION_NAME)); //$NON-NLS-1$
		menuManager.appendToGroup("group.rest", editor.getAction(ADD_BLOCK_COMMENT_ACTION_NAME)); //$NON-NLS-1$
		menuManager.appendToGroup("group.rest", editor.getAction(REMOVE_BLOCK_COMMENT_ACTION_NAME)); //$NON-NLS-1$
		((ToggleBreadcrumbAction) editor.getAction("ToggleBreadcrumb")).update(); //$NON-NLS-1$
		menuManager.appendToGroup("group.rest", editor.getAction("ToggleBreadcrumb")); //$NON-NLS-1$ //$NON-NLS-2$

		SQLHyperlinkCommandAction hyperlink = (SQLHyperlinkCommandAction) editor.getAction(HYPERLINK_ACTION_NAME);
		hyperlink.update(true);

		if (hyperlink.isEnabled())
		{
			menuManager.appendToGroup("additions", new Separator("group.application")); //$NON-NLS-1$ //$NON-NLS-2$
			menuManager.appendToGroup("group.application", hyperlink); //$NON-NLS-1$
						contributeTBActionsToMenu(menuManager);
		}

		menuManager.appendToGroup("group.save", editor //$NON-NLS-1$
				.getAction(ActionFactory.SAVE_AS.getId()));

		menuManager.appendToGroup("group.open", //$NON-NLS-1$
				editor.getAction(INLINE_OUTLINE_ACTION_NAME));
	}
	
			  	private void contributeTBActionsToMenu(IMenuManager menuManager)
			  	{
						/* Adds "drop" and "compile" menu items for
						 * procedures after the hyperlink menu option.
						 */
							TextEditor editor = (TextEditor) activeEditorPart;
			  		   	  	TBEditorAction dropAction = new TBEditorAction(Messages.getResourceBundle(),
																			"ETTBDropEditorAction_", //$NON-NLS-1$
										   							editor);
						dropAction.initializeAction("Drop"); //$NON-NLS-1$
							  	  	 
							  	  	TBEditorAction compileAction = new TBEditorAction(Messages.getResourceBundle(),
																			"ETTBCompileEditorAction_", //$NON-NLS-1$
										   							editor);
						compileAction.initializeAction("Compile"); //$NON-NLS-1$

							  	  	if (dropAction.isEnabled())
										menuManager.appendToGroup("group.application", dropAction); //$NON-NLS-1$

							  	  	if (compileAction.isEnabled())
										menuManager.appendToGroup("group.application", compileAction); //$NON-NLS-1$
			  		}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager)
	{
		textEditorContributor.contributeToToolBar(toolBarManager);
		toolBarManager.add(new Separator());
		toolBarManager.add(new Separator());
	}

	/**
	 *  Creates the actions for this page
	 */
	private void createActions()
	{
		/*
		 *  Prepare and cache the actions for this editor
		 */
		textEditorContributor = new TextEditorActionContributor();

		contentAssist = new RetargetTextEditorAction(Messages.getResourceBundle(), "ContentAssistProposal_"); //$NON-NLS-1$
		contentAssist
				.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#dispose()
	 */
	public void dispose()
	{
		textEditorContributor.dispose();
		super.dispose();
	}
}
