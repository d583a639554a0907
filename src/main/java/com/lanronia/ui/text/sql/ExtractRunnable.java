package com.lanronia.ui.text.sql;

class ExtractRunnable implements Runnable {
	ExtractRunnable(SQLTextHoverClosure1x1 job) {
		this.job = job;
	}

	final SQLTextHoverClosure1x1 job;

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
