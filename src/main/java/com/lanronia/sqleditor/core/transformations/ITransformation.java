package com.lanronia.sqleditor.core.transformations;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A rewrite of SQL that fixes one kind of transformation problem. It works
 * on the fragment tree of a statement, which cannot be changed: what it
 * gives is the region of the statement's SQL that the rewrite changes.
 */
public interface ITransformation {

	/**
	 * Rewrites the problem fragment.
	 *
	 * @param fragment the fragment the problem was reported on
	 * @throws NoTransformationPossibleException when the fragment cannot be rewritten
	 */
	void transform(ISQLFragment fragment) throws NoTransformationPossibleException;

	/** @return the changed part of the statement's SQL after the last transformation, or null before one. */
	AffectedRegion getAffectedRegion();
}
