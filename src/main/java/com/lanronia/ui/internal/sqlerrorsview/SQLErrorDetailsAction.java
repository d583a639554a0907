package com.lanronia.ui.internal.sqlerrorsview;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.dialogs.StatusInfo;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;
import com.lanronia.ui.SQLEditorPlugin;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.part.IPage;

/**
 * This action handles the opening of a details dialog from the ETSQLErrorPage
 */
public class SQLErrorDetailsAction extends Action 
{
	private static final ETSharedImageEnum DEFAULT_DISABLEDIMAGEID = ETSharedImageEnum.PROPERTIES_DISABLED;
	private static final ETSharedImageEnum DEFAULT_IMAGEID = ETSharedImageEnum.PROPERTIES;
	private static final String DEFAULT_TOOPTIP = Messages.ETSQLErrorDetailsAction_2;
	private static final String DEFAULT_TEXT = Messages.ETSQLErrorDetailsAction_3;
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLErrorDetailsAction.class);
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String COLON = ": ";	 //$NON-NLS-1$

	private SQLErrorView mETSQLErrorView;
	
	/**
	 * The Default Constructor
	 */
	public SQLErrorDetailsAction() 
	{
		super();
		
		setText(DEFAULT_TEXT);
		setToolTipText(DEFAULT_TOOPTIP);
		setImageDescriptor(getCachedImage(DEFAULT_IMAGEID));
		setDisabledImageDescriptor(getCachedImage(DEFAULT_DISABLEDIMAGEID));
	}
	
	/**
	 * Creates the action with the given style
	 * @param style
	 */
	public SQLErrorDetailsAction(int style) 
	{
		super(DEFAULT_TEXT, style);
		setToolTipText(DEFAULT_TOOPTIP);
		setImageDescriptor(getCachedImage(DEFAULT_IMAGEID));
		setDisabledImageDescriptor(getCachedImage(DEFAULT_DISABLEDIMAGEID));
	}
	
	/**
	 * This sets the ETSQLErrorView this action is associated with
	 * @param view The SQLErrorView with which this action should be associated
	 */
	public void setETSQLErrorView(SQLErrorView view) 
	{
		mETSQLErrorView = view;
	}
	
	/**
	 * Opens a dialog with the details of the SQL error selected in the view
	 * @see java.lang.Runnable#run()
	 */
	public void run() 
	{
		if(mETSQLErrorView != null) 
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
				// Only one error's details are shown at a time
				log.debug("Cannot display more than one error at a time as there is only one focus/caret"); //$NON-NLS-1$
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
						"ETSQLErrorDetailsAction.run()" +  //$NON-NLS-1$
						" due to unrecognized selection type"); //$NON-NLS-1$
			}

			StringBuilder strDetails = new StringBuilder();
			strDetails.append(SQLErrorPage.COL_BATCH_LABEL  + COLON + sqlEngineException.getBatchNumber() + NEWLINE);
			strDetails.append(SQLErrorPage.COL_LINE_LABEL  + COLON +  (sqlEngineException.getBatchLineNumber() + 1) + NEWLINE);
			strDetails.append(SQLErrorPage.COL_POSITION_LABEL +  COLON + sqlEngineException.getBatchLinePosition() + NEWLINE);
			strDetails.append(SQLErrorPage.COL_ERRORCODE_LABEL +  COLON + sqlEngineException.getErrorCode() + NEWLINE); 
			strDetails.append(SQLErrorPage.COL_SQLSTATE_LABEL +  COLON + sqlEngineException.getSQLState() + NEWLINE);
			strDetails.append(SQLErrorPage.COL_DETAILS_LABEL +  COLON + sqlEngineException.getLocalizedMessage());

			IStatus status = new StatusInfo(IStatus.ERROR, strDetails.toString());
			ErrorDialog.openError(
					ETWorkbenchUtil.getActiveWorkbenchShell(),
					DEFAULT_TEXT, 
					sqlEngineException.getLocalizedMessage(),
					status);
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
