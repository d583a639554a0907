package com.lanronia.ui.text.sql;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqleditor.core.framework.util.SQLFragmentUtil;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.notifier.ILinkEvent;
import com.lanronia.talon.notifier.NotificationItem;
import com.lanronia.talon.notifier.NotificationService;
import com.lanronia.talon.notifier.util.OwlUI;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.NonExistingFileEditorInput;
import com.lanronia.talon.ui.support.SQLEditorManager;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.text.sql.SQLDocumentSetupParticipant;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.utils.FragmentUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Environment settings for the SQL Editor.
 * 
 */
public final class SQLEditorEnvironment
{
	// Partition types
	/** Partition types for sql comments */
	public static final String SQL_COMMENT_PARTITIONING = "__sql_comment_partitioning"; //$NON-NLS-1$
	/** Partition types for sql statements */
	public static final String SQL_STATEMENT = "__sql_statement"; //$NON-NLS-1$
	/** Partition types for sql statement with risk of context change */
	public static final String SQL_CONTEXT_CHANGE_STATEMENT = "__sql_context_change_statement"; //$NON-NLS-1$
	/** Partition types for sql statement with error */
	public static final String SQL_ERROR_STATEMENT = "__sql_error_statement"; //$NON-NLS-1$
	/** Partition types for non-executable statements. */
	public static final String SQL_NON_EXECUTABLE_STATEMENT = "__sql_non_executable_statement"; //$NON-NLS-1$

	/**
	 * The content types.
	 */
	public final static String[] SQL_CONTENT_TYPES = new String[] {
		SQL_STATEMENT,
		SQL_CONTEXT_CHANGE_STATEMENT,
		SQL_ERROR_STATEMENT,
		SQL_NON_EXECUTABLE_STATEMENT
	};

	/**
	 * The default parser version for the SQL Editor.
	 */
	public static final EnumParserVersion DEFAULT_PARSER_VERSION = SQLFileUtil.DEFAULT_PARSER_VERSION;
	
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLEditorEnvironment.class);

	// Do not allow to make instance of this class
	private SQLEditorEnvironment() {
		super();
	}

	/**
	 * Setup the given document using a {@link SQLDocumentSetupParticipant}.
	 * 
	 * @param document the document to be setup
	 */
	public static synchronized void setupDocument(final IDocument document, final EnumParserVersion version, final IPreferenceStore preferenceStore) {
		ISafeRunnable runnable = new ISafeRunnable() {
			public void run() throws Exception {
				SQLDocumentSetupParticipant setupParticipant = new SQLDocumentSetupParticipant(preferenceStore);
				setupParticipant.setup(document, version);
			}

			public void handleException(Throwable exception) {
				log.error(exception.getMessage(), exception);
			}
		};
		SafeRunner.run(runnable);
	}
	
	/**
	 * Get the content type for a statement
	 *  
	 * @param statement the statement
	 * @return the content type of the given statement. Type <code>SQL_ERROR_STATEMENT</code> if the statement has errors.
	 * Type <code>SQL_CONTEXT_CHANGE_STATEMENT</code> if the statement could alter the session context. 
	 * Type <code>SQL_NON_EXECUTABLE_STATEMENT</code> if the statement could NOT be executed. 
	 * Else it returns the type <code>SQL_STATEMENT</code> denoting a normal statement.
	 */
	public static String getContentType(ISQLFragment statement) {
	if (FragmentUtils.isSQLErrorStatement(statement))
		return SQL_ERROR_STATEMENT;
	
	if (SQLFragmentUtil.isNonExecutableStatement(statement))
		return SQL_NON_EXECUTABLE_STATEMENT;
	
	if (SQLFragmentUtil.isContextChangeStatement(statement))
		return SQL_CONTEXT_CHANGE_STATEMENT;

	return SQL_STATEMENT;
	}
	
	/**
	 * Get the parser version for a given editor input
	 * 
	 * @param editorInput the editor input
	 * @return The the parser version for the given editor input. If the version could not be determined this returns the default parser 
	 */
	public static EnumParserVersion getParserVersion(final IEditorInput editorInput) {
		EnumParserVersion parserVersion = DEFAULT_PARSER_VERSION;
		
		// It may be an editor input that uses a SQL file from a Data Source. 
		// In this case, only its database type is relevant for the parser version
		
		String editorID = SQLEditorManager.getEditorInputID(editorInput);
		SQLEditorConfigElement configElement = ETConfigurationManager.getSQLEditorConfigModel().getConfigElement(editorID);
		if(configElement == null && editorInput instanceof FileEditorInput) {
			// It may be a SQL file from a project. In this case, we ask the project which database servers it uses.
			String projectNature = ETTalonCore.getProjectNature(((IFileEditorInput)editorInput).getFile().getProject());
			if(projectNature != null) {
				parserVersion = ETParserVersionSupport.getDefaultParser(EnumServerType.get(projectNature));
			}
		} else if(configElement != null) {
			IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(configElement.getDatasourceID());
			parserVersion = ETParserVersionSupport.getParserVersion(provider);
		}

		return parserVersion;
	}
	
	/**
	 * Getting the Catalog at the offset over the {@link EnumParserVersion version}  given on the provided {@link IDocument document}  
	 *  
	 * @param offset
	 * @param version
	 * @param document
	 * @return The 'active' Catalog at the provided offset, or <code>null</code> if not following any 'USE CATALOG' statement.
	 */
	public static String getCatalogForOffset(int offset, EnumParserVersion version, IDocument document) {

		String catalog = null;
		
		try {
			// Get Context-Changing Statement partitions
			ITypedRegion[] partitoning = TextUtilities.computePartitioning(document, version.toString(), 0, document.getLength(), false);
			TypedPosition[] positions = new TypedPosition[partitoning.length];
			for(int i = 0; i < partitoning.length; i++) {
				ITypedRegion region = partitoning[i];
				positions[i] = new TypedPosition(region.getOffset(), region.getLength(), region.getType());
			}

			// Compute the Catalog by this positions
			catalog = getCatalogForOffset(offset, positions, document);
			
		} catch (BadLocationException e) {
			log.error(e.getLocalizedMessage(), e);
		}

		return catalog;
	}

	/**
	 * Get the Catalog at the offset over the {@link IDocument document}  without considering the {@link EnumParserVersion version}.<br>
	 * This method reuses the given position.
	 *  
	 * @param offset
	 * @param positions represent the corresponding {@link IDocument document}. 
	 * 		The positions should be of type {@link TypedPosition TypedPosition} containing the regions.
	 * @param document
	 * @return The 'active' Catalog at the provided offset, or <code>null</code> if not following any 'USE CATALOG' statement.
	 */
	public static String getCatalogForOffset(int offset, Position[] positions, IDocument document) {

		String catalog = null;
		
		try {
			TypedPosition contextDefRegion = null;

			for(Position tpos : positions) {

				TypedPosition typedPosition = (TypedPosition)tpos;
				
				if(SQL_CONTEXT_CHANGE_STATEMENT.equals(typedPosition.getType())) {
					contextDefRegion = typedPosition;
				}
				if(tpos.getOffset() + tpos.getLength() > offset) {
					break;
				}
			}

			boolean foundUse = false;
			if(contextDefRegion != null) {
				// get text of the statement
				String regionText = document.get(contextDefRegion.getOffset(), contextDefRegion.getLength());

				
				// get the Catalog from the statement
				StringTokenizer st = new StringTokenizer(regionText," \t\n\r\f;"); //$NON-NLS-1$

				while (st.hasMoreTokens() && !foundUse) {
					String current = st.nextToken();
					foundUse = (null == current) ? foundUse : ("USE".equals(current.toUpperCase().trim())); //$NON-NLS-1$;
				}

				if (foundUse && st.hasMoreTokens()) {
					String catalogName = st.nextToken();
					catalog = (StringUtils.isEmpty(catalogName)) ? catalog : catalogName;
				}
			}
			
		} catch (BadLocationException e) {
			log.error(e.getLocalizedMessage(), e);
		}

		return catalog;
	}
	
	public static void displayParsingDisabledInfo(ISQLEditor editor, boolean isParsingEnabled) {
		String message = null;
        
		if(editor==null){
			if (!isParsingEnabled){
				 message = Messages.SQLEditorEnvironment_0;
			}
		}
		else {
			IEditorInput input = ((IEditorPart) editor).getEditorInput();

			if (input.exists()) {
				IFile file = (IFile)input.getAdapter(IFile.class);
				if (file != null) {
					String projectName = file.getProject().getName();
					String msg = isParsingEnabled ? Messages.SQLEditorEnvironment_3 : Messages.SQLEditorEnvironment_2;
					message = MessageFormat.format(msg, file.getName(), projectName);
				}
			} else if (input instanceof NonExistingFileEditorInput) {
				String msg = isParsingEnabled ? Messages.SQLEditorEnvironment_5 : Messages.SQLEditorEnvironment_6;
				message = MessageFormat.format(msg, input.getName());
			}
		}
		
		if(message != null) {
			Collection<ILinkEvent> events = new LinkedList<ILinkEvent>();
			events.add(new ILinkEvent() {
				public boolean alwaysTrigger() {
					return false;
				}
				public void fire() {
					Shell shell = ETWorkbenchUtil.getActiveWorkbenchShell();
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.lanronia.sqleditor.preferences", null, null);
					dialog.open();
				}
				public String getText() {
					return Messages.SQLParserDisabledHyperlinkText;
				}
			});
			String title = isParsingEnabled ? Messages.SQLEditorEnvironment_4 : Messages.SQLParserDisabledTitle;
			displayFileNotParsedMessage(title, message + " " + Messages.SQLEditorEnvironment_1, events);
		}
	}
	
	/*
	 * Display a message if the active file is not parsed.
	 */
	private static void displayFileNotParsedMessage(final String title, final String message, final Collection<ILinkEvent> events) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				List<NotificationItem> items = new ArrayList<NotificationItem>();
				items.add(new FileNotParsedNotificationItem(title, message, events));
				
				String productName = Platform.getProduct().getName();
				NotificationService.INSTANCE.setNotificationTitle(productName);
				NotificationService.INSTANCE.setTitleImage(OwlUI.getImage(new LocalResourceManager(JFaceResources.getResources()), OwlUI.EMBT));
				
				NotificationService.INSTANCE.showItems(items);
			}
		});
	}

	/**
	 * Simple notification item showing a message.
	 */
	private static class FileNotParsedNotificationItem extends NotificationItem {
		private String message;

		public FileNotParsedNotificationItem(String title, String message, Collection<ILinkEvent> events) {
			super(title, OwlUI.EMBT, events);
			this.message = message;
		}
		public int compareTo(NotificationItem o) {
			return 1;
		}
		public String getDescription() {
			return message;
		}
	}
}
