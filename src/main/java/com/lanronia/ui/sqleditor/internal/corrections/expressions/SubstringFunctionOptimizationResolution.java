/*
 * Quick fix that supplies the SUBSTR_FUNCTION_OPTIMIZATION transformer, relying on
 * AbstractExpressionOptimizationResolution to find the marked WHERE-clause condition.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

public class SubstringFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

    public SubstringFunctionOptimizationResolution( int problemId ) {
        super( problemId );
    }

    @Override
    protected ITransformation getTransformer( SQLTransformationsEngine engine ) {
        return engine.getTransformer( EnumTransformationType.SUBSTR_FUNCTION_OPTIMIZATION );
    }

    @Override
    public String getLabel() {
        // Reads the SubstringFunctionOptimization key, not the SubstrFunctionOptimization key,
        // although Messages declares both.
        return Messages.SubstringFunctionOptimization_label;
    }
}
