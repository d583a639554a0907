/*
 * Quick fix that supplies the engine's TRUNC_FUNCTION_OPTIMIZATION transformer, with
 * marker-to-fragment lookup inherited from AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

public class ConvertDataTruncFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

    public ConvertDataTruncFunctionOptimizationResolution( int problemId ) {
        super( problemId );
    }

    @Override
    protected ITransformation getTransformer( SQLTransformationsEngine engine ) {
        return engine.getTransformer( EnumTransformationType.TRUNC_FUNCTION_OPTIMIZATION );
    }

    @Override
    public String getLabel() {
        // Shares the ConvertFunctionOptimization label with ConvertFunctionOptimizationResolution,
        // so both fixes show the same text although the transformers they request differ.
        return Messages.ConvertFunctionOptimization_label;
    }

}
