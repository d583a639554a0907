package com.lanronia.ui.internal.text.sql;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;

/**
 * Reconciler that stops SQL problem detection when it is uninstalled.
 * 
 */
public class SQLReconciler extends MonoReconciler {

	private boolean uninstalling;

	public SQLReconciler(IReconcilingStrategy strategy, boolean isIncremental) {
		super(strategy, isIncremental);
	}

	@Override
	public void install(ITextViewer textViewer) {
	    super.install(textViewer);
		if (textViewer.getDocument() != null) {
			startReconciling ();
		}
	}

	@Override
	public void uninstall() {
		uninstalling = true;
		stopValidation();
		super.uninstall();
		uninstalling = false;		
	}

	
	/**
	 * Skips processing while the reconciler is being uninstalled.
	 */
	@Override
	protected void process(DirtyRegion dirtyRegion) {
		if(uninstalling) {
			return;
		}
		super.process(dirtyRegion);
	}
	
	/**
	 * Gets the SQLproblem Detector from the Reconciling strategy and stops it
	 */
	public void stopValidation() {
		((SQLReconcilingStrategy)getReconcilingStrategy("")).stopProblemDetector(); //$NON-NLS-1$
	}
}
