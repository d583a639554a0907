/*
 * Quick fix for null-column markers: it supplies the NULL_COLUMN transformer and the
 * NullColumnOptimization label, with marker-to-fragment lookup inherited from
 * AbstractExpressionOptimizationResolution.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;

public class NullColumnResolution extends AbstractExpressionOptimizationResolution {

    public NullColumnResolution( int problemId ) {
        super( problemId );
    }

    @Override
    public String getLabel() {
        return Messages.NullColumnOptimization_label;
    }

    @Override
    protected ITransformation getTransformer( SQLTransformationsEngine engine ) {
        // Looked up on the given engine each time rather than held in a field.
        return engine.getTransformer( EnumTransformationType.NULL_COLUMN );
    }
}
