package com.lanronia.ui.internal.text.sql;

import com.lanronia.sqleditor.core.framework.ISQLCatalogContextProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.utils.SQLParserVersionUtil;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

/**
 * Context Provider allowing consumers of the SQLEditorConfigElement to get
 * catalog information from the context of the offset (either a 'use' statement
 * or the SQL Editor Config Element)
 * 
 * 
 */
public class SQLEditorCatalogContextProvider implements
		ISQLCatalogContextProvider {

	private IEditorPart fSQLEditor;
	private IDocument fDocWorkingCopy;

	/**
	 * Constructor
	 * 
	 * @param sqlEditor
	 */
	public SQLEditorCatalogContextProvider(IEditorPart sqlEditor) {
		fSQLEditor = sqlEditor;
	}

	/**
	 * A non-null working copy is parsed instead of the editor's own document.
	 */
	public SQLEditorCatalogContextProvider(IEditorPart sqlEditor, IDocument docWorkingCopy) {
		fSQLEditor = sqlEditor;
		fDocWorkingCopy = docWorkingCopy;
	}
	
	/**
	 * Implementation returns the last use statement corresponding to the
	 * offset, then the catalog in the SQL Editor Configuration Element, then
	 * the catalog of the datasource of the current IETDBContentProvider object
	 * 
	 * @see com.lanronia.sqleditor.core.framework.ISQLCatalogContextProvider#getCatalogForOffset(int)
	 */
	@Override
	public String getCatalogForOffset(int offset) {
		// Stays null when there is no content provider and no later source supplies a catalog.
		String context = null;
		IETDBContentProvider contentProvider = (IETDBContentProvider) fSQLEditor
				.getAdapter(IETDBContentProvider.class);
		if (contentProvider != null) {
			switch (contentProvider.getDatasource().getServerType()
					.getValue()) {
			case 16:
			case 19:
			case 20:
				//these server types get no default catalog from the datasource
				break;
			default:
				context = contentProvider.getDatasource().getGoodCatalog();				
			}
		}
		EnumParserVersion parserVersion = (EnumParserVersion) fSQLEditor
				.getAdapter(EnumParserVersion.class);
		// When the parser version has no catalogs, neither 'use' statements nor the config element
		// are consulted, so only the datasource catalog (or null) comes back.
		if (SQLParserVersionUtil.hasCatalogs(parserVersion)) {
			//if we are using an external doc, use it
			IDocument document = fDocWorkingCopy == null ? (IDocument) fSQLEditor.getAdapter(IDocument.class) : fDocWorkingCopy;			
			if (document != null) {
				String path = SQLEditorEnvironment.getCatalogForOffset(offset, parserVersion, document);
				// A 'use' catalog overrides the datasource catalog; an empty result leaves the
				// earlier value in place rather than clearing it.
				if(StringUtils.isNotEmpty(path)) {
					context = path;
				}
				else {
					// The config element is consulted only when no 'use' catalog was found, and an
					// empty catalog there is ignored.
					SQLEditorConfigElement elem = (SQLEditorConfigElement) fSQLEditor.getAdapter(SQLEditorConfigElement.class);
					if(elem != null && StringUtils.isNotEmpty(elem.getCatalog())) {
						context = elem.getCatalog();
					}					
				}
				
			}
			else {
				SQLEditorConfigElement elem = (SQLEditorConfigElement) fSQLEditor.getAdapter(SQLEditorConfigElement.class);
				if(elem != null && StringUtils.isNotEmpty(elem.getCatalog())) {
					context = elem.getCatalog();
				}
			}
		}
		return context;
	}

}
