package com.lanronia.sqleditor.core.transformations;

/**
 * Thrown when a transformation cannot rewrite the fragment it was given.
 */
public class NoTransformationPossibleException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoTransformationPossibleException(String message) {
		super(message);
	}
}
