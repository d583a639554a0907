/*
 * Quick fix for a comparison with null, applied through the NULL_COMPARISON transformation, whose
 * label offers either IS NULL or IS NOT NULL. One of the determineComparisonOperator overloads
 * must run before the label is shown. It locates the flagged condition, from a workspace marker's
 * character range or from an annotation's position in a SQL editor, and determineUsedOperator
 * records the operator in assignOperator. Editor lookups parse only the document partition holding
 * the offset and make the offset partition-relative. Marker lookups parse the file on disk and use
 * the offset unchanged. Both routes end in the inherited statement and problem-fragment lookups.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;
import com.lanronia.ui.sqleditor.SQLEditor;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.AbstractExpressionOptimizationResolution;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.File;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

public class NullComparisonResolution extends AbstractExpressionOptimizationResolution {
	private static final Log LOG = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), NullComparisonResolution.class); 

	/**
	 * Written by determineUsedOperator and read by getLabel. While false the label offers IS NOT
	 * NULL, and a failed lookup leaves the previous value in place.
	 */
	private boolean assignOperator; 

    public NullComparisonResolution(int offset) {
        super(offset);
        assignOperator = false;
    }

	
	public String getLabel() {		
		String arg = "IS NULL";		
		// true selects IS NULL, and false switches the placeholder argument to IS NOT NULL.
		if (!assignOperator) {
			arg = "IS NOT NULL";		}
		return MessageFormat.format(Messages.NullComparisonOptimization_label, arg);
	}
	
	/**
	 * Marker variant. CHAR_START and CHAR_END each default to -1, and length is end minus start,
	 * so 30 and 42 give 12. Any exception is logged at debug level and leaves assignOperator
	 * unchanged.
	 */
	public void determineComparisonOperator(IMarker marker) {

		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null) {
				return;
			}
		
			int charStart = marker.getAttribute(IMarker.CHAR_START, -1);
			int charEnd = marker.getAttribute(IMarker.CHAR_END, -1);
	
			ISQLFragment fragment = searchNullComparisonFragment(
					marker.getResource(), charStart, charEnd - charStart);
	
			determineUsedOperator(fragment);

		} catch (Exception e) {
			LOG.debug(e.getMessage(), e);
		}
	}

	/**
	 * Annotation variant for the active workbench editor. It does nothing unless that editor is a
	 * MultiPageSQLEditor and the annotation still has a position in its model.
	 */
	public void determineComparisonOperator(Annotation annotation) {
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		
		IEditorPart editorPart = window.getActivePage().getActiveEditor();
		if (!(editorPart instanceof MultiPageSQLEditor)) {
			return;
		}
		
		SQLEditor sqlEditor = ((MultiPageSQLEditor)editorPart).getSQLEditor();
		if (sqlEditor != null) {
			IAnnotationModel annotationModel = sqlEditor.getDocumentProvider().getAnnotationModel(sqlEditor.getEditorInput());
			
			Position pos = annotationModel.getPosition(annotation);
			if (pos == null) {
				return;
			}
	
			ISQLFragment fragment = searchNullComparisonFragment(editorPart, pos.offset, pos.getLength());
			determineUsedOperator(fragment);
		}
	}

	/**
	 * Variant for a given editor. The editor is cast to SQLEditor, so callers must pass one, and a
	 * null editor is ignored.
	 */
	public void determineComparisonOperator(Annotation annotation,
			ITextEditor editor) {
		if (editor != null) {
			IAnnotationModel annotationModel = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			
			Position pos = annotationModel.getPosition(annotation);
			if (pos == null) {
				return;
			}
	
			ISQLFragment fragment = searchNullComparisonFragment(((SQLEditor)editor).getMultiPageSQLEditor(), pos.offset, pos.getLength());
			determineUsedOperator(fragment);
		}		
	}
	
	/**
	 * Returns null when the part is not a MultiPageSQLEditor, has no content provider, or the
	 * partition cannot be read.
	 */
	private ISQLFragment searchNullComparisonFragment(IEditorPart editorPart, int sqlStart, int length) {
		
		if (!(editorPart instanceof MultiPageSQLEditor)) {
			return null;
		}

		SQLEditor fEditor = ((MultiPageSQLEditor)editorPart).getSQLEditor();
		IETDBContentProvider contentProvider = (IETDBContentProvider)fEditor.getAdapter(IETDBContentProvider.class);
		if (contentProvider == null) {
			return null;
		}

		EnumParserVersion parserVersion = (EnumParserVersion)fEditor.getAdapter(EnumParserVersion.class);
		IDocument doc = (IDocument)fEditor.getAdapter(IDocument.class);
		IFragmentManager manager;
		int offset = 0;
		
		try {
			// The parser version's string form serves as the partitioning name. The partition
			// offset is kept so the marked offset can be made relative: with sqlStart 120 in a
			// partition starting at 100, the fragment is searched at 20.
			IRegion region = TextUtilities.getPartition(doc, parserVersion.toString(), sqlStart, false);                        
			offset = region.getOffset();
			manager = SQLFragmentManagerProvider.getInstance().getFragmentManager(parserVersion, doc, region);  
        } catch (BadLocationException e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
		
		// The manager parsed only this partition, so its last statement is taken as the one
		// holding the marked range.
		IStatementContainer stmtContainer = manager.getLastStatement();
		if (stmtContainer == null) {
			return null;
		}			

		return getComparisonFragment(stmtContainer, sqlStart - offset, length);

	}	
	
	/**
	 * Resource variant that works from the saved file rather than an open document. Non-file
	 * resources and files without a content provider yield null.
	 */
	private ISQLFragment searchNullComparisonFragment(IResource resource, int sqlOffset, int length) {
		
		if (!(resource instanceof IFile)) {
			return null;
		}

		IFile file = (IFile)resource;
		
		IETDBContentProvider contentProvider = SQLFileUtil.getContentProvider(file);
		if (contentProvider == null) {
			return null;
		}

		EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersion(contentProvider);
		IPath workspace = ETTalonCore.getWorkspace().getRoot().getLocation();
		// The absolute file path is the workspace root's location joined with the file's
		// workspace-relative path.
		File realFile = workspace.append(file.getFullPath()).toFile();	
		IFragmentManager manager = SQLFragmentManagerProvider.getInstance().getFragmentManager(parserVersion, realFile);
		// Here the whole file is parsed, so the marker offset serves directly as the stream
		// position and is also passed on unshifted.
		IStatementContainer stmtContainer = manager.getStatementAtStreamPos(sqlOffset);
		if (stmtContainer == null) {
			return null;
		}			

		return getComparisonFragment(stmtContainer, sqlOffset, length);
		
	}
	
	/**
	 * Narrows the container's statement to the one at the given start position, then lets the
	 * inherited problem-fragment lookup find the condition using the same offset and length.
	 */
	private ISQLFragment getComparisonFragment(IStatementContainer stmtContainer, 
			int offsetInStatement, int length) {

		ISQLFragment statement = stmtContainer.getStatement();		
		ISQLFragment stmtAtStartPos = getStatementAtStartPosition(statement, offsetInStatement);
		return getProblemFragment(stmtAtStartPos, offsetInStatement, length);
			
	}	
    
    /**
     * Only a CONDITIONBODY changes the flag. An operator of type 51 sets it true and any other
     * operator type sets it false, while null or other fragment types leave it as it was.
     */
    private void determineUsedOperator(ISQLFragment fragment) {

		if (fragment == null) {
			return;
		}

		if (fragment.getType() == EnumFragmentType.CONDITIONBODY) {
			if (((IConditionBody) fragment).getOperator()
					.getType() == 51) {
				assignOperator = true;
			} else {
				assignOperator = false;
			}
		} 
		
    }
	
	@Override
    protected ITransformation getTransformer(SQLTransformationsEngine tf) {
        return tf.getTransformer(EnumTransformationType.NULL_COMPARISON);
    }

}
