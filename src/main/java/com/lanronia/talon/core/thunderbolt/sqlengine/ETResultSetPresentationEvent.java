package com.lanronia.talon.core.thunderbolt.sqlengine;

/**
 * A step of the presentation of a request's results.
 */
public class ETResultSetPresentationEvent {

	public ETResultSetPresentationEvent(ETResultSetPresentationEnum type, Object data, Object source) {
	}
}
