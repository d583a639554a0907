package com.lanronia.sqleditor.core.framework;

import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The catalog of a datasource's server as far as problem detection needs it,
 * read over JDBC from the DatabaseMetaData of the content provider's
 * connection: catalogs, tables and views, their columns. What was read is
 * kept for the life of the object, so make one per detection run.
 * Names are matched without regard to case.
 */
public class CatalogMetadata {

	/**
	 * A table or view of the catalog.
	 */
	public static final class Table {
		private final String catalog;
		private final String schema;
		private final String name;
		private Map<String, Column> columns;

		Table(String catalog, String schema, String name) {
			this.catalog = catalog;
			this.schema = schema;
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * A column of a table or view.
	 */
	public static final class Column {
		private final int dataType;
		private final String typeName;
		private final boolean notNull;

		Column(int dataType, String typeName, boolean notNull) {
			this.dataType = dataType;
			this.typeName = typeName;
			this.notNull = notNull;
		}

		public String getTypeName() {
			return typeName;
		}

		/** @return true when the column cannot hold NULL. */
		public boolean isNotNull() {
			return notNull;
		}

		/** @return true for a character string column. */
		public boolean isCharacter() {
			switch (dataType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return true;
			default:
				return false;
			}
		}

		/** @return true for a number column. */
		public boolean isNumeric() {
			switch (dataType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return true;
			default:
				return false;
			}
		}
	}

	private final IETDBContentProvider provider;
	private DatabaseMetaData metaData;
	private Set<String> catalogs;
	private final Map<String, Table> tables = new HashMap<String, Table>();
	private final Set<String> missingTables = new TreeSet<String>();

	/**
	 * @param provider the content provider of the datasource; it must be connected
	 */
	public CatalogMetadata(IETDBContentProvider provider) {
		this.provider = provider;
	}

	/**
	 * @return a reader of the catalog of the connected datasource, or null
	 *         when the provider is null or not connected
	 */
	public static CatalogMetadata open(IETDBContentProvider provider) {
		return provider != null && provider.isConnected() ? new CatalogMetadata(provider) : null;
	}

	private synchronized DatabaseMetaData metaData() throws SQLException {
		if (metaData == null)
			metaData = provider.getMetadataConnection().getMetaData();
		return metaData;
	}

	/** @return true when the server holds several catalogs (databases). */
	public boolean hasCatalogs() throws SQLException {
		return !catalogs().isEmpty();
	}

	/**
	 * @return true when a name with one qualifier (x.table) is qualified by its
	 *         catalog, as in MySQL and MariaDB, rather than by its schema
	 */
	public boolean isCatalogQualifier() throws SQLException {
		DatabaseMetaData md = metaData();
		return !md.supportsSchemasInDataManipulation() && md.supportsCatalogsInDataManipulation();
	}

	/** @return true when the server has the catalog; always true on a server without catalogs. */
	public boolean catalogExists(String catalog) throws SQLException {
		return catalog == null || catalogs().isEmpty() || catalogs().contains(catalog.toUpperCase());
	}

	/** @return the catalog the connection is in, or null. */
	public String getCurrentCatalog() throws SQLException {
		Connection connection = metaData().getConnection();
		return connection == null ? null : connection.getCatalog();
	}

	private Set<String> catalogs() throws SQLException {
		if (catalogs == null) {
			Set<String> names = new TreeSet<String>();
			try (ResultSet rs = metaData().getCatalogs()) {
				while (rs.next()) {
					String name = rs.getString("TABLE_CAT"); //$NON-NLS-1$
					if (name != null)
						names.add(name.toUpperCase());
				}
			}
			catalogs = names;
		}
		return catalogs;
	}

	/**
	 * @param catalog the catalog, or null for any (or on a server without catalogs)
	 * @param schema the schema, or null for any
	 * @param name the name of the table or view
	 * @return the table or view, or null when the catalog has none of the name
	 */
	public Table findTable(String catalog, String schema, String name) throws SQLException {
		String key = (catalog + "\u0000" + schema + "\u0000" + name).toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
		if (tables.containsKey(key))
			return tables.get(key);
		if (missingTables.contains(key))
			return null;
		List<Table> found = queryTables(catalog, schema, name);
		if (found.isEmpty() && !name.equals(name.toUpperCase()))
			found = queryTables(catalog, schema, name.toUpperCase());
		if (found.isEmpty() && !name.equals(name.toLowerCase()))
			found = queryTables(catalog, schema, name.toLowerCase());
		Table table = null;
		for (Table candidate : found) {
			if (candidate.name.equals(name)) {
				table = candidate;
				break;
			}
			if (table == null && candidate.name.equalsIgnoreCase(name))
				table = candidate;
		}
		if (table == null)
			missingTables.add(key);
		else
			tables.put(key, table);
		return table;
	}

	private List<Table> queryTables(String catalog, String schema, String name) throws SQLException {
		List<Table> found = new ArrayList<Table>();
		DatabaseMetaData md = metaData();
		try (ResultSet rs = md.getTables(catalog, schema == null ? null : escape(schema), escape(name), null)) {
			while (rs.next())
				found.add(new Table(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return found;
	}

	/**
	 * @return the columns of the table or view by their upper-case names, in
	 *         their order
	 */
	public Map<String, Column> getColumns(Table table) throws SQLException {
		if (table.columns == null) {
			Map<String, Column> columns = new LinkedHashMap<String, Column>();
			try (ResultSet rs = metaData().getColumns(table.catalog, table.schema == null ? null : escape(table.schema),
					escape(table.name), "%")) { //$NON-NLS-1$
				while (rs.next()) {
					String column = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
					// another table whose name matches the escaped pattern differently is left out
					if (column == null || !table.name.equalsIgnoreCase(rs.getString("TABLE_NAME"))) //$NON-NLS-1$
						continue;
					columns.put(column.toUpperCase(), new Column(rs.getInt("DATA_TYPE"), //$NON-NLS-1$
							rs.getString("TYPE_NAME"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			table.columns = Collections.unmodifiableMap(columns);
		}
		return table.columns;
	}

	/** @return the name as a metadata search pattern matching only itself. */
	private String escape(String name) throws SQLException {
		String escape = metaData().getSearchStringEscape();
		if (escape == null || escape.isEmpty())
			return name;
		StringBuilder pattern = new StringBuilder();
		for (char c : name.toCharArray()) {
			if (c == '_' || c == '%' || escape.equals(String.valueOf(c)))
				pattern.append(escape);
			pattern.append(c);
		}
		return pattern.toString();
	}
}
