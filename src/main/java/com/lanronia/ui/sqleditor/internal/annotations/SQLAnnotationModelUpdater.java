/*
 * Keeps an editor's annotation model in step with SQL problems, and its projection model in step
 * with foldable SQL fragments. updateSQLAnnotations works on one partition: it first removes the
 * annotations of one problem kind inside the partition. It then adds one annotation per problem
 * from SQLAnnotationFactory, shifting each problem offset by the partition start.
 * addSQLAnnotations adds annotations over the whole document without removing any. Folding is
 * rebuilt per partition the same way, by walking every statement's fragment tree for multi-line
 * fragments. Each model is changed under its own lock, and problem annotations go in batches of at
 * most LIMIT.
 */
package com.lanronia.ui.sqleditor.internal.annotations;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.framework.util.SQLFragmentUtil;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.facilities.editor.FragmentWalker;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.parsingframework.ifaces.IParserObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public final class SQLAnnotationModelUpdater {
	private static Log log=ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLAnnotationModelUpdater.class);
	
	private ITextEditor fTextEditor;
	private ISourceViewer fSourceViewer;

    /**
     * Largest number of annotations passed to one replaceAnnotations call. With 1200 matches the
     * model gets three calls, of 500, 500 and 200, and the last one comes after the loop.
     */
    private static final int LIMIT = 500;
    
    public SQLAnnotationModelUpdater(ITextEditor textEditor, ISourceViewer sourceViewer) {
        fSourceViewer = sourceViewer;
        fTextEditor = textEditor;
    }

    /**
     * Looked up anew on every call from the provider registered for the editor's current input.
     * The cast requires that provider's model to be an AnnotationModel, because its lock object
     * and replaceAnnotations are used.
     */
    private AnnotationModel getAnnotationModel() {
        IEditorInput editorInput = fTextEditor.getEditorInput();
        IDocumentProvider docProvider = DocumentProviderRegistry.getDefault().getDocumentProvider(editorInput);
        return (AnnotationModel) docProvider.getAnnotationModel(editorInput);
    }

    /**
     * Does nothing when the editor has no annotation model; otherwise it removes the annotations
     * whose type is one of types and that lie in region.
     */
    public void removeAnnotationsForTypes(String[] types, IRegion region) {
        AnnotationModel model = getAnnotationModel();
        if (model == null) {
            return;
        }

        // Holding the model's lock keeps other threads from changing annotations between the scan
        // and the removal.
        synchronized (model.getLockObject()) {
            List<String> annotationTypes = Arrays.asList(types);
            List<Annotation> annotationsToRemove = new ArrayList<Annotation>();

            // one more character, for an annotation whose text was deleted (see belongsToRegion)
            Iterator<?> annotationIt = model.getAnnotationIterator(region.getOffset(), region.getLength() + 1, true, true);
            int counter = 0;
            while (annotationIt.hasNext()) {
                Annotation annotation = (Annotation) annotationIt.next();
                // The iterator also yields annotations that start before the region or end after
                // it, and belongsToRegion keeps those starting before the region end or having
                // zero length. With region (100, 50), annotations at (120, 40) and (150, 0) are
                // removed, while one at (150, 3) is kept.
                if (annotationTypes.contains(annotation.getType())
                        && belongsToRegion(model.getPosition(annotation), region.getOffset() + region.getLength())) {
                    annotationsToRemove.add(annotation);
                    if (++counter == LIMIT) {
                        model.replaceAnnotations(annotationsToRemove.toArray(new Annotation[annotationsToRemove.size()]),
                                null);
                        annotationsToRemove.clear();
                        counter = 0;
                    }
                }
            }

            if (annotationsToRemove.size() > 0) {
                model.replaceAnnotations(annotationsToRemove.toArray(new Annotation[annotationsToRemove.size()]), null);
            }
        }
    }

    /**
     * Valid only when isProjectionEnabled is true; otherwise the cast fails.
     */
    private ProjectionAnnotationModel getProjectionAnnotationModel() {
    	return ((ProjectionViewer)fSourceViewer).getProjectionAnnotationModel();
    }

    private boolean isProjectionEnabled() {
    	return fSourceViewer instanceof ProjectionViewer;
    }
    
    /**
     * The removal covers both the warning and the error type of the kind, so a problem that
     * changed severity loses its old marker. Problem offsets are taken as relative to partition.
     */
    public void updateSQLAnnotations(IRegion partition, List<SQLProblem> problemList, SQLProblem.EnumSQLProblemType problemType) {
        removeAnnotationsForTypes(SQLAnnotationSupport.getAnnotationTypes(problemType), partition);
        AnnotationModel model = getAnnotationModel();
        if (model == null) {
            return;
        }

        synchronized (model.getLockObject()) {
            SQLAnnotationFactory annotationFactory = new SQLAnnotationFactory();
            Map<Annotation, Position> annotationsToAdd = new HashMap<Annotation, Position>();
            int counter = 0;
            for (SQLProblem error : problemList) {
                Position position = createPosition(partition, error);
                // Problems whose shifted position does not overlap the partition are dropped. A
                // problem at offset 10, length 5, in partition (100, 50) becomes (110, 5) and is
                // kept.
                if (position.overlapsWith(partition.getOffset(), partition.getLength())) {
                    Annotation annotation = annotationFactory.createAnnotation(error);
                    annotationsToAdd.put(annotation, position);
                    if (++counter == LIMIT) {
                        model.replaceAnnotations(null, annotationsToAdd);
                        annotationsToAdd.clear();
                        counter = 0;
                    }
                }
            }

            if (annotationsToAdd.size() > 0) {
                model.replaceAnnotations(null, annotationsToAdd);
            }
        }
    }
    
    /**
     * Treats the whole document as one partition at offset 0 and removes nothing, so annotations
     * already in the model stay beside the new ones.
     */
    public void addSQLAnnotations(List<SQLProblem> problemList) {
        AnnotationModel model = getAnnotationModel();
        if (model == null) {
            return;
        }
        
        IDocument document = (IDocument)fTextEditor.getAdapter(IDocument.class);
        IRegion partition = new Region(0, document.getLength());

        synchronized (model.getLockObject()) {
            SQLAnnotationFactory annotationFactory = new SQLAnnotationFactory();
            Map<Annotation, Position> annotationsToAdd = new HashMap<Annotation, Position>();
            int counter = 0;
            for (SQLProblem error : problemList) {
                Position position = createPosition(partition, error);
                if (position.overlapsWith(partition.getOffset(), partition.getLength())) {
                    Annotation annotation = annotationFactory.createAnnotation(error);
                    annotationsToAdd.put(annotation, position);
                    if (++counter == LIMIT) {
                        model.replaceAnnotations(null, annotationsToAdd);
                        annotationsToAdd.clear();
                        counter = 0;
                    }
                }
            }

            if (annotationsToAdd.size() > 0) {
                model.replaceAnnotations(null, annotationsToAdd);
            }
        }
    }    

    private Position createPosition(IRegion partition, SQLProblem error) {
        // The problem offset is relative to the partition start.
                
        int streamPos = error.getOffset();
        int errLength = error.getLength();
        int errOffset = partition.getOffset() + streamPos;
        
        return new Position(errOffset, errLength);
    }
    
	/**
	 * Rebuilds the folding annotations of the given partition.
	 */
	public void updateProjectionAnnotations(IRegion partition, IFragmentManager fragMngr, IDocument document) {
		// Without a ProjectionViewer or a projection model there is no folding to update.
		if (!isProjectionEnabled())
			return;
		ProjectionAnnotationModel projectionAnnotationModel = getProjectionAnnotationModel();
		if (projectionAnnotationModel == null)
			return;

		synchronized (projectionAnnotationModel.getLockObject()) {
			Set<Position> positionsToAdd = new LinkedHashSet<Position>();
			// Every statement of the fragment manager is walked, not only those in the partition;
			// computeProjectionPositions keeps just the folds that overlap the partition.
			for (IStatementContainer statementContainer : fragMngr.getStatements()) {
				ISQLFragment stmtFrag = statementContainer.getStatement();
				positionsToAdd.addAll(computeProjectionPositions(document, partition, stmtFrag));
			}

			// keep the longest position for each start offset
			Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
			// For two folds at offset 40 with lengths 60 and 90, only (40, 90) survives, so at
			// most one fold starts at each offset.
			for (Position p : positionsToAdd) {
				if (!positionMap.containsKey(p.getOffset())
						|| positionMap.get(p.getOffset()) < p.getLength()) {
					positionMap.put(p.getOffset(), p.getLength());
				}
			}

			Position partitionPosition = new Position(partition.getOffset(), partition.getLength());
			// A (0, 0) partition drops every fold before the new ones are added.
			if (partitionPosition.getOffset() == 0 && partitionPosition.getLength() == 0) { // consider
																							// whole
																							// document
				projectionAnnotationModel.removeAllAnnotations();
			} else { // remove annotations of current partition
				Set<Annotation> annotationsToRemove = new LinkedHashSet<Annotation>();
				// those starting on the partition's first line or after: one starting before is a fold of a statement before it
				int lineOffset = partitionPosition.getOffset();
				int nextLineOffset = lineOffset;
				try {
					// Rounds the partition start down to its line start and finds the start of the
					// next line, or the document length on the last line. A partition at 120, on a
					// line starting at 110 whose next line starts at 140, gives 110 and 140.
					int line = document.getLineOfOffset(lineOffset);
					lineOffset = document.getLineOffset(line);
					nextLineOffset = line + 1 < document.getNumberOfLines() ? document.getLineOffset(line + 1) : document.getLength();
				} catch (BadLocationException x) {
					// On a bad offset the error is logged, and the scan goes on with the offsets
					// reached so far, starting from the partition offset.
					log.error(x.getLocalizedMessage(), x);
				}
				Map<Annotation, Position> foldsToMove = new HashMap<Annotation, Position>();
				// and, one character further, a fold whose text was deleted (see belongsToRegion)
				Iterator<?> it = projectionAnnotationModel.getAnnotationIterator(lineOffset, partitionPosition.getOffset() + partitionPosition.getLength() - lineOffset + 1, true, true);
				while (it.hasNext()) {
					Annotation annotation = (Annotation)it.next();
					Position position = projectionAnnotationModel.getPosition(annotation);
					if (position.getOffset() < lineOffset) // its statement ends on the partition's first line: the fold ends with that line, as the edit may have moved its end
						foldsToMove.put(annotation, new Position(position.getOffset(), nextLineOffset - position.getOffset()));
					else if (belongsToRegion(position, partitionPosition.getOffset() + partitionPosition.getLength()))
						annotationsToRemove.add(annotation);
				}
				// With line offsets 110 and 140, a fold at (50, 80) that started before the
				// partition becomes (50, 90), ending at the start of the line after the
				// partition's first line.
				for (Map.Entry<Annotation, Position> fold : foldsToMove.entrySet())
					projectionAnnotationModel.modifyAnnotationPosition(fold.getKey(), fold.getValue());
				if (annotationsToRemove.size() > 0) {
					projectionAnnotationModel.replaceAnnotations(annotationsToRemove.toArray(new Annotation[annotationsToRemove.size()]),
							null);
				}
			}
			Map<Annotation, Position> annotationsToAdd = new HashMap<Annotation, Position>();
			// Each kept start offset gets a new ProjectionAnnotation object, so a rebuilt fold
			// does not carry over the collapsed state of the fold it replaces.
			for (Integer start : positionMap.keySet()) {
				Position p = new Position(start, positionMap.get(start));
				annotationsToAdd.put(new ProjectionAnnotation(), p);
			}

			// add the new annotations
			if (annotationsToAdd.size() > 0) {
				projectionAnnotationModel.replaceAnnotations(null, annotationsToAdd);
			}
		}  
	}
	
	/**
	 * Adds a fold for fragment when it can be folded, spans several lines and overlaps region. It
	 * then recurses into every nested fragment the walker yields, so folds come from fragments at
	 * any depth.
	 */
	private static Set<Position> computeProjectionPositions(IDocument document, IRegion region, ISQLFragment fragment) {
		Set<Position> positionsToAdd = new HashSet<Position>();
		FragmentWalker fragmentWalker = FragmentModifier.walkFragment(fragment);
		IParserObject parserObject = fragmentWalker.getNextObject();
		// If the fragment can be folded, so do it
		if (SQLFragmentUtil.canFold(fragment)) { 
			Position projectionPosition = createProjectionPosition(document, region, fragment);
			if(projectionPosition != null &&
					projectionPosition.overlapsWith(region.getOffset(), region.getLength()))
				positionsToAdd.add(projectionPosition);			
		}
		
		while (parserObject != null) {
			if (parserObject.getObjectType() == IParserObject.EnumParserObject.FRAGMENT_WALKER) {
				ISQLFragment currentFragment = ((FragmentWalker)parserObject).getFragment();
				positionsToAdd.addAll(computeProjectionPositions(document, region, currentFragment));
			}
			parserObject = fragmentWalker.getNextObject();
		}
		return positionsToAdd;
	}
	
	private static Position createProjectionPosition(IDocument document, IRegion region, ISQLFragment fragment) {  
		try {
			// getSQLStart is relative to region, like problem offsets. Trailing whitespace is left
			// out so that trailing blank lines do not extend the fold.
			int offset = region.getOffset() + fragment.getSQLStart();
			int startLine = document.getLineOfOffset(offset);
			int endLine = document.getLineOfOffset(offset + SQLFragmentUtil.getLengthNoTrailingWS(fragment));
			if (startLine < endLine) {
				int startLineOffset = document.getLineOffset(startLine);
				int endOffset = 0;
				if (document.getNumberOfLines() > endLine + 1) 
					endOffset = document.getLineOffset(endLine + 1);// get start of line below
				else if (endLine > startLine)
					// get end of the last line in the document
					endOffset = document.getLineOffset(endLine) + document.getLineLength(endLine);
				return new Position(startLineOffset, endOffset - startLineOffset);
			} else {
				return null; 
			}
		} catch (BadLocationException x) {
			log.error(x.getLocalizedMessage(), x);
			return null;
		}
	}

	/**
	 * @return true if the annotation at the position, found up to one character after a region that ends at end,
	 *         belongs to the region: it starts inside, or its text was deleted, so it has no length left and may sit
	 *         at the end
	 */
	private static boolean belongsToRegion(Position position, int end) {
		// With end 150, the positions (120, 40) and (150, 0) belong to the region, while (150, 3)
		// does not.
		return position.getLength() == 0 || position.getOffset() < end;
	}
 }
