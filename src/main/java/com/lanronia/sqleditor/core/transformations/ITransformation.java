package com.lanronia.sqleditor.core.transformations;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A rewrite of SQL that fixes one kind of transformation problem. It works
 * on the fragment tree of a statement: the tree cannot be changed, so the
 * rewritten SQL of the statement is given by getTransformedSQL().
 */
public interface ITransformation {

	/**
	 * Rewrites the problem fragment.
	 *
	 * @param fragment the fragment the problem was reported on
	 * @throws NoTransformationPossibleException when the fragment cannot be rewritten
	 */
	void transform(ISQLFragment fragment) throws NoTransformationPossibleException;

	/** @return the changed part of the last transformation's getTransformedSQL(), or null before one. */
	AffectedRegion getAffectedRegion();

	/**
	 * @return the SQL of the statement enclosing the last transformed fragment,
	 *         with the rewrite; null before a transformation
	 */
	String getTransformedSQL();
}
