/*
 * Reconciles SQL editor text: each reconcile widens the damage to an affected region, rebuilds a
 * fragment manager for it, refreshes the projection annotations and then notifies the editor
 * update listeners. Calls through the public reconcile methods also rebuild one problem detector
 * per problem type and schedule a system background job that runs them over a snapshot of the
 * document and updates the problem annotations. Each new job cancels the one before it.
 * setDocument must come before any reconcile, because reconcile throws without a document and
 * initialReconcile reads it directly.
 */
package com.lanronia.ui.internal.text.sql;

import com.lanronia.sqleditor.core.framework.SQLProblemDetector;
import com.lanronia.sqleditor.core.framework.SQLProblemDetectorFactory;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorUpdateListener;
import com.lanronia.talon.ui.support.SQLEditorManager;
import com.lanronia.ui.internal.execution.SQLEditorContributorsProvider;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.sqleditor.internal.annotations.SQLAnnotationModelUpdater;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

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
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class is responsible for updating projection annotations and notifying
 * the editor update listeners. SQL problems are detected in a background job
 * that is scheduled from here.
 * 
 */
public class SQLReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {

	/**
	 * Document
	 */
	private IDocument fDocument;

	/**
	 * The text editor
	 */
	private ITextEditor fTextEditor;

	/**
	 * Source viewer
	 */
	private ISourceViewer fSourceViewer;

	/**
	 * The document partitioning
	 */
	private String fPartitioning;
	
	/**  a collection for problem detectors */
	private List<SQLProblemDetector> fProblemDetectors;

	/** The job monitor */
	private IProgressMonitor progressMonitor; 
	
	/**
	 * Taken from the editor's adapter in the constructor; it widens each damage region and is
	 * given the document in setDocument, where it is used without a null check.
	 */
	private SQLEditorAffectedRegionProvider affectedRegionProvider;

	/** Scheduled job to determine SQL problems */
	private Job sqlProblemDetector;
	
	/**
	 * Replaced on every reconcile and shared with the detectors, the annotation updater and the
	 * update listeners.
	 */
	private IFragmentManager fragmentManager;
	
	/**
	 * Construct a module of strategies to handle automatic reconciling
	 * 
	 * @param textEditor
	 */
	public SQLReconcilingStrategy(ITextEditor textEditor, ISourceViewer sourceViewer, String documentPartitioning) {
		this.fTextEditor = textEditor;

		this.fSourceViewer = sourceViewer;

		this.fPartitioning = documentPartitioning;
		
		affectedRegionProvider = (SQLEditorAffectedRegionProvider) fTextEditor.getAdapter(SQLEditorAffectedRegionProvider.class);
	}

	/**
	 * Creates a problem detector for each problem type.
	 */
	private void initializeProblemDetectors() {
		// A fresh list each call, so detectors from the previous round are dropped rather than
		// reused.
		fProblemDetectors = new ArrayList<SQLProblemDetector>();

		IETDBContentProvider contentProvider = getDBContentProvider();
		
		for (SQLProblem.EnumSQLProblemType problemType: SQLProblem.EnumSQLProblemType.values()) {
			// The content provider is read once before the loop, so this id is the same in every
			// iteration, or null when the editor offers no provider.
			String datasourceID = (contentProvider != null) ? contentProvider.getUniqueIdentifier() : null;
			
			// Without a datasource, datasource-dependent types are skipped, so the list can hold
			// fewer detectors than there are problem types.
			if(problemType.isDatasourceDependent() && datasourceID == null) {
				continue;
			}

			SQLProblemDetector detector = SQLProblemDetectorFactory.getInstance().createProblemDetector(problemType, datasourceID);

			// Every detector gets the fragment manager that is current when it is created.
			detector.setFragmentManager(fragmentManager);

			fProblemDetectors.add(detector);
		}
	}
	
	/**
	 * Reconciles the region affected by the given damage and schedules
	 * problem detection.
	 */
	public void reconcile(IRegion partition) {
		DirtyRegion damage = null;
		
		if (partition instanceof DirtyRegion) {
			damage = (DirtyRegion) partition;
		} else {
			// Any other region is treated as an insert of empty text over the same offset and
			// length.
			damage = new DirtyRegion(partition.getOffset(), partition.getLength(), "__insert", "");           //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  				
		}		
		
		// The widened region replaces the argument, while the original damage is kept for the
		// listeners.
		partition = affectedRegionProvider.getAffectedRegion(damage, fPartitioning);
		
		// Regions arriving through this public path always schedule problem detection.
		reconcile(partition, true, damage);
	}

	/**
	 * Reconciles the dirty region; the sub region is not used.
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// The sub region is ignored and the whole dirty region is reconciled.
		reconcile(dirtyRegion);
	}

	/**
	 * Rebuilds the fragment manager for the partition, updates the projection
	 * annotations, optionally schedules problem detection and notifies the
	 * update listeners.
	 * 
	 * @param partition
	 * @param updateSQLProblemAnnotations
	 * @param damage
	 */
	private void reconcile(IRegion partition, boolean updateSQLProblemAnnotations, DirtyRegion damage) {
		if (fDocument == null) {
			throw new IllegalStateException("Cannot reconcile when no document is present."); //$NON-NLS-1$
		}
		
		//Check whether the Partition is present in document
		IDocumentExtension3 doc= (IDocumentExtension3)fDocument;

		// If the configured partitioning is not registered on the document, the method returns
		// early, leaving annotations and listeners untouched.
		String[] partitionings = doc.getPartitionings();
		boolean found = false;

		for (String partitioning : partitionings) {
			if (partitioning.equals(fPartitioning)) {
				found = true;
				break;
			} 
		}

		if (!found) {
			return;
		}

		EnumParserVersion version= (EnumParserVersion) fTextEditor.getAdapter(EnumParserVersion.class);
		
		// When the editor reports parsing disabled, the fragment manager comes from the factory
		// for the version alone, not from the document text.
		if( fTextEditor instanceof ISQLEditor && 
				!((ISQLEditor)fTextEditor).isParsingEnabled(true)) {
			fragmentManager = FragmentManagerFactory.createFragmentManagerWithStats(version);
		} else {
		    fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(version, fDocument, partition);
		}
	    // The text is copied into a new Document so the background job reads a snapshot that later
	    // edits do not change.
	    IDocument oldDocument = (IDocument) fTextEditor.getAdapter(IDocument.class);
		IDocument document = null;
		// If the editor offers no document adapter, document stays null and null is passed on to
		// the annotation updater and the job.
		if( oldDocument != null ) {
			try {
			    document = new org.eclipse.jface.text.
			    		Document(oldDocument.get(0, oldDocument.getLength()));
			    // The partitioner is looked up under the parser version's string as the
			    // partitioning name.
			    copyPartitioning(oldDocument, document, version.toString());
			} catch (BadLocationException e) {
				// If the copy fails, the live document is used instead of a snapshot.
				document = oldDocument;
				e.printStackTrace();
			}
		}
		// Projection annotations are updated synchronously, before any problem detection starts.
		SQLAnnotationModelUpdater annotationProvider =  new SQLAnnotationModelUpdater(fTextEditor, fSourceViewer);
		annotationProvider.updateProjectionAnnotations(partition, fragmentManager, document);

		if (updateSQLProblemAnnotations) {
			//detect problems in a background job
			initializeProblemDetectors();
			// Job.cancel only signals a running job, which stops at its next isCanceled check
			// between detectors.
			if (sqlProblemDetector != null) {
				sqlProblemDetector.cancel();
			}
			// Final local so the anonymous job can capture the snapshot.
			final IDocument tempDocument = document;
			
			sqlProblemDetector = new Job(MessageFormat.format(Messages.SQLProblemDetectionJob_0,  
					SQLEditorManager.getEditorInputID(fTextEditor.getEditorInput()))) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					SQLReconcilingStrategy.this.setProgressMonitor(monitor);
					// Total work is the sum over detectors, e.g. detectors reporting 10 and 5 give
					// 15.
					monitor.beginTask("", getTotalWork());
					SQLEditorCatalogContextProvider catalogProvider;
					
					SQLAnnotationModelUpdater annotationProvider =  new SQLAnnotationModelUpdater(fTextEditor, fSourceViewer);
					
					// Checked once before the first detector so a job cancelled before it starts
					// does no work.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					for (SQLProblemDetector problemDetector :fProblemDetectors) {
						monitor.subTask(MessageFormat.format(Messages.SQLDetectingProblem, problemDetector.getProblemType().getDisplayName()));
						// A new catalog provider over the snapshot is built for each detector.
						catalogProvider =new SQLEditorCatalogContextProvider(fTextEditor, tempDocument);
						problemDetector.setCatalogProvider(catalogProvider);
						problemDetector.setOffset(partition.getOffset());
						IETDBContentProvider contentProvider = getDBContentProvider();
						// The datasource id is read again at run time, so it reflects the editor's
						// provider when the job runs.
						String datasourceID = (contentProvider != null) ? contentProvider.getUniqueIdentifier() : null;
						problemDetector.setDatasourceID(datasourceID);
						List<SQLProblem> problems = problemDetector.detectProblems(monitor);
						// Annotations are updated per problem type right after each detector, so
						// results appear one type at a time.
						annotationProvider.updateSQLAnnotations(partition, problems, problemDetector.getProblemType());
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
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
			};
			// As a system job it is not shown to the user as ordinary progress.
			sqlProblemDetector.setSystem(true);

			sqlProblemDetector.schedule();
		}
		
		// Listeners are called on the reconcile thread whether or not detection was scheduled;
		// damage is null when called from initialReconcile.
		List<ISQLEditorUpdateListener> updateListeners = SQLEditorContributorsProvider.instance().getUpdateListeners();

		for (ISQLEditorUpdateListener listener : updateListeners) {
			// The editor is passed as ISQLEditor, so this path requires the editor to implement
			// it.
			listener.update((ISQLEditor)fTextEditor, fragmentManager, partition, damage);
		}
	}

	/**
	 * Reconciles the entire document without scheduling problem detection.
	 *
	 */
	public void initialReconcile() {
		// An empty document produces no annotations and no listener calls.
		if (fDocument.getLength() == 0) {
			return;
		}
		// The whole document is one insert region carrying the full text; false skips problem
		// detection and no damage is passed.
		reconcile(new DirtyRegion(0, fDocument.getLength(),"__insert", fDocument.get()), false, null); //$NON-NLS-1$
	}

	/**
	 * Sets the document and passes it on to the affected region provider.
	 * 
	 */
	public void setDocument(IDocument document) {
		fDocument = document;
		affectedRegionProvider.setDocument(fDocument);
	}

	/**
	 * Sets the progress monitor used by the problem detectors.
	 * 
	 */
	public void setProgressMonitor(IProgressMonitor monitor) {
		this.progressMonitor = monitor;
	}
		
	/**
	 * Cancels the job that was scanning for SQL problems.
	 */
	public void stopProblemDetector() {
		// Null until the first detection job has been scheduled.
		if(sqlProblemDetector != null) {
			sqlProblemDetector.cancel();
		}
	}
	
	/**
	 * Returns the IETDBContentProvider for the Text Editor
	 * 
	 * @return IETDBContentProvider
	 */
	private IETDBContentProvider getDBContentProvider(){
		// May return null; the callers here check for that before using it.
		return (IETDBContentProvider) fTextEditor.getAdapter(IETDBContentProvider.class);
	}
	
	/**
	 * The same partitioner object is registered on the new document; if the old document has none
	 * under that name, the new one is left without it.
	 */
	private void copyPartitioning(IDocument oldDoc, IDocument newDoc, String partitioning) {
	    IDocumentPartitioner partitioner = ((IDocumentExtension3) oldDoc).getDocumentPartitioner(partitioning);
	    if( partitioner != null ) {
	    	((IDocumentExtension3) newDoc).setDocumentPartitioner(partitioning, partitioner);
	    }
	}
}
