package com.lanronia.ui.internal.sqlassist.completion.templates;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.Collection;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/**
 * This class is derived from <code>TemplateCompletionProcessor</code>. It has been changed so that if the templates used to produce
 * the completion proposals are based on a particular vendor's SQL (and version), they will not produce template proposals for other
 * vendor's SQL (including the case of different versions of the same vendor's SQL). Each template is only associated with the vendor's
 * SQL specified by the template's context type id.
 * <p>
 * The context type is determined from the viewer: if it is a SQLProjectionViewer with a valid editor id, the server type and
 * version of that editor's datasource are used, and only the templates matching them will be shown.
 */
public class SQLTemplateCompletionProcessor extends TemplateCompletionProcessor {

	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		if (viewer instanceof SQLProjectionViewer) {
			SQLProjectionViewer editor = (SQLProjectionViewer) viewer;
			String editorId = editor.getEditorId();
			if (StringUtils.isNotBlank(editorId)) {
				IETContentProvider contentProvider = ETConfigurationManager.getEditorContentProvider(editorId);
				if (contentProvider != null) {
					// Any non-null content provider is cast to IETDBContentProvider here. Its
					// datasource's version is read without a null check on the datasource.
					ServerIdentifier nativeDatasource = ((IETDBContentProvider) contentProvider).getNativeDatasource();
					ServerVersion serverVersion = nativeDatasource.getServerVersion();
					// Without a known version no vendor id can be built, so the generic SQL
					// context type from the registry is used.
					if (serverVersion != null) {
						return new SQLContextType(buildContextTypeId(nativeDatasource));
					}
				}
			}
		}
		return SQLTemplateUtil.getDefault().getContextTypeRegistry().getContextType(SQLContextType.SQL_CONTEXT_TYPE);
	}

	private String buildContextTypeId(ServerIdentifier serverIdentifier) {
		EnumServerType serverType = serverIdentifier.getServerType();
		ServerVersion serverVersion = serverIdentifier.getServerVersion();
		// The id is SQL_CONTEXT_TYPE, then "<", the server type's class name, ";" and a version
		// label. Templates are shown only when SQLTemplate.matches accepts this id, so the labels
		// must match the ones used in template context type ids.
		StringBuilder contextTypeId = new StringBuilder(SQLContextType.SQL_CONTEXT_TYPE);
		contextTypeId.append("<"); //$NON-NLS-1$
		contextTypeId.append(serverType.getClassName());
		contextTypeId.append(";"); //$NON-NLS-1$
		// For SQL Server only the major version matters: below 9 maps to "2000", 9 to "2005", and
		// 10 or above to "2008". A server at 9.0 therefore yields "<type>;2005" after the prefix.
		if (serverType.equals(EnumServerType.SQLSERVER)) {
			if (serverVersion.getMajor() < 9) {
				contextTypeId.append("2000");
			} else if (serverVersion.getMajor() < 10) {
				contextTypeId.append("2005");
			} else {
				contextTypeId.append("2008");
			}
		} else if (serverType.equals(EnumServerType.ORACLE)) {
			contextTypeId.append(computeOracleVersion(serverVersion));
		} else if (serverType.equals(EnumServerType.FIREBIRD)) {
			// Every Firebird server gets the same label "2", whatever its version.
			contextTypeId.append("2");
		} else if (serverType.equals(EnumServerType.INTERBASE)) {
			if (serverVersion.getMajor() < 9) {
				contextTypeId.append("2007");
			} else {
				contextTypeId.append("2009");
			}
		} else {
			// Any other server type uses its bare major number, for example "5".
			contextTypeId.append(serverVersion.getMajor());
		}
		return contextTypeId.toString();
	}

	private String computeOracleVersion(ServerVersion serverVersion) {
		// Major 8 with minor 0 gives "8", and 8.1 or higher gives "8i". Versions 9 and 10 give
		// "9i" and "10g", and every major from 11 up, including 12, gives "11g".
		if (serverVersion.getMajor() < 9) {
			if (serverVersion.getMinor() < 1) {
				return String.valueOf(serverVersion.getMajor());
			} else {
				return "8i";
			}
		}
		if (serverVersion.getMajor() < 10) {
			return "9i";
		}
		if (serverVersion.getMajor() < 11) {
			return "10g";
		} else {
			return "11g";
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.templates.TemplateCompletionProcessor#getImage(org.eclipse.jface.text.templates.Template)
	 */
	@Override
	protected Image getImage(Template template) {
		// Every template gets the same shared icon.
		return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CODE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.templates.TemplateCompletionProcessor#getTemplates(java.lang.String)
	 */
	@Override
	protected Template[] getTemplates(String contextTypeId) {
		// The TreeSet returns templates sorted. Templates that compare as equal are added only
		// once.
		Collection<SQLTemplate> templates = new TreeSet<SQLTemplate>();
		for (int i = 0; i < SQLTemplateUtil.getDefault().getTemplateStore().getTemplates().length; i++) {
			Template template = SQLTemplateUtil.getDefault().getTemplateStore().getTemplates()[i];
			// Each stored template is copied into a SQLTemplate so that its matches logic can
			// filter by context type id.
			SQLTemplate sqlTemplate = new SQLTemplate(template.getName(), template.getDescription(), template
			        .getContextTypeId(), template.getPattern(), template.isAutoInsertable());
			if (sqlTemplate.matches(contextTypeId)) {
				templates.add(sqlTemplate);
			}
		}
		return templates.toArray(new SQLTemplate[templates.size()]);
	}

	/**
	 * Creates a template proposal with a template and its context.
	 * 
	 * @param template the template
	 * @param context the context in which the template was requested.
	 * @param region the region within the viewer that should be replaced by the completion
	 * @param relevance the relevance of the proposal
	 * @return a template proposal
	 */
	protected ICompletionProposal createProposal(Template template, TemplateContext context, IRegion region,
	        int relevance) {
		return new SQLTemplateProposal(template, context, region, getImage(template), relevance);
	}

	/**
	 * Returns a template context for the viewer with the given region.
	 * 
	 * @param viewer the viewer for which to create a context
	 * @param region the region into <code>viewer</code> for which to create a context
	 * @return a template context that can handle template insertion into the given context or <code>null</code>
	 *         if no context can be created
	 */
	protected TemplateContext createContext(ITextViewer viewer, IRegion region) {
		TemplateContextType contextType = getContextType(viewer, region);
		if (contextType != null) {
			IDocument document = viewer.getDocument();
			// An offset past the end of the document gives no context, so no template proposals
			// appear.
			if (region.getOffset() <= document.getLength()) {
				// ORACLE_12 applies only when the viewer is not a SQLProjectionViewer.
				EnumParserVersion parserVersion = EnumParserVersion.ORACLE_12;
				if (viewer instanceof SQLProjectionViewer) {
					String editorId = ((SQLProjectionViewer) viewer).getEditorId();
					parserVersion = ETParserVersionSupport.getParserVersion(ETConfigurationManager.getEditorContentProvider(editorId));
				}
				return new SQLDocumentTemplateContext(contextType, document, region.getOffset(), region.getLength(), parserVersion);
			}
		}
		return null;
	}

}
