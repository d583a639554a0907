package com.lanronia.talon.core.sqlassist.util;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The identifier rules of a SQL dialect: its delimiters, its reserved words
 * and how it folds the case of undelimited names; names are delimited only
 * where the dialect needs it.
 */
public final class ETModelUtil {

	/** Reserved words of MariaDB, which cannot be names unless delimited. */
	private static final Set<String> MARIADB_RESERVED = words("ACCESSIBLE ADD ALL ALTER ANALYZE AND AS ASC ASENSITIVE " //$NON-NLS-1$
			+ "BEFORE BETWEEN BIGINT BINARY BLOB BOTH BY CALL CASCADE CASE CHANGE CHAR CHARACTER CHECK COLLATE COLUMN " //$NON-NLS-1$
			+ "CONDITION CONSTRAINT CONTINUE CONVERT CREATE CROSS CURRENT_DATE CURRENT_ROLE CURRENT_TIME CURRENT_TIMESTAMP " //$NON-NLS-1$
			+ "CURRENT_USER CURSOR DATABASE DATABASES DAY_HOUR DAY_MICROSECOND DAY_MINUTE DAY_SECOND DEC DECIMAL DECLARE " //$NON-NLS-1$
			+ "DEFAULT DELAYED DELETE DELETE_DOMAIN_ID DESC DESCRIBE DETERMINISTIC DISTINCT DISTINCTROW DIV DO_DOMAIN_IDS " //$NON-NLS-1$
			+ "DOUBLE DROP DUAL EACH ELSE ELSEIF ENCLOSED ESCAPED EXCEPT EXISTS EXIT EXPLAIN FALSE FETCH FLOAT FLOAT4 " //$NON-NLS-1$
			+ "FLOAT8 FOR FORCE FOREIGN FROM FULLTEXT GENERAL GRANT GROUP HAVING HIGH_PRIORITY HOUR_MICROSECOND " //$NON-NLS-1$
			+ "HOUR_MINUTE HOUR_SECOND IF IGNORE IGNORE_DOMAIN_IDS IGNORE_SERVER_IDS IN INDEX INFILE INNER INOUT " //$NON-NLS-1$
			+ "INSENSITIVE INSERT INT INT1 INT2 INT3 INT4 INT8 INTEGER INTERSECT INTERVAL INTO IS ITERATE JOIN KEY KEYS " //$NON-NLS-1$
			+ "KILL LEADING LEAVE LEFT LIKE LIMIT LINEAR LINES LOAD LOCALTIME LOCALTIMESTAMP LOCK LONG LONGBLOB LONGTEXT " //$NON-NLS-1$
			+ "LOOP LOW_PRIORITY MASTER_HEARTBEAT_PERIOD MASTER_SSL_VERIFY_SERVER_CERT MATCH MAXVALUE MEDIUMBLOB " //$NON-NLS-1$
			+ "MEDIUMINT MEDIUMTEXT MIDDLEINT MINUTE_MICROSECOND MINUTE_SECOND MOD MODIFIES NATURAL NOT " //$NON-NLS-1$
			+ "NO_WRITE_TO_BINLOG NULL NUMERIC OFFSET ON OPTIMIZE OPTION OPTIONALLY OR ORDER OUT OUTER OUTFILE OVER " //$NON-NLS-1$
			+ "PAGE_CHECKSUM PARSE_VCOL_EXPR PARTITION POSITION PRECISION PRIMARY PROCEDURE PURGE RANGE READ READS " //$NON-NLS-1$
			+ "READ_WRITE REAL RECURSIVE REF_SYSTEM_ID REFERENCES REGEXP RELEASE RENAME REPEAT REPLACE REQUIRE RESIGNAL " //$NON-NLS-1$
			+ "RESTRICT RETURN RETURNING REVOKE RIGHT RLIKE ROW_NUMBER ROWS SCHEMA SCHEMAS SECOND_MICROSECOND SELECT " //$NON-NLS-1$
			+ "SENSITIVE SEPARATOR SET SHOW SIGNAL SLOW SMALLINT SPATIAL SPECIFIC SQL SQLEXCEPTION SQLSTATE SQLWARNING " //$NON-NLS-1$
			+ "SQL_BIG_RESULT SQL_CALC_FOUND_ROWS SQL_SMALL_RESULT SSL STARTING STATS_AUTO_RECALC STATS_PERSISTENT " //$NON-NLS-1$
			+ "STATS_SAMPLE_PAGES STRAIGHT_JOIN TABLE TERMINATED THEN TINYBLOB TINYINT TINYTEXT TO TRAILING TRIGGER " //$NON-NLS-1$
			+ "TRUE UNDO UNION UNIQUE UNLOCK UNSIGNED UPDATE USAGE USE USING UTC_DATE UTC_TIME UTC_TIMESTAMP VALUES " //$NON-NLS-1$
			+ "VARBINARY VARCHAR VARCHARACTER VARYING WHEN WHERE WHILE WINDOW WITH WRITE XOR YEAR_MONTH ZEROFILL"); //$NON-NLS-1$

	/** Reserved words of standard SQL that the other dialects share. */
	private static final Set<String> SQL_RESERVED = words("ADD ALL ALTER AND ANY AS ASC BEGIN BETWEEN BY CASE CAST " //$NON-NLS-1$
			+ "CHECK COLUMN COMMIT CONSTRAINT CREATE CROSS CURRENT CURRENT_DATE CURRENT_TIME CURRENT_TIMESTAMP " //$NON-NLS-1$
			+ "CURRENT_USER CURSOR DECLARE DEFAULT DELETE DESC DISTINCT DROP ELSE END ESCAPE EXCEPT EXEC EXECUTE EXISTS " //$NON-NLS-1$
			+ "FETCH FOR FOREIGN FROM FULL FUNCTION GRANT GROUP HAVING IN INDEX INNER INSERT INTERSECT INTO IS JOIN KEY " //$NON-NLS-1$
			+ "LEFT LIKE NATURAL NOT NULL OF ON OPEN OR ORDER OUTER PRIMARY PROCEDURE REFERENCES REVOKE RIGHT ROLLBACK " //$NON-NLS-1$
			+ "SELECT SET SOME TABLE THEN TO TRIGGER UNION UNIQUE UPDATE USER USING VALUES VIEW WHEN WHERE WITH"); //$NON-NLS-1$

	private static final Map<EnumServerType, ETModelUtil> INSTANCES = new HashMap<EnumServerType, ETModelUtil>();

	private final String leftDelimiter;
	private final String rightDelimiter;
	private final Set<String> reserved;
	/** the dialect stores undelimited names in upper case (Oracle, DB2) */
	private final boolean foldsToUpper;
	/** characters besides letters, digits and '_' allowed in undelimited names */
	private final String extraNameCharacters;

	private ETModelUtil(EnumServerType serverType) {
		if (serverType == EnumServerType.MYSQL) {
			leftDelimiter = "`"; //$NON-NLS-1$
			rightDelimiter = "`"; //$NON-NLS-1$
			reserved = MARIADB_RESERVED;
			foldsToUpper = false;
			extraNameCharacters = "$"; //$NON-NLS-1$
		}
		else if (serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.SYBASE) {
			leftDelimiter = "["; //$NON-NLS-1$
			rightDelimiter = "]"; //$NON-NLS-1$
			reserved = SQL_RESERVED;
			foldsToUpper = false;
			extraNameCharacters = "@#$"; //$NON-NLS-1$
		}
		else {
			leftDelimiter = "\""; //$NON-NLS-1$
			rightDelimiter = "\""; //$NON-NLS-1$
			reserved = SQL_RESERVED;
			foldsToUpper = serverType == EnumServerType.ORACLE || serverType == EnumServerType.DB2
					|| serverType == EnumServerType.OS390;
			extraNameCharacters = "$#"; //$NON-NLS-1$
		}
	}

	private static Set<String> words(String list) {
		return new HashSet<String>(Arrays.asList(list.split(" "))); //$NON-NLS-1$
	}

	/**
	 * @param serverVersion the server's version; the identifier rules here do
	 *        not differ between versions
	 * @return the identifier rules of the server type
	 */
	public static synchronized ETModelUtil getInstance(EnumServerType serverType, ServerVersion serverVersion) {
		EnumServerType type = serverType == null ? EnumServerType.NOTFOUND : serverType;
		ETModelUtil util = INSTANCES.get(type);
		if (util == null) {
			util = new ETModelUtil(type);
			INSTANCES.put(type, util);
		}
		return util;
	}

	public String getLeftDelimiter() {
		return leftDelimiter;
	}

	public String getRightDelimiter() {
		return rightDelimiter;
	}

	/** @return true when the name is written between the dialect's delimiters. */
	public boolean isDelimited(String name) {
		return name != null && name.length() >= 2 && name.startsWith(leftDelimiter) && name.endsWith(rightDelimiter);
	}

	/** @return true when the name must be delimited to be read back as it is. */
	public boolean needsDelimiters(String name) {
		if (name.length() == 0 || Character.isDigit(name.charAt(0)))
			return true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && extraNameCharacters.indexOf(c) < 0)
				return true;
			if (foldsToUpper && Character.isLowerCase(c))
				return true;
		}
		return reserved.contains(name.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * @return the name between the dialect's delimiters when it needs them
	 *         (a delimiter inside doubled), else the name; null for null
	 */
	public String delimitIfNecessary(String name) {
		if (name == null || isDelimited(name) || !needsDelimiters(name))
			return name;
		return leftDelimiter + name.replace(rightDelimiter, rightDelimiter + rightDelimiter) + rightDelimiter;
	}

	/**
	 * @return true when the two names (without delimiters) name the same
	 *         object; names are compared without regard to case, as MariaDB
	 *         does for columns and routines and the catalog lookups do for tables
	 */
	public boolean namesEqual(String name1, String name2) {
		return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
	}

	/**
	 * @return true when the offset lies in the white space and comments that
	 *         come before the first SQL token of the fragment
	 */
	public static boolean isInPreceedingWS(ISQLFragment fragment, int offset) {
		if (fragment == null || offset < fragment.getStart())
			return false;
		for (ITokenDescriptor token : fragment.getTokens()) {
			if (!TokenUtils.isWS(token) && !TokenUtils.isComment(token))
				return offset < token.getStreamPosition();
		}
		return offset < fragment.getStart() + fragment.getLength();
	}
}
