/*
 * Quick fix for pushing a subquery, run through the PUSH_SUBQUERY transformation.
 * getProblemFragment accepts a SELECT only if it starts exactly at the marked offset and is nested
 * in another SELECT. It stores that outer SELECT, which getParentStatement later returns, so the
 * calls must come in that order.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

public class PushSubqueryResolution extends TransformationMarkerAnnotationResolution {

	/**
	 * The outer SELECT found by the last successful getProblemFragment call, or null before one.
	 */
	private ISelectStatement select;

	public PushSubqueryResolution(int offset) {
		super(offset);
	}

	public String getLabel() {
		return Messages.PushSubquery_label;
	}

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine tf) {
		return tf.getTransformer(EnumTransformationType.PUSH_SUBQUERY);
	}

	@Override
	protected ISQLFragment getProblemFragment(ISQLFragment fragment,
			int embeddedOffset, int embeddedLength) {
		ISQLFragment out = null;
		if(fragment != null) {
			if(fragment.getType() != EnumFragmentType.SELECTSTATEMENT) return out;
			// A SELECT starting at 50 when the marker starts at 48 is not the marked subquery and
			// yields null.
			if(fragment.getSQLStart() != embeddedOffset) return out;
			// Find the enclosing select statement of this subquery
			out = fragment.getParent();
			// A top-level SELECT has no SELECT ancestor, so the walk reaches null and the subquery
			// is rejected.
			while(out != null && (out.getType() != EnumFragmentType.SELECTSTATEMENT))
				out = out.getParent();
			if(out == null) return out;
			select = (ISelectStatement) out;
			// The subquery itself is the problem fragment, while its outer SELECT is kept for
			// getParentStatement.
			out = fragment;
		}
		return out;
	}

	@Override
	protected ISQLFragment getParentStatement(ISQLFragment fragment) {
		return select;
	}

}
