/*
 * Quick-fix resolution for a cartesian product problem, which applies the engine's
 * CARTESIAN_PRODUCT transformation to the whole statement holding the marked range.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.idera.sql.model.ifaces.ISQLFragment;

public class CartesianProductResolution extends TransformationMarkerAnnotationResolution {

	public CartesianProductResolution(int offset) {
		super(offset);
	}

	public String getLabel() {
		return Messages.CartesianProduct_label;
	}


	/**
	 * The offset and length are ignored, so the transformation always receives the full statement,
	 * even when the statement is null.
	 */
	@Override
	protected ISQLFragment getProblemFragment(ISQLFragment statement,
			int embeddedOffset, int embeddedLength) {
		//Get the statement into which this cartesian product has been embedded
		return statement;
	}

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine tf) {
		return tf.getTransformer(EnumTransformationType.CARTESIAN_PRODUCT);
	}

}
