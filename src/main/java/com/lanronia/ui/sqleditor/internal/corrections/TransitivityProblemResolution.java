/*
 * Quick fix for transitivity in explicit join conditions, created with warning severity by the
 * resolution generator for the TRANSITIVITY_CORRECTION type. It supplies a label, treats the whole
 * statement as the problem fragment, and takes the matching transformer from the engine.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * The resolution for transitivity in explicit join conditions problem.
 *
 */
public class TransitivityProblemResolution extends TransformationMarkerAnnotationResolution
{
    /**
     * Construct the resolution.
     * @param severity the problem severity.
     */
    public TransitivityProblemResolution(int severity)
    {
        super(severity);
    }
    
    @Override
    public String getLabel()
    {
        return Messages.TransitivityProblem_label;
    }

    @Override
    protected ISQLFragment getProblemFragment(ISQLFragment statement, int start, int length)
    {
        // Start and length are ignored, so the transformation works on the entire statement rather
        // than on the marked range.
        return statement;
    }

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine engine) {
		// Must use the same type that the generator maps to this class, or the fix would run the
		// wrong transformation.
		return engine.getTransformer(EnumTransformationType.TRANSITIVITY_CORRECTION);
	}
    
}
