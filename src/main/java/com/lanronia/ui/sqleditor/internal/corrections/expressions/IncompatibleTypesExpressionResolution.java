/*
 * Quick fix for incompatible-type expression markers: it supplies the INCOMPATIBLE_TYPES
 * transformer and the IncompatibleTypes label, and inherits the search for the enclosing
 * WHERE-clause condition from AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

@SuppressWarnings("restriction")
public class IncompatibleTypesExpressionResolution extends AbstractExpressionOptimizationResolution {

	public IncompatibleTypesExpressionResolution( int problemId ) {
		super( problemId );
	}

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine engine) {
		// Looked up on the given engine on every call, with nothing kept between calls.
		return engine.getTransformer(EnumTransformationType.INCOMPATIBLE_TYPES);
	}

	@Override
	public String getLabel() {
		return Messages.IncompatibleTypes_label;
	}

}
