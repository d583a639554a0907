package com.lanronia.ui.internal.sqlerrorsview;

import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.ibm.icu.text.MessageFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This provides the data to the ET SQL Error view
 */
public class SQLErrorLabelProvider extends LabelProvider implements ITableLabelProvider 
{
	public SQLErrorLabelProvider()
	{
		super();
	}
	/**
	 * No image is associated with anything in the table columns
	 */
	public Image getColumnImage(Object element, int columnIndex) 
	{
		return null;
	}

	/**
	 * The table will retrieve the label provider text here
	 */
	public String getColumnText(Object element, int columnIndex) 
	{
		if(element instanceof SourcedSQLEngineException)
		{
			SourcedSQLEngineException sourcedException = (SourcedSQLEngineException)element;
			SQLEngineException sqlException = sourcedException.getSQLEngineException();

			switch(columnIndex) 
			{
				case 0: return Integer.toString(sqlException.getErrorCode());
	
				case 1: return sqlException.getSQLState();
	
				case 2: return (sqlException.getMessage() != null) ? sqlException.getMessage().trim() : ""; //$NON-NLS-1$

				case 3: 
				{
					if(sourcedException.getSource() instanceof ISQLEditorExecution)
					{
						return ((ISQLEditorExecution)sourcedException.getSource()).getEditorName();
					}
					return Messages.ETSQLErrorLabelProvider_1;
				}
				case 4 :
				{
					if(sqlException.isWrongErrorLineStart())
					{
						// do not display wrong line number
						return Messages.ETSQLErrorLabelProvider_1;
					}
					return MessageFormat.format(Messages.ETSQLErrorLabelProvider_0, new Object[] {Long.toString(computeLocation(sqlException))});
				}				
				default: 
				{
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Disposes this label provider
	 */
	public void dispose() 
	{
		super.dispose();
	}

	/**
	 * Computes the one-based line number of the error within its batch
	 * @param sqlException
	 * @return location
	 */
	private long computeLocation(SQLEngineException sqlException)
	{
		long linenumber = sqlException.getBatchLineNumber() + 1L;
		return linenumber;
	}
}
