package com.lanronia.ui.text.sql;

class SQLTextHoverLocationAdapterCallbackClosure1x1 implements Runnable {
	SQLTextHoverLocationAdapterCallbackClosure1x1(SQLTextHoverClosure.LocationAdapterCallback callback) {
		this.callback = callback;
	}

	final SQLTextHoverClosure.LocationAdapterCallback callback;

	@Override
	public void run() {
		callback.listener.changing(callback.event);
	}
}
