/*
 * Annotation for a fixable transformation problem, carrying the transformation type and parser
 * version given at creation. Quick-fixability starts unset: isQuickFixable returns false until
 * setQuickFixable is called. isQuickFixableStateSet tells whether a value was ever set.
 */
package com.lanronia.ui.sqleditor.internal.annotations;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.source.Annotation;

public class SQLFixableTransformationProblemAnnotation extends Annotation 
		implements IQuickFixableTransformationAnnotation {

	/**
	 * Becomes true on the first setQuickFixable call and never goes back, so a stored false can be
	 * told apart from a value that was never set.
	 */
	private boolean quickFixableState = false;
    private boolean isQuickFixable;
    private EnumTransformationType transformationType;
    private EnumParserVersion parserVersion;
    
	public SQLFixableTransformationProblemAnnotation(
			String type, String text,
			EnumTransformationType transformationType,
			EnumParserVersion version) {
		// Created persistent, like the plain problem annotations made by SQLAnnotationFactory.
		super(type, true, text);
		
		this.parserVersion = version;
		this.transformationType = transformationType;
	}

	@Override
	public void setQuickFixable(boolean state) {
		isQuickFixable = state;
        quickFixableState = true;

	}

	@Override
	public boolean isQuickFixableStateSet() {
        return quickFixableState;
	}

	@Override
	public boolean isQuickFixable() {		
        return isQuickFixable;
	}

	@Override
	public EnumTransformationType getTransformationType() {
		
		return transformationType;
	}
	
	@Override
	public EnumParserVersion getParserVersion() {
		return parserVersion;
	}

}
