/*
 * Runs the job's extract action on this thread and saves any throwable on the job for reporting.
 */
package com.lanronia.ui.text.sql;

class ExtractRunnable implements Runnable {
	ExtractRunnable(SQLTextHoverExtractJob job) {
		this.job = job;
	}

	final SQLTextHoverExtractJob job;

	public void run() {
		if (job.extractAction != null) {
			try {
				job.extractAction.run();
			} catch (Throwable ex) {
				job.actionException = ex;
			}
		}
	}
}
