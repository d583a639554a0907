/*
 * Quick-fix resolution for a HAVING-clause problem that finds the marked condition inside a SELECT
 * statement's HAVING clause and hands it to the HAVING_EXPRESSIONS transformation.
 * getProblemFragment records the SELECT in the select field as a side effect. getParentStatement
 * returns that field, so it depends on getProblemFragment having run first for the same statement.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.idera.sql.model.commands.ifaces.dml.IHavingClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public class HavingExpressionsResolution extends TransformationMarkerAnnotationResolution {

	/**
	 * Set only by getProblemFragment, and only when the fragment is a SELECT. Otherwise it keeps
	 * its earlier value, or null before the first successful call.
	 */
	private ISelectStatement select;

	public HavingExpressionsResolution(int offset) {
		super(offset);
	}

	public String getLabel() {
		return Messages.HavingExpressions_label;
	}

	@Override
	protected ITransformation getTransformer(SQLTransformationsEngine tf) {
		return tf.getTransformer(EnumTransformationType.HAVING_EXPRESSIONS);
	}

	/**
	 * Returns null when the fragment is not a SELECT, has no HAVING clause, has no token at the
	 * offset, or has no suitable ancestor that starts exactly at the offset.
	 */
	@Override
	protected ISQLFragment getProblemFragment(ISQLFragment fragment,
			int embeddedOffset, int embeddedLength) {
		ISQLFragment out = null;
		if(fragment != null) {
			if(fragment.getType() != EnumFragmentType.SELECTSTATEMENT) return out;
			select = (ISelectStatement) fragment;
			IHavingClause clause = select.getHavingClause();
			if(clause == null) return out;
			ITokenDescriptor tok = clause.getTokenAtPos(embeddedOffset);
			if(tok == null) return out;
			// Walk up to the enclosing condition, or a condition body of the marked length
			out = tok.getParentFragment();
			// The walk stops at any CONDITION regardless of length, but stops at a CONDITIONBODY
			// only if its length matches. For example, with length 12, a body of length 8 is
			// skipped and its enclosing condition is taken.
			while(out != null && (out.getType() != EnumFragmentType.CONDITION) && (out.getType() != EnumFragmentType.CONDITIONBODY || out
					.getSQLLength() != embeddedLength))
				out = out.getParent();
			if(out == null) return out;
			// Matching by length alone is not enough. A fragment starting at 42 when the marker
			// starts at 40 is rejected.
			if(out.getSQLStart() != embeddedOffset) out = null;
		}
		return out;
	}

	@Override
	protected ISQLFragment getParentStatement(ISQLFragment fragment) {
		return select;
	}

}
