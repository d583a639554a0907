/*
 * Resolves SQL editor problems by rewriting the statement that holds each problem. A marker or
 * annotation gives an offset and length. The code finds the statement partition around that offset
 * and builds a fragment model and transformation engine for it. Subclasses choose the
 * transformation and the fragment to change, and the result is optionally reformatted and written
 * back over the whole statement in the document. For several markers, they are sorted by file and
 * offset and fixed in turn, later markers are shifted by each change, and each editor is saved
 * when its file is finished; findOtherMarkers needs setMarker to have been called first.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.common.datasource.logging.ETActivator;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.framework.ISQLCatalogContextProvider;
import com.lanronia.sqleditor.core.transformations.AffectedRegion;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.icons.FragmentIconUtil;
import com.lanronia.ui.internal.text.sql.SQLEditorCatalogContextProvider;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

/*
 * Resolves a transformation-based marker or annotation: it finds the editor,
 * applies the transformation to the affected statement, reformats the result
 * and writes it back to the document.
 */
public abstract class TransformationMarkerAnnotationResolution extends
		WorkbenchMarkerResolution implements IMarkerAnnotationResolution {

	private static final Log LOG = ETLogFactory.getLog(ETActivator.getDefault(),
			TransformationMarkerAnnotationResolution.class);

	/**
	 * Sentinel used both as the default when a marker lacks CHAR_START or CHAR_END and as the "no
	 * next problem" value passed to fixProblem and replace.
	 */
	private static final int NO_OFFSET = -1;

	public static final int ADD_TYPE = 1;
	public static final int REPLACE_TYPE = 2;
	/**
	 * Set through the constructor or setType and read through getType; no method in this class
	 * branches on it.
	 */
	protected int fType;

	private static int[] $SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType;

	/**
	 * Returns a table indexed by EnumFragmentType ordinal whose values are the case labels tested
	 * in getParentStatement.
	 */
	private static int[] $SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType() {
		return FragmentIconUtil.getFragmentTypeSwitchTable();
	}

	public TransformationMarkerAnnotationResolution(int type) {
		fType = type;
	}

	public int getType() {
		return fType;
	}

	public void setType(int type) {
		fType = type;
	}

	public String getDescription() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public void run(Annotation annotation) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window == null)
			return;
		IEditorPart editorPart = window.getActivePage().getActiveEditor();
		if (!(editorPart instanceof IMultiPageSQLEditor))
			return;
		IMultiPageSQLEditor multiPageEditor = (IMultiPageSQLEditor) editorPart;
		ITextEditor editor = (ITextEditor) multiPageEditor.getSQLEditor();
		if (editor != null) {
			IAnnotationModel model = editor.getDocumentProvider()
					.getAnnotationModel(editor.getEditorInput());
			// An annotation no longer held by the model has no position, so nothing is changed.
			Position position = model.getPosition(annotation);
			if (position == null)
				return;
			fixProblem(editorPart, position.offset, position.getLength(), NO_OFFSET);
			model.removeAnnotation(annotation);
		}
	}

	public void run(IMarker marker) {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window == null)
				return;
			// Opening the editor for the marker's resource brings it forward so fixProblem works
			// on that file's document.
			IEditorPart editorPart = IDE.openEditor(window.getActivePage(),
					marker);

			int offset = marker.getAttribute(IMarker.CHAR_START, NO_OFFSET);
			int end = marker.getAttribute(IMarker.CHAR_END, NO_OFFSET);
			
			// Length is derived from the two attributes, e.g. CHAR_START 10 and CHAR_END 25 give
			// offset 10 and length 15; no next offset is passed, so the statement is always
			// formatted.
			fixProblem(editorPart, offset, end - offset,NO_OFFSET);
			
		} catch (PartInitException e1) {
			LOG.debug(e1.getMessage(), e1);
		}
	}


	public void run(IMarker[] markers, IProgressMonitor monitor) {
		// A single marker goes through run(IMarker), which fixes the problem without saving the
		// editor; only the multi-marker path below saves.
		if (markers.length == 1) {
			run(markers[0]);
			return;
		}
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window == null) {
				return;
			}
			// Sorting groups markers by resource path so each file's editor is opened and saved
			// once, and orders markers within a file so inner problems are fixed before the ones
			// that enclose them.
			Arrays.sort(markers, new Comparator<IMarker>() {
				public int compare(IMarker o1, IMarker o2) {
					
					//sort by resource
					int resourceComparison = o1.getResource().getFullPath().toString().compareTo(o2.getResource().getFullPath().toString());
					if(resourceComparison != 0)
						return resourceComparison;
					
					//sort by offset ascending
					Integer offset1 = o1.getAttribute(IMarker.CHAR_START, NO_OFFSET);
					// length1 and length2 hold CHAR_END values, not lengths.
					int length1 = o1.getAttribute(IMarker.CHAR_END, NO_OFFSET);
					Integer offset2 = o2.getAttribute(IMarker.CHAR_START, NO_OFFSET);
					int length2 = o2.getAttribute(IMarker.CHAR_END, NO_OFFSET);
					
					// Example: A spans 5–50 and B spans 10–20; comparing A with B returns 10
					// compared to 5, a positive result, so A sorts after B.
					if( length1 > length2  && offset1 < offset2){
						//a marker enclosing the other one goes after it
						return offset2.compareTo(offset1);						
					}
					if( length2 > length1  && offset2 < offset1){
						//a marker enclosed by the other one goes before it
						return offset2.compareTo(offset1);
					}
					// Markers that do not nest in this way sort by ascending start offset.
					return offset1.compareTo(offset2);		
					
				}
			});
			// One unit of work per marker, reported after each is fixed and deleted.
			monitor.beginTask(
					Messages.TransformationMarkerAnnotationResolution_0, //
					markers.length);
			int offset, end, problemLength;
			// The first resource's editor is opened before the loop; later ones are opened only
			// when the resource changes.
			IResource currentResource = markers[0].getResource();
			IEditorPart editorPart = findEditor(window.getActivePage(),
					markers[0]);

			for (int i = 0; i < markers.length; i++) {
				IMarker marker = markers[i];

				IResource resource2 = marker.getResource();
				// Since markers of one file are contiguous after sorting, a resource change means
				// the previous file is finished and its editor can be saved.
				if (!currentResource.equals(resource2)) {
					currentResource = resource2;
					saveEditor(editorPart);
					editorPart = findEditor(window.getActivePage(), marker);
				}

				offset = marker.getAttribute(IMarker.CHAR_START, NO_OFFSET);
				end = marker.getAttribute(IMarker.CHAR_END, NO_OFFSET);
				problemLength = end - offset;
				
				int nextOffset = NO_OFFSET;
				if(i+1 < markers.length){
					// The next marker's start lets replace skip formatting when the rewritten
					// statement also contains that next problem.
					nextOffset = markers[i + 1].getAttribute(IMarker.CHAR_START, NO_OFFSET);
					
					int changeLength = fixProblem(editorPart, offset, problemLength, nextOffset);			
					// The document has grown or shrunk by changeLength, so every remaining marker
					// is moved to keep its offsets in step with the edited text.
					updateMarkers((IMarker[]) ArrayUtils.subarray(markers, i + 1, markers.length), changeLength, offset, end);
				}
				else{
					// The last marker has no successor, so its statement is always formatted.
					fixProblem(editorPart, offset, problemLength, NO_OFFSET);
				} 
				
				// The marker is deleted after its fix is attempted, whatever the outcome.
				marker.delete();
				monitor.worked(1);
				
				
			}
			
			// Saves the editor of the last resource processed.
			saveEditor(editorPart);
		} catch (CoreException e) {
			LOG.debug(e.getMessage(), e);
		}

		finally {
			monitor.done();
		}
	}
	
	/**
	 * A remaining marker that strictly encloses the fixed range only has its end moved; any other
	 * has both ends moved. Example with changeLength +8 and fixed range 10–20: a marker at 5–40
	 * becomes 5–48, and one at 30–35 becomes 38–43. A failure on one marker is logged and the rest
	 * are still updated.
	 */
	private void updateMarkers(IMarker[] markers, int changeLength, int markerStart, int markerEnd) {
		for (IMarker aMarker : markers) {
			try {
				int start = aMarker.getAttribute(IMarker.CHAR_START, NO_OFFSET);
				int end = aMarker.getAttribute(IMarker.CHAR_END, NO_OFFSET);
				
				if( markerStart > start && markerEnd < end){
					//advance the end
					aMarker.setAttribute(IMarker.CHAR_END, end + changeLength);					
				}
				else{
					//advance start and end
					aMarker.setAttribute(IMarker.CHAR_START, start + changeLength);
					aMarker.setAttribute(IMarker.CHAR_END, end + changeLength);
				}
				
			} catch (CoreException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

	private void saveEditor(IEditorPart editorPart) {
		// Expects a MultiPageSQLEditor; the document is saved with overwrite set to true.
		MultiPageSQLEditor multiPageEditor = (MultiPageSQLEditor) editorPart;
		IDocumentProvider provider = multiPageEditor.getSQLEditor().getDocumentProvider();
		IEditorInput editorInput = editorPart.getEditorInput();
		try {
			provider.aboutToChange(editorInput);
			provider.saveDocument(new NullProgressMonitor(), editorInput, provider.getDocument(editorInput), true);
		} catch (CoreException e) {
			//save failures are ignored
			return;
		} finally {
			// Running changed in finally keeps it paired with aboutToChange even when the save
			// throws.
			provider.changed(editorInput);
		}

	}

	/**
	 * Returns null when the marker's resource is not a file, when no editor descriptor is found,
	 * or when opening fails.
	 */
	private IEditorPart findEditor(IWorkbenchPage activePage, IMarker marker) {

		IResource resource = marker.getResource();
		if (!(resource instanceof IFile)) {
			return null;
		}
		
		IFile file = (IFile) resource;
		IEditorPart editor = null;
		try {
			IEditorDescriptor editorDesc = IDE.getEditorDescriptor(file, true);	
			if (editorDesc != null) {
				// IDE.openEditor activates an editor already open on the file or opens a new one.
				editor = IDE.openEditor(activePage, file, editorDesc.getId());
			} 
		} catch (CoreException e) {
			LOG.debug(e.getMessage(), e);
		}

		return editor;
	}

	/**
	 * Correct the problem within the offset and length on the editor
	 * 
	 * @param editorPart
	 *            the editor to get the problem
	 * @param offset
	 *            the problem offset
	 * @param length
	 *            the problem length
	 * @param nextOffset
	 *            the offset of the next problem, or -1 if there is none
	 * @return the change length(can be negative) of the document length
	 */
	protected int fixProblem(IEditorPart editorPart, int offset, int length, int nextOffset) {
		// Every early exit returns 0, meaning the document was not changed.
		int changeLenght = 0;
		if (editorPart instanceof IMultiPageSQLEditor) {
			IMultiPageSQLEditor multiPageEditor = (IMultiPageSQLEditor) editorPart;
			ISQLEditor editor = multiPageEditor.getSQLEditor();

			IETDBContentProvider contentProvider = (IETDBContentProvider) editor.getAdapter(IETDBContentProvider.class);			
			if (contentProvider == null) {
				return changeLenght;
			}
			
			EnumParserVersion parserType = (EnumParserVersion) editor.getAdapter(EnumParserVersion.class);
			IDocument sqlDoc = (IDocument) editor.getAdapter(IDocument.class);
			IRegion statementRegion;
			IFragmentManager sqlFragmentManager;
			try {

				// The partitioning is named by the parser version, and the partition containing
				// the offset is taken as the statement region that later offsets are relative to.
				statementRegion = TextUtilities.getPartition(sqlDoc,
						parserType.toString(), offset, false);

				sqlFragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(parserType, sqlDoc, statementRegion);
				
			} catch (BadLocationException e) {
				LOG.error(e.getMessage(), e);
				return changeLenght;
			}
			
			ISQLCatalogContextProvider contextProvider = new SQLEditorCatalogContextProvider(editorPart);			
			SQLTransformationsEngine engine = new SQLTransformationsEngine(	sqlFragmentManager, contentProvider, contextProvider);
			ITransformation transformer = getTransformer(engine);
			if (transformer == null) {
				return changeLenght;
			}

			// The fix uses the last statement of the fragment manager built for this region.
			IStatementContainer statementContainer = sqlFragmentManager.getLastStatement();

			if (statementContainer == null) {
				return changeLenght;
			}

			// Example: a region starting at 100 and a problem at 130 give relative offset 30.
			int relativeOffset = offset - statementRegion.getOffset();

			ISQLFragment mainStatement = statementContainer.getStatement();
			// Narrows the statement to the SELECT enclosing the problem token, when there is one.
			ISQLFragment statementFrament = getStatementAtStartPosition(mainStatement, relativeOffset);

			ISQLFragment problemFrag = getProblemFragment(statementFrament, relativeOffset, length);
			changeLenght = replace(problemFrag, transformer, statementRegion, sqlDoc, sqlFragmentManager.getParserType(),nextOffset);
			// The engine's cache is cleared after every replace attempt.
			engine.clearCache();
		}
		return changeLenght;
	}

	/**
	 * Walks up the parents until a fragment whose type maps to one of the four case labels below,
	 * or until a fragment with no parent; returns null only for a null argument.
	 */
	protected ISQLFragment getParentStatement(ISQLFragment problemFrag) {
		ISQLFragment parentSQLFrag =problemFrag;
		
		while( parentSQLFrag != null && parentSQLFrag.getParent() != null ){
			boolean isParent=false;
			//go up until a statement is found			
			switch ($SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType()[parentSQLFrag.getType().ordinal()]) {
			case 69:
			case 70:
			case 71:
			case 72:
				isParent=true;
				break;
			default:
				break;
			}
			
			if(isParent)
				break;
			parentSQLFrag = parentSQLFrag.getParent();
		}
		return parentSQLFrag;
	}

	/**
	 * Try to recover the select statement enclosing the token at the offset;
	 * falls back to the given statement
	 */
	protected ISQLFragment getStatementAtStartPosition(
			ISQLFragment statementFrament, int offset) {
		ISQLFragment expectedStatement = statementFrament;
		if (expectedStatement != null) {
			// The token's own fragment is tested first, then each ancestor; if no token is at the
			// offset or no ancestor is a SELECT, the given statement is returned.
			ITokenDescriptor tokenAtPos = expectedStatement.getTokenAtPos(offset);
			if (tokenAtPos != null) {
				ISQLFragment parentFragment = tokenAtPos.getParentFragment();
				//walk until find a select
				while(parentFragment != null){					
					if(parentFragment.getType() == EnumFragmentType.SELECTSTATEMENT)
						return parentFragment;
					parentFragment=parentFragment.getParent();
				}
			}
		}
		return expectedStatement;
	}

	/**
	 * Transforms the problem fragment and replaces the enclosing statement in
	 * the document with the result
	 * 
	 * @param nextOffsetInStream
	 *            the offset of the next problem, or -1 if there is none
	 * @return the change length of the document
	 */
	protected int replace(ISQLFragment problemFrag, ITransformation transformer,
			IRegion statementRegion, IDocument sqlDoc,
			EnumParserVersion parserType, int nextOffsetInStream) {
		// A null problem fragment shows the information dialog and leaves the document unchanged.
		int changeLength = 0;
		if (problemFrag == null) {
			displayNoTransformationInformation();
			return 0;
		}
		
		ISQLFragment root =getParentStatement(problemFrag);
		
		// Absolute start and end of the root statement in the document. Example: region offset
		// 100, root SQL start 5, root length 40 give 105 and 145.
		int so = statementRegion.getOffset() + root.getSQLStart();
		int eo = so + root.getSQLLength();
		
		boolean formatSQl = true;
		//if the fragment associated with the problem contains the offset of the next problem we don't format
		if(nextOffsetInStream != NO_OFFSET && root.containsStreamPosition(nextOffsetInStream)){
			formatSQl = false;
		}
		
		// Baseline for the change length: the whole root SQL text when formatting, otherwise the
		// problem fragment's length.
		int startSQLLength = formatSQl ? root.getSQL().length() : problemFrag.getLength();
		
		try {
			transformer.transform(problemFrag);

			AffectedRegion region = transformer.getAffectedRegion();
			String newText;
			if(formatSQl){
				SQLFormatter sqlFormatter = SQLFormatterFactory.create(parserType,
						getFormatterOptions());
				// the formatter gives the formatted region alone: it takes the region's place in the statement
				String sql = transformer.getTransformedSQL();
				// Only the affected region is formatted and spliced back between the untouched
				// prefix and suffix. Example: with region offset 10 and length 20, characters 0–10
				// and everything from 30 on are kept, and 10–30 are replaced by their formatted
				// form.
				newText = sql.substring(0, region.getOffset()) + sqlFormatter.format(sql,
						region.getOffset(), region.getLength()).getFormattedObject() + sql.substring(region.getOffset() + region.getLength());
				// Change length is the new statement length minus the old one, e.g. 60 characters
				// before and 66 after give +6.
				changeLength=  newText.length() - startSQLLength;
			}
			else{
				newText = transformer.getTransformedSQL();
				// Example: a 12-character problem fragment whose affected region is 18 characters
				// long gives a change of +6.
				changeLength=  region.getLength() - startSQLLength;
			}
			
			// In both paths the whole root statement span is replaced by the new text.
			sqlDoc.replace(so, eo - so, newText);
			
		} catch (NoTransformationPossibleException e) {
			// When the engine reports that no transformation is possible, the dialog is shown and
			// the document is not replaced.
			displayNoTransformationInformation();
		} catch (BadLocationException e) {
			LOG.debug(e.getMessage(), e);
		} catch (IOException e) {
			LOG.debug(e.getMessage(), e);
		}
		return changeLength;
	}

	protected SQLFormatOptions getFormatterOptions() {
		IPreferenceStore preferenceStore = SQLEditorPlugin.getDefault()
				.getPreferenceStore();
		// Starts from the default format options and overwrites each of their keys with the value
		// stored in the plugin preferences under the same key.
		SQLFormatOptions defaultSettings = SQLFormatOptions.getDefaultSettings();
		Map<String, String> map = defaultSettings.getMap();
		for (String id : map.keySet()) {
			map.put(id, preferenceStore.getString(id));
		}	
		defaultSettings.set(map);
		return defaultSettings;
	}

	/**
	 * Open a dialog telling that the problem could not be fixed
	 */
	protected void displayNoTransformationInformation() {

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Without an active window the dialog is skipped silently.
		if (window != null) {
			MessageDialog.openInformation(window.getShell(),
					Messages.ErrorFixingProblemTitle,
					Messages.ErrorFixingProblemMessage);
		}
	}

	public Image getImage() {
		return null;
	}

	/**
	 * Subclasses supply the transformation; a null result makes fixProblem return 0 without
	 * touching the document.
	 */
	protected abstract ITransformation getTransformer(SQLTransformationsEngine engine);

	/**
	 * Subclasses pick the fragment to transform inside the statement, using an offset relative to
	 * the statement region; a null result shows the information dialog.
	 */
	protected abstract ISQLFragment getProblemFragment(
			ISQLFragment statementFrament, int offset, int length);

	/**
	 * Returned when the current marker's type or transformation type cannot be read.
	 */
	private static final IMarker[] NO_MARKERS = new IMarker[] {};

	/**
	 * Set through setMarker and read by findOtherMarkers, which needs it to be set first.
	 */
	private IMarker fMarker;

	/*
	 * Finds the other markers on accessible files that have the same marker
	 * type and the same transformation type as the current marker.
	 */
	public IMarker[] findOtherMarkers(IMarker[] markers) {
				
		List<IMarker> result = new ArrayList<IMarker>();
		String type = null;
		Object transformationType = null;
		try {
			type = fMarker.getType();
			transformationType = fMarker
					.getAttribute("TRANSFORMATION_TYPE"); //$NON-NLS-1$
		} catch (CoreException e1) {
			LOG.debug(e1.getMessage(), e1);
			return NO_MARKERS;
		}

		// The current marker itself is skipped, a current marker without a transformation type
		// matches nothing, and a marker that cannot be read is logged and skipped.
		for (IMarker marker : markers) {
			try {
				if (!marker.equals(fMarker)) {
					String markerType = marker.getType();
					Object markerTransformationType = marker
							.getAttribute("TRANSFORMATION_TYPE"); //$NON-NLS-1$
					if (markerType != null
							&& markerType.equals(type)
							&& transformationType != null
							&& transformationType
									.equals(markerTransformationType)) {

						IResource res = marker.getResource();
						if (res instanceof IFile) {

							IFile otherFile = (IFile) res;
							if (otherFile.isAccessible()) {
								result.add(marker);
							}
						}
					}

				}
			} catch (CoreException e) {
				LOG.error(e.getMessage(), e);
			}

		}
		return result.toArray(new IMarker[result.size()]);
	}

	@Override
	public void setMarker(IMarker marker) {
		fMarker = marker;
	}

}
