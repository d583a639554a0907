/*
 * Quick fix that supplies the LENGTH_FUNCTION_OPTIMIZATION transformer, inheriting
 * marker-to-fragment lookup from AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

public class LenFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

    public LenFunctionOptimizationResolution( int problemId ) {
        super( problemId );
    }

    @Override
    protected ITransformation getTransformer( SQLTransformationsEngine engine ) {
        return engine.getTransformer( EnumTransformationType.LENGTH_FUNCTION_OPTIMIZATION );
    }

    @Override
    public String getLabel() {
        // Uses the LenFunctionOptimization key. Messages also declares a separate
        // LengthFunctionOptimization label, which this class does not read.
        return Messages.LenFunctionOptimization_label;
    }

}
