/*
 * Checks the SQL in an editor's whole document for problems of the configured types in an Eclipse
 * background job, and refreshes the editor's annotations with the results. Each run returns at
 * once on an empty document. Otherwise it creates the fragment manager only if none is set yet,
 * rebuilds the detectors, and sizes the progress monitor from their summed work. Then, for each
 * detector in turn, it clears that type's annotations, hands the detector a copy of the document,
 * and adds the problems it reports. Cancellation is checked before and after each detector.
 */
package com.lanronia.ui.internal.text.sql;

import com.lanronia.sqleditor.core.framework.SQLProblemDetector;
import com.lanronia.sqleditor.core.framework.SQLProblemDetectorFactory;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.support.SQLEditorManager;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.sqleditor.internal.annotations.SQLAnnotationModelUpdater;
import com.lanronia.ui.sqleditor.internal.annotations.SQLAnnotationSupport;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Job that runs a list of SQLProblemDetector objects over the whole editor
 * document and hands the detected problems to SQLAnnotationModelUpdater for
 * updating the problem markers.
 */
public class SQLProblemDetectionJob extends Job {

	private ITextEditor fTextEditor;
	/**
	 * Array order sets the order in which detectors run; the constructor defaults to semantic,
	 * then transformation/optimization.
	 */
	private SQLProblem.EnumSQLProblemType[] fSQLProblemTypes;
	private List<SQLProblemDetector> fProblemDetectors;
	/**
	 * Protected, so a subclass can set it before a run and skip the default creation in
	 * initializeFragmentManager.
	 */
	protected IFragmentManager fFragmentManager;
	private SQLAnnotationModelUpdater updater;

	public SQLProblemDetectionJob(ITextEditor textEditor) {
		super(MessageFormat.format(Messages.SQLProblemDetectionJob_0,
				SQLEditorManager.getEditorInputID(textEditor.getEditorInput())));

		fTextEditor = textEditor;
		
		fSQLProblemTypes = new SQLProblem.EnumSQLProblemType[] { SQLProblem.EnumSQLProblemType.SEMANTIC,
				SQLProblem.EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION };
		
		ISourceViewer sourceViewer = (ISourceViewer) fTextEditor.getAdapter(ISourceViewer.class);
		updater = new SQLAnnotationModelUpdater(fTextEditor, sourceViewer);
	}


	/**
	 * Takes effect on the next run, because initializeProblemDetectors reads this array afresh
	 * each time.
	 */
	public void setProblemTypes(SQLProblem.EnumSQLProblemType[] types) {
		fSQLProblemTypes = types;
	}

	/**
	 * Creates a problem detector for each configured problem type.
	 */
	private void initializeProblemDetectors() {
		// Rebuilt on every run, so detectors from earlier runs or earlier type settings are not
		// kept.
		fProblemDetectors = new ArrayList<SQLProblemDetector>();

		IETDBContentProvider contentProvider = getProvider();
		for (SQLProblem.EnumSQLProblemType problemType : fSQLProblemTypes) {
			String datasourceID = (contentProvider != null) ? contentProvider.getUniqueIdentifier() : null;
			
			// A skipped type adds no work to the monitor and keeps its existing annotations.
			if(problemType.isDatasourceDependent() && datasourceID == null) {
				// If the problem type requires a valid contentProvider, then don't do anything
				continue;
			}

			SQLProblemDetector detector = SQLProblemDetectorFactory.getInstance().createProblemDetector(problemType, datasourceID);

			// Every detector shares the one fragment manager, so initializeFragmentManager must
			// run before this method, as run does.
			detector.setFragmentManager(fFragmentManager);

			fProblemDetectors.add(detector);
		}
	}

	/**
	 * Run this job
	 * 
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {

		// With an empty document no detectors are built and existing annotations are left as they
		// are.
		if (getDocument().getLength() == 0) {
			return Status.OK_STATUS;
		}

		initializeFragmentManager();

		initializeProblemDetectors();

		// Total is the sum from getTotalWork; for example, detectors reporting 10 and 5 give 15.
		monitor.beginTask("", getTotalWork());

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		IStatus status;
		for (SQLProblemDetector problemDetector :fProblemDetectors) {
			monitor.subTask(MessageFormat.format(Messages.SQLDetectingProblem, problemDetector.getProblemType().getDisplayName()));
			status = detectProblems(problemDetector, monitor);
			// Identity check works because detectProblems returns the Status.CANCEL_STATUS
			// constant itself when cancelled.
			if (status == Status.CANCEL_STATUS) {
				return status;
			}
		}

		return Status.OK_STATUS;
	}

	private int getTotalWork() {
		int totalWork = 0;
		for( SQLProblemDetector problemDetector :fProblemDetectors) {
			totalWork = totalWork + problemDetector.getTotalWork();
		}

		return totalWork;
	}

	private IStatus detectProblems(SQLProblemDetector problemDetector, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		
		String[] semanticAnnotationTypes = SQLAnnotationSupport.getAnnotationTypes(problemDetector.getProblemType());
		// Clearing before detection drops stale markers of this type even when the detector finds
		// nothing; other types' annotations stay.
		updater.removeAnnotationsForTypes(semanticAnnotationTypes, getRegion());
		
		//Pass a copy of the editor document, carrying the partitioning of the parser version, to the problem detectors.
		IDocument oldDocument = (IDocument) fTextEditor.getAdapter(IDocument.class);
		IDocument document = null;
		if( oldDocument != null ) {
			try {
				// The detector works on a snapshot of the text rather than the live editor
				// document.
				document = new org.eclipse.jface.text.
			    		Document(oldDocument.get(0, oldDocument.getLength()));
			    // The partitioning name is the parser version's string form, and the same
			    // partitioner instance is registered on the copy.
			    copyPartitioning(oldDocument, document, ETParserVersionSupport.getParserVersion(getProvider()).toString());
			} catch (BadLocationException e) {
				// If copying fails, the live editor document is used instead; if the editor has no
				// document, null is passed on.
				document = oldDocument;
				e.printStackTrace();
			}
		}
		
		problemDetector.setCatalogProvider(new SQLEditorCatalogContextProvider(fTextEditor, document));

		List<SQLProblem> list = problemDetector.detectProblems(monitor);

		// Problems are added even if the monitor was cancelled during detection; cancellation is
		// reported only afterwards.
		updater.addSQLAnnotations(list);

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}
	
	private void copyPartitioning(IDocument oldDoc, IDocument newDoc, String partitioning) {
	    // Both documents are cast to IDocumentExtension3; if no partitioner exists under that
	    // name, the copy is left without one.
	    IDocumentPartitioner partitioner = ((IDocumentExtension3) oldDoc).getDocumentPartitioner(partitioning);
	    if( partitioner != null ) {
	    	((IDocumentExtension3) newDoc).setDocumentPartitioner(partitioning, partitioner);
	    }
	}

	/**
	 * Creates a new default fragment manager if none available at this time.
	 */
	protected void initializeFragmentManager() {
		if (fFragmentManager == null) {
			EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersion(getProvider());
			fFragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(parserVersion, getDocument(), getRegion());
		}
	}

	/**
	 * Return the region of this job, entire document.
	 */
	protected IRegion getRegion() {
		// Length is read when called, so a 120-character document gives offset 0, length 120.
		return new Region(0, getDocument().getLength());
	}

	/**
	 * Fetch the document from editor.
	 */
	protected IDocument getDocument() {
		return (IDocument) fTextEditor.getAdapter(IDocument.class);
	}

	/**
	 * fetch the ETDBContentProvider from the editor
	 */
	protected IETDBContentProvider getProvider() {
		return (IETDBContentProvider) fTextEditor.getAdapter(IETDBContentProvider.class);
	}
}
