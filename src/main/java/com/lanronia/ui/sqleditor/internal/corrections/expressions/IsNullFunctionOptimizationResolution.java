/*
 * Quick fix that supplies the ISNULL_FUNCTIONS_OPTIMIZATION transformer with the
 * IsnullFunctionOptimization label, leaving the search for the marked condition to
 * AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

@SuppressWarnings("restriction")
public class IsNullFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

	public IsNullFunctionOptimizationResolution( int problemId ) {
		super( problemId );
	}

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine engine) {
		// NvlFunctionOptimizationResolution requests this same transformer, so the two fixes
		// differ only in their label.
		return engine.getTransformer(EnumTransformationType.ISNULL_FUNCTIONS_OPTIMIZATION);
	}

	@Override
	public String getLabel() {
		return Messages.IsnullFunctionOptimization_label;
	}

}
