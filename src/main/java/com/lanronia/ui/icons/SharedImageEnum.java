/*
 * Defines a fixed set of shared image keys on top of ValuedEnum, each pairing a name with an
 * integer code. Both getEnum lookups resolve a name or a code through the base class and return
 * NOTFOUND instead of null. The map, list and iterator accessors hand back the base class's
 * collections for this class.
 */
package com.lanronia.ui.icons;

import com.lanronia.common.datasource.commons.support.ValuedEnum;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SharedImageEnum extends ValuedEnum {

	private static final long serialVersionUID = -7129650521543709117L;

	/**
	 * The plain int codes are compile-time constants, so they can serve as switch case labels next
	 * to the matching instances below.
	 */
	public static final int QUICK_FIX_REPLACE_VALUE = 136;
	public static final int QUICK_FIX_ADD_VALUE = 137;
	public static final int EXECUTE_SQL_VALUE = 138;
	public static final int BEGIN_TRANSACTION_VALUE = 139;
	public static final int COMMIT_TRANSACTION_VALUE = 140;
	public static final int ROLLBACK_TRANSACTION_VALUE = 141;
	public static final int SQL_SESSION_VALUE = 142;

	/**
	 * Sentinel that both getEnum methods return when a lookup fails; Integer.MAX_VALUE keeps its
	 * code outside the 136 to 142 range used by the real entries.
	 */
	public static final SharedImageEnum NOTFOUND = new SharedImageEnum("_NOT_FOUND", Integer.MAX_VALUE);
	public static final SharedImageEnum QUICK_FIX_REPLACE = new SharedImageEnum("QUICK_FIX_REPLACE", QUICK_FIX_REPLACE_VALUE);
	public static final SharedImageEnum QUICK_FIX_ADD = new SharedImageEnum("QUICK_FIX_ADD", QUICK_FIX_ADD_VALUE);
	public static final SharedImageEnum EXECUTE_SQL = new SharedImageEnum("EXECUTE_SQL", EXECUTE_SQL_VALUE);
	public static final SharedImageEnum BEGIN_TRANSACTION = new SharedImageEnum("BEGIN_TRANSACTION", BEGIN_TRANSACTION_VALUE);
	public static final SharedImageEnum COMMIT_TRANSACTION = new SharedImageEnum("COMMIT_TRANSACTION", COMMIT_TRANSACTION_VALUE);
	public static final SharedImageEnum ROLLBACK_TRANSACTION = new SharedImageEnum("ROLLBACK_TRANSACTION", ROLLBACK_TRANSACTION_VALUE);
	public static final SharedImageEnum SQL_SESSION = new SharedImageEnum("SQL_SESSION", SQL_SESSION_VALUE);

	public SharedImageEnum(String value, int intValue) {
		super(value, intValue);
	}

	public static SharedImageEnum getEnum(String aValue) {
		return (SharedImageEnum) (ValuedEnum.getEnum(SharedImageEnum.class, aValue) != null ? ValuedEnum.getEnum(SharedImageEnum.class, aValue)
				: NOTFOUND);
	}

	/**
	 * For example, 138 yields EXECUTE_SQL, while an unused code such as 200 yields NOTFOUND rather
	 * than null.
	 */
	public static SharedImageEnum getEnum(int anIntValue) {
		return (SharedImageEnum) (ValuedEnum.getEnum(SharedImageEnum.class, anIntValue) != null ? ValuedEnum.getEnum(SharedImageEnum.class, anIntValue)
				: NOTFOUND);
	}

	public static Map getEnumMap() {
		return ValuedEnum.getEnumMap(SharedImageEnum.class);
	}

	public static List getEnumList() {
		return ValuedEnum.getEnumList(SharedImageEnum.class);
	}

	public static Iterator iterator() {
		return ValuedEnum.iterator(SharedImageEnum.class);
	}

}
