/*
 * Copies the selected SQL errors to the system clipboard as plain text, one block of labelled
 * fields per error. The action is built with either a view or a page as its provider. At run time,
 * getSelectionProvider and getClipboard both resolve that provider to the current SQLErrorPage, so
 * the view's active page decides what is copied and where it goes. run reads the selection,
 * formats each element and writes the joined text in a single clipboard call.
 */
package com.lanronia.ui.internal.sqlerrorsview;

import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.part.IPage;

public class SQLErrorCopyAction extends Action 
{
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String COLON = ": ";	 //$NON-NLS-1$
	private static final String DEFAULT_TEXT = Messages.ETSQLErrorCopyAction_0;
	private static final String DEFAULT_TOOLTIP = Messages.ETSQLErrorCopyAction_1;
	
	private static final ETSharedImageEnum DEFAULT_IMAGEID = ETSharedImageEnum.COPY;
	private static final ETSharedImageEnum DEFAULT_DISABLEDIMAGEID = ETSharedImageEnum.COPY_DISABLED;

	/**
	 * Either an SQLErrorView or an SQLErrorPage; with any other provider, both lookups below yield
	 * null and run copies nothing.
	 */
	private ISelectionProvider selectionProvider;

	public SQLErrorCopyAction(ISelectionProvider provider) 
	{
		super();
		
		setText(DEFAULT_TEXT);
		setToolTipText(DEFAULT_TOOLTIP);
		setImageDescriptor(getCachedImage(DEFAULT_IMAGEID));
		setDisabledImageDescriptor(getCachedImage(DEFAULT_DISABLEDIMAGEID));
		
		selectionProvider = provider;
	}
	
	/**
	 * Same as the first constructor, but passes the text together with the style to the
	 * superclass.
	 */
	public SQLErrorCopyAction(ISelectionProvider provider, int style)
	{
		super(DEFAULT_TEXT, style);
		setToolTipText(DEFAULT_TOOLTIP);
		setImageDescriptor(getCachedImage(DEFAULT_IMAGEID));
		setDisabledImageDescriptor(getCachedImage(DEFAULT_DISABLEDIMAGEID));
		
		selectionProvider = provider;
	}
	
	public void run() 
	{
		// Create a copy of all selected ET_SQLEngineException errors.  There can be more than one
		// selected due to MultiSelect enabled table; therefore need to iterate

		ISelectionProvider provider = getSelectionProvider();
		
		// Each early return leaves the clipboard untouched: there is no resolvable page, no
		// selection, an empty selection, or one that is not structured.
		if(provider == null)
		{
			return;
		}
		
		ISelection selection = provider.getSelection();
		
		if(selection == null)
		{
			return;
		}
		
		if(selection.isEmpty())
		{
			return;
		}
		
		if(!(selection instanceof IStructuredSelection))
		{
			return;
		}

		IStructuredSelection structuredSelection = (IStructuredSelection)selection;

		StringBuffer copyBuf = new StringBuffer();
		Iterator iter = structuredSelection.iterator();
		
		while(iter.hasNext()) 
		{
			Object obj = iter.next();
			SQLEngineException sqlEngineException = null;
			
			// Selection elements may be SourcedSQLEngineException wrappers or bare
			// SQLEngineException objects; both are reduced to the latter.
			if(obj instanceof SourcedSQLEngineException)
			{
				sqlEngineException = ((SourcedSQLEngineException)obj).getSQLEngineException();
			}
			else if(obj instanceof SQLEngineException)
			{
				sqlEngineException = (SQLEngineException)obj;
			}
			else
			{
				// Any other element aborts the whole copy, so none of the text already formatted
				// reaches the clipboard.
				throw new RuntimeException("Unable to complete method ETSQLErrorCopyAction.run()" +  //$NON-NLS-1$
						" due to unrecognized selection type"); //$NON-NLS-1$
			}

			StringBuilder strDetails = new StringBuilder();
			strDetails.append(SQLErrorPage.COL_BATCH_LABEL  + COLON + sqlEngineException.getBatchNumber() + NEWLINE);
			// The stored line number is written plus one, so a value of 4 appears as 5.
			strDetails.append(SQLErrorPage.COL_LINE_LABEL  + COLON +  (sqlEngineException.getBatchLineNumber() + 1) + NEWLINE);
			strDetails.append(SQLErrorPage.COL_POSITION_LABEL +  COLON + sqlEngineException.getBatchLinePosition() + NEWLINE);
			strDetails.append(SQLErrorPage.COL_ERRORCODE_LABEL +  COLON + sqlEngineException.getErrorCode() + NEWLINE); 
			strDetails.append(SQLErrorPage.COL_SQLSTATE_LABEL + COLON + sqlEngineException.getSQLState() + NEWLINE);
			strDetails.append(SQLErrorPage.COL_DETAILS_LABEL + COLON + sqlEngineException.getLocalizedMessage());
			
			// Blocks are separated by a blank line; for example, two selected errors give two
			// six-line blocks, each followed by two line separators.
			copyBuf.append(strDetails).append(NEWLINE).append(NEWLINE);
		}

		// The clipboard comes from the resolved page, so a view whose current page is not an
		// SQLErrorPage copies nothing, even after formatting.
		Clipboard clipboard = getClipboard();
		
		if(clipboard == null)
		{
			return;
		}
		
		try 
		{
			clipboard.setContents(new Object[] {copyBuf.toString()}, new Transfer[] {TextTransfer.getInstance()});
		} 
		catch (SWTError e) 
		{
			// Copy to clipboard failed. This happens when another application is accessing the clipboard while
			// we copy. Ignore the error.
		}
	}

	/**
	 * @return The ISelectionProvider from which this action was launched
	 */
	private ISelectionProvider getSelectionProvider()
	{
		// For a view, the selection comes from whichever page it currently shows, and that page
		// must itself be a selection provider.
		if (selectionProvider instanceof SQLErrorView) 
		{
			SQLErrorView view = (SQLErrorView)selectionProvider;
			IPage page = view.getCurrentPage();
			if (page == null) 
			{
				return null;
			}
			if (page instanceof ISelectionProvider) 
			{
				return (ISelectionProvider)page;
			}
			return null;
		}
		// A page passed in directly is its own selection source.
		if (selectionProvider instanceof SQLErrorPage) 
		{
			return selectionProvider;
		}

		return null;
	}

	/**
	 * @return The clipboard object into which we're going to copy the data
	 */
	private Clipboard getClipboard() 
	{
		if (selectionProvider instanceof SQLErrorView) 
		{
			SQLErrorView view = (SQLErrorView)selectionProvider;
			IPage page = view.getCurrentPage();
			if (page == null) 
			{
				return null;
			}
			if (page instanceof SQLErrorPage) 
			{
				return ((SQLErrorPage)page).getClipboard();
			}
			return null;
		}
		
		if (selectionProvider instanceof SQLErrorPage) 
		{
			return ((SQLErrorPage)selectionProvider).getClipboard();
		}

		return null;
	}

	/**
	 * @param image  The ETSharedImageEnum image of which we want the image descriptor
	 * @return The ImageDescriptor for an image used by this action
	 */
	private ImageDescriptor getCachedImage(ETSharedImageEnum image)
	{
		// Looks up the image file registered for the shared image and turns it into a plugin image
		// descriptor.
		return ETIconManager.getPluginImageDescriptor(ETTalonUIPlugin.getSharedImageInfo(image).getImageFile());
	}
}
