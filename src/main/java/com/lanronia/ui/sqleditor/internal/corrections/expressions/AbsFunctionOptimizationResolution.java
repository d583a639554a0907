/*
 * Quick fix for ABS function markers: it supplies the engine's ABS_FUNCTION_OPTIMIZATION
 * transformer and the AbsFunctionOptimization label, while
 * AbstractExpressionOptimizationResolution finds the WHERE-clause condition or statement that the
 * marker offset points into.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

@SuppressWarnings( "restriction" )
public class AbsFunctionOptimizationResolution extends AbstractExpressionOptimizationResolution {

    public AbsFunctionOptimizationResolution( int problemId ) {
        super( problemId );
    }

    @Override
    protected ITransformation getTransformer( SQLTransformationsEngine engine ) {
        // Fetched from the given engine on each call and never cached in a field.
        return engine.getTransformer( EnumTransformationType.ABS_FUNCTION_OPTIMIZATION );
    }

    @Override
    public String getLabel() {
        return Messages.AbsFunctionOptimization_label;
    }
}
