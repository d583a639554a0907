package com.lanronia.talon.core.contentproviders;

import com.lanronia.talon.core.support.IETModelChangeEvent;

/**
 * A content provider connected (type {@link #CONNECTED}); the source is the
 * content provider.
 */
public class ETDBContentProviderEvent implements IETModelChangeEvent {

	public static final int CONNECTED = 0;

	private final IETDBContentProvider source;
	private final int type;

	public ETDBContentProviderEvent(IETDBContentProvider source, int type) {
		this.source = source;
		this.type = type;
	}

	public int getEventType() {
		return type;
	}

	public Object getSource() {
		return source;
	}
}
