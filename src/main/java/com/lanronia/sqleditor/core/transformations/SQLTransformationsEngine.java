package com.lanronia.sqleditor.core.transformations;

import com.lanronia.sqleditor.core.framework.ISQLCatalogContextProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

import com.idera.sql.model.ifaces.IFragmentManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the transformations that rewrite the statements of a fragment
 * manager, one per kind of transformation problem, kept until clearCache.
 */
public class SQLTransformationsEngine {

	private final Map<EnumTransformationType, ITransformation> transformations = new EnumMap<EnumTransformationType, ITransformation>(
			EnumTransformationType.class);

	/**
	 * @param fragmentManager the parsed statements
	 * @param contentProvider the datasource the SQL runs on
	 * @param catalogProvider the catalog at each offset
	 */
	public SQLTransformationsEngine(IFragmentManager fragmentManager, IETDBContentProvider contentProvider,
			ISQLCatalogContextProvider catalogProvider) {
	}

	/** @return the transformation of the kind, or null for NONE. */
	public synchronized ITransformation getTransformer(EnumTransformationType type) {
		if (type == null || type == EnumTransformationType.NONE)
			return null;
		ITransformation transformation = transformations.get(type);
		if (transformation == null) {
			transformation = create(type);
			transformations.put(type, transformation);
		}
		return transformation;
	}

	private static ITransformation create(EnumTransformationType type) {
		switch (type) {
		case NULL_COMPARISON:
			return new NullComparisonTransformation();
		case NULL_COLUMN:
			return new NullColumnTransformation();
		case HAVING_EXPRESSIONS:
			return new HavingExpressionsTransformation();
		case TRANSITIVITY_CORRECTION:
			return new TransitivityTransformation();
		case ARITHMETICAL_OPTIMIZATION:
			return new ArithmeticTransformation();
		default:
			return new UnsupportedTransformation(type);
		}
	}

	/** Drops the transformations handed out, with what they kept of the last rewrite. */
	public synchronized void clearCache() {
		transformations.clear();
	}
}
