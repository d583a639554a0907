package com.lanronia.ui.internal.sqlerrorsview;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;
import com.lanronia.ui.SQLEditorPlugin;

import org.apache.commons.logging.Log;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.part.IPage;

/**
 * This action will define actions to be done when the ETSQLErrorPage navigate button is pressed
 */
public class SQLErrorNavigateAction extends Action 
{
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLErrorNavigateAction.class);
	private static final String DEFAULT_TEXT = Messages.ETSQLErrorNavigateAction_0;
	private static final String DEFAULT_TOOLTIP = Messages.ETSQLErrorNavigateAction_1;
	private static final ETSharedImageEnum DEFAULT_IMAGEID = ETSharedImageEnum.GOTO;
	private static final ETSharedImageEnum DEFAULT_DISABLEDIMAGEID = ETSharedImageEnum.GOTO_DISABLED;
	
	private IMultiPageSQLEditor mETMultiPageSQLEditor;
	private SQLErrorView mETSQLErrorView;
	
	/**
	 * The default constructor
	 */
	public SQLErrorNavigateAction() 
	{
		super();
		
		setText(DEFAULT_TEXT);
		setToolTipText(DEFAULT_TOOLTIP);
		setImageDescriptor(getCachedImage(DEFAULT_IMAGEID));
		setDisabledImageDescriptor(getCachedImage(DEFAULT_DISABLEDIMAGEID));
	}

	/**
	 * Creates the action with the given style
	 * @param style
	 */
	public SQLErrorNavigateAction(int style) 
	{
		super(DEFAULT_TEXT, style);
		setToolTipText(DEFAULT_TOOLTIP);
		setImageDescriptor(getCachedImage(DEFAULT_IMAGEID));
		setDisabledImageDescriptor(getCachedImage(DEFAULT_DISABLEDIMAGEID));
	}
	
	/**
	 * Sets the MultiPageSQLEditor associated with this action
	 * @param editor
	 */
	public void setETMultiPageSQLEditor(IMultiPageSQLEditor editor)
	{
		mETMultiPageSQLEditor = editor;
	}

	/**
	 * This sets the ETSQLErrorView this action is associated with
	 * @param view
	 */
	public void setETSQLErrorView(SQLErrorView view) 
	{
		mETSQLErrorView  = view;
	}
	
	/**
	 * This method will navigate the ETSQLEditor to the SQL error which is currently selected in the SQLErrorView 
	 * @see java.lang.Runnable#run()
	 */
	public void run() 
	{
		if((mETMultiPageSQLEditor != null) && (mETSQLErrorView != null))
		{
			IPage currentPage = mETSQLErrorView.getCurrentPage();
			
			if (!(currentPage instanceof ISelectionProvider)) 
			{
				log.debug(currentPage + " is not an instance of ISelectionProvider when it should be!"); //$NON-NLS-1$
				return;
			}
			
			ISelection selection = ((ISelectionProvider)currentPage).getSelection();
			
			if(selection.isEmpty())
			{
				return;
			}
			
			if(!(selection instanceof IStructuredSelection))
			{
				return;
			}

			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			
			if(structuredSelection.size() > 1)
			{
				// Cannot go to more than one error in the SQL Editor at a time as there is only one focus/caret
				log.debug("Cannot go to more than one error at a time as there is only one focus/caret"); //$NON-NLS-1$
				return;
			}
			
			Object firstElement = structuredSelection.getFirstElement();
			SQLEngineException sqlEngineException = null;
			
			if(firstElement instanceof SourcedSQLEngineException)
			{
				sqlEngineException = ((SourcedSQLEngineException)firstElement).getSQLEngineException();
			}
			else if(firstElement instanceof SQLEngineException)
			{
				sqlEngineException = (SQLEngineException)firstElement;
			}
			else
			{
				throw new RuntimeException("Unable to complete method " +   //$NON-NLS-1$
						"ETSQLErrorNavication.run()" + //$NON-NLS-1$
						" due to unrecognized selection type"); //$NON-NLS-1$
			}

			ISQLEditorExecution editorExecution = (ISQLEditorExecution)mETMultiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
			editorExecution.selectAndRevealSQLError(sqlEngineException);
		}
	}

	/**
	 * @param image  The ETSharedImageEnum image of which we want the image descriptor
	 * @return The ImageDescriptor for an image used by this action
	 */
	private ImageDescriptor getCachedImage(ETSharedImageEnum image)
	{
		return ETIconManager.getPluginImageDescriptor(ETTalonUIPlugin.getSharedImageInfo(image).getImageFile());
	}
}
