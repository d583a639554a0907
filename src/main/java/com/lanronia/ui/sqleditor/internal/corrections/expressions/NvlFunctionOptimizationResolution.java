/*
 * Quick fix that supplies the ISNULL_FUNCTIONS_OPTIMIZATION transformer under the
 * NvlFunctionOptimization label, inheriting fragment lookup from
 * AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

@SuppressWarnings("restriction")
public class NvlFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

	public NvlFunctionOptimizationResolution( int problemId ) {
		super( problemId );
	}

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine engine) {
		// This is the same transformer IsNullFunctionOptimizationResolution requests, so the label
		// is what sets this fix apart.
		return engine.getTransformer(EnumTransformationType.ISNULL_FUNCTIONS_OPTIMIZATION);
	}

	@Override
	public String getLabel() {
		return Messages.NvlFunctionOptimization_label;
	}

}
