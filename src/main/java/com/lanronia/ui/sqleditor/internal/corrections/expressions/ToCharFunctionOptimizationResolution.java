/*
 * Quick fix that supplies the TO_CHAR_FUNCTION transformer with the ToCharFunctionOptimization
 * label, taking marker-to-fragment lookup from AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

public class ToCharFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

	public ToCharFunctionOptimizationResolution( int problemId ) {
		super( problemId );
	}


	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine engine) {
		// ConvertFunctionOptimizationResolution requests this same transformer under a different
		// label.
		return engine.getTransformer(EnumTransformationType.TO_CHAR_FUNCTION);
	}

	@Override
	public String getLabel() {
		return Messages.ToCharFunctionOptimization_label;
	}
}
