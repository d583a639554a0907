/*
 * Quick fix that supplies the engine's TO_CHAR_FUNCTION transformer and the
 * ConvertFunctionOptimization label, relying on AbstractExpressionOptimizationResolution to locate
 * the marked fragment.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

@SuppressWarnings("restriction")
public class ConvertFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

	public ConvertFunctionOptimizationResolution( int problemId ) {
		super( problemId );
	}


	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine engine) {
		// ToCharFunctionOptimizationResolution asks for this same transformer, so only the label
		// tells the two apart.
		return engine.getTransformer(EnumTransformationType.TO_CHAR_FUNCTION);
	}

	@Override
	public String getLabel() {
		return Messages.ConvertFunctionOptimization_label;
	}
}
