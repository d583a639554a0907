package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.common.datasource.core.support.IETModelChangeEvent;
import com.lanronia.common.datasource.core.support.IETModelChangeListener;
import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.Messages;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.lang.ref.WeakReference;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The catalog of one datasource as SQL assistance needs it, read over JDBC
 * from the content provider's metadata connection: catalogs, schemas, tables
 * and views, their columns, procedures and functions with their parameters.
 * What is read is kept per content provider for a minute and dropped when the
 * provider connects. Without a connection every list is empty.
 * <p>
 * MariaDB's databases are JDBC catalogs and it has no schemas.
 */
public final class ETCatalogCache {

	/** how long what was read is used before it is read again, in milliseconds */
	private static final long MAX_AGE = 60000L;

	private static final Map<IETDBContentProvider, WeakReference<ETCatalogCache>> CACHES = new WeakHashMap<IETDBContentProvider, WeakReference<ETCatalogCache>>();

	private final IETDBContentProvider provider;
	private final ETModelUtil modelUtil;
	private final Map<String, Entry<?>> entries = new HashMap<String, Entry<?>>();

	private final IETModelChangeListener<IETModelChangeEvent> listener = new IETModelChangeListener<IETModelChangeEvent>() {
		public void onModelChanged(IETModelChangeEvent event) {
			clear();
		}
	};

	private static final class Entry<T> {
		final T value;
		final long time = System.currentTimeMillis();

		Entry(T value) {
			this.value = value;
		}
	}

	private ETCatalogCache(IETDBContentProvider provider) {
		this.provider = provider;
		this.modelUtil = ETModelUtil.getInstance(provider.getDatasource().getServerType(),
				provider.getDatasource().getServerVersionNumber());
	}

	/** @return the cache of the content provider's catalog. */
	public static synchronized ETCatalogCache getInstance(IETDBContentProvider provider) {
		WeakReference<ETCatalogCache> ref = CACHES.get(provider);
		ETCatalogCache cache = ref != null ? ref.get() : null;
		if (cache == null) {
			cache = new ETCatalogCache(provider);
			provider.addModelChangeListener(cache.listener);
			CACHES.put(provider, new WeakReference<ETCatalogCache>(cache));
		}
		return cache;
	}

	/** @return true when the catalog can be read: the provider is connected. */
	public boolean isAvailable() {
		return provider.isConnected();
	}

	/** Forgets everything read. */
	public synchronized void clear() {
		entries.clear();
	}

	private interface Reader<T> {
		T read(DatabaseMetaData metaData) throws SQLException;
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> T get(String key, T empty, Reader<T> reader) throws SQLAssistException {
		if (!isAvailable())
			return empty;
		Entry<?> entry = entries.get(key);
		if (entry != null && System.currentTimeMillis() - entry.time < MAX_AGE)
			return (T) entry.value;
		ConnectionWrapper connection = provider.getMetadataConnection();
		try {
			T value;
			synchronized (connection) {
				value = reader.read(connection.getMetaData());
			}
			entries.put(key, new Entry<T>(value));
			return value;
		}
		catch (SQLException e) {
			throw new SQLAssistException(MessageFormat.format(Messages.ETCatalogCache_metadataError,
					provider.getDatasource().getAlias(), e.getMessage()));
		}
	}

	/** @return the catalog the metadata connection is in, or null. */
	public String getDefaultCatalog() throws SQLAssistException {
		return get("defaultCatalog", null, new Reader<String>() { //$NON-NLS-1$
			public String read(DatabaseMetaData metaData) throws SQLException {
				return metaData.getConnection().getCatalog();
			}
		});
	}

	/** @return true when the server qualifies tables by schema (MariaDB does not). */
	public boolean hasSchemas() throws SQLAssistException {
		return get("hasSchemas", Boolean.FALSE, new Reader<Boolean>() { //$NON-NLS-1$
			public Boolean read(DatabaseMetaData metaData) throws SQLException {
				return Boolean.valueOf(metaData.supportsSchemasInTableDefinitions());
			}
		}).booleanValue();
	}

	/** @return the names of the catalogs (MariaDB: databases). */
	public List<String> getCatalogs() throws SQLAssistException {
		return get("catalogs", Collections.<String>emptyList(), new Reader<List<String>>() { //$NON-NLS-1$
			public List<String> read(DatabaseMetaData metaData) throws SQLException {
				List<String> catalogs = new ArrayList<String>();
				try (ResultSet rs = metaData.getCatalogs()) {
					while (rs.next())
						catalogs.add(rs.getString("TABLE_CAT")); //$NON-NLS-1$
				}
				return catalogs;
			}
		});
	}

	/** @return the names of the schemas of the catalog; none where the server has no schemas. */
	public List<String> getSchemas(final String catalog) throws SQLAssistException {
		if (!hasSchemas())
			return Collections.emptyList();
		return get("schemas\u0000" + catalog, Collections.<String>emptyList(), new Reader<List<String>>() { //$NON-NLS-1$
			public List<String> read(DatabaseMetaData metaData) throws SQLException {
				List<String> schemas = new ArrayList<String>();
				try (ResultSet rs = metaData.getSchemas(catalog, null)) {
					while (rs.next())
						schemas.add(rs.getString("TABLE_SCHEM")); //$NON-NLS-1$
				}
				return schemas;
			}
		});
	}

	/**
	 * @return the catalog's name as the server writes it, found without regard
	 *         to case; the name itself when there is no such catalog
	 */
	public String findCatalog(String name) throws SQLAssistException {
		for (String catalog : getCatalogs())
			if (modelUtil.namesEqual(catalog, name))
				return catalog;
		return name;
	}

	/**
	 * @param catalog the catalog, or null for the connection's
	 * @param schema the schema, or null
	 * @return new elements for the tables, views and materialized views
	 */
	public List<ETDatabaseElement> getTables(String catalog, final String schema) throws SQLAssistException {
		final String cat = catalog != null ? catalog : getDefaultCatalog();
		List<ETDatabaseElement> tables = get("tables\u0000" + cat + "\u0000" + schema, //$NON-NLS-1$ //$NON-NLS-2$
				Collections.<ETDatabaseElement>emptyList(), new Reader<List<ETDatabaseElement>>() {
					public List<ETDatabaseElement> read(DatabaseMetaData metaData) throws SQLException {
						List<ETDatabaseElement> list = new ArrayList<ETDatabaseElement>();
						try (ResultSet rs = metaData.getTables(cat, schema, "%", null)) { //$NON-NLS-1$
							while (rs.next()) {
								String kind = String.valueOf(rs.getString("TABLE_TYPE")).toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
								EnumObjectType type = kind.contains("MATERIALIZED") ? EnumObjectType.MATERIALIZED_VIEW //$NON-NLS-1$
										: kind.contains("VIEW") ? EnumObjectType.VIEW : EnumObjectType.TABLE; //$NON-NLS-1$
								list.add(new ETDatabaseElement(type, rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), //$NON-NLS-1$ //$NON-NLS-2$
										rs.getString("TABLE_NAME"))); //$NON-NLS-1$
							}
						}
						return list;
					}
				});
		return copies(tables);
	}

	/** @return new elements for the tables and views of that name, found without regard to case. */
	public List<ETDatabaseElement> findTables(String catalog, String schema, String name) throws SQLAssistException {
		List<ETDatabaseElement> found = new ArrayList<ETDatabaseElement>();
		for (ETDatabaseElement table : getTables(catalog, schema))
			if (modelUtil.namesEqual(table.getName(), name))
				found.add(table);
		// an exact match hides the others
		for (ETDatabaseElement table : found)
			if (table.getName().equals(name))
				return Collections.singletonList(table);
		return found;
	}

	/** @return new elements for the columns of a catalog table or view, in their order. */
	public List<ETDatabaseColumnElement> getColumns(ETDatabaseElement table) throws SQLAssistException {
		if (table.getName() == null)
			return Collections.emptyList();
		final String cat = table.getCatalog() != null ? table.getCatalog() : getDefaultCatalog();
		final String schema = table.getSchema();
		final String name = table.getName();
		final ETDatabaseElement prototype = new ETDatabaseElement(table.getType(), cat, schema, name);
		List<ETDatabaseColumnElement> columns = get("columns\u0000" + cat + "\u0000" + schema + "\u0000" + name, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Collections.<ETDatabaseColumnElement>emptyList(), new Reader<List<ETDatabaseColumnElement>>() {
					public List<ETDatabaseColumnElement> read(DatabaseMetaData metaData) throws SQLException {
						List<ETDatabaseColumnElement> list = new ArrayList<ETDatabaseColumnElement>();
						try (ResultSet rs = metaData.getColumns(cat, schema, name, "%")) { //$NON-NLS-1$
							while (rs.next()) {
								ETDatabaseColumnElement column = new ETDatabaseColumnElement(prototype, rs.getString("COLUMN_NAME")); //$NON-NLS-1$
								column.setDatatypeName(rs.getString("TYPE_NAME")); //$NON-NLS-1$
								column.setSize(rs.getInt("COLUMN_SIZE")); //$NON-NLS-1$
								column.setPrecision(rs.getInt("COLUMN_SIZE")); //$NON-NLS-1$
								column.setScale(rs.getInt("DECIMAL_DIGITS")); //$NON-NLS-1$
								column.setPosition(rs.getInt("ORDINAL_POSITION")); //$NON-NLS-1$
								list.add(column);
							}
						}
						return list;
					}
				});
		List<ETDatabaseColumnElement> copies = new ArrayList<ETDatabaseColumnElement>(columns.size());
		for (ETDatabaseColumnElement column : columns)
			copies.add(column.copy(table));
		return copies;
	}

	/**
	 * @param catalog the catalog, or null for the connection's
	 * @return new elements for the procedures and functions, each with its
	 *         parameters as children (a function's return value left out)
	 */
	public List<ETDatabaseElement> getRoutines(String catalog, final String schema) throws SQLAssistException {
		final String cat = catalog != null ? catalog : getDefaultCatalog();
		List<ETDatabaseElement> routines = get("routines\u0000" + cat + "\u0000" + schema, //$NON-NLS-1$ //$NON-NLS-2$
				Collections.<ETDatabaseElement>emptyList(), new Reader<List<ETDatabaseElement>>() {
					public List<ETDatabaseElement> read(DatabaseMetaData metaData) throws SQLException {
						return readRoutines(metaData, cat, schema);
					}
				});
		return copies(routines);
	}

	/** @return new elements for the routines of that name, found without regard to case. */
	public List<ETDatabaseElement> findRoutines(String catalog, String schema, String name) throws SQLAssistException {
		List<ETDatabaseElement> found = new ArrayList<ETDatabaseElement>();
		for (ETDatabaseElement routine : getRoutines(catalog, schema))
			if (modelUtil.namesEqual(routine.getName(), name))
				found.add(routine);
		return found;
	}

	private static List<ETDatabaseElement> readRoutines(DatabaseMetaData metaData, String catalog, String schema)
			throws SQLException {
		Map<String, ETDatabaseElement> routines = new LinkedHashMap<String, ETDatabaseElement>();
		try (ResultSet rs = metaData.getProcedures(catalog, schema, "%")) { //$NON-NLS-1$
			while (rs.next()) {
				EnumObjectType type = rs.getShort("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult //$NON-NLS-1$
						? EnumObjectType.FUNCTION : EnumObjectType.PROCEDURE;
				ETDatabaseElement routine = new ETDatabaseElement(type, rs.getString("PROCEDURE_CAT"), //$NON-NLS-1$
						rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
				routine.setSpecific(specific(rs.getString("SPECIFIC_NAME"), routine.getName())); //$NON-NLS-1$
				routine.setChildren(new ArrayList<ETDatabaseColumnElement>());
				routines.put(key(routine.getSchema(), routine.getName(), routine.getSpecific()), routine);
			}
		}
		try (ResultSet rs = metaData.getProcedureColumns(catalog, schema, "%", "%")) { //$NON-NLS-1$ //$NON-NLS-2$
			while (rs.next()) {
				int kind = rs.getShort("COLUMN_TYPE"); //$NON-NLS-1$
				String name = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
				if (name == null || kind == DatabaseMetaData.procedureColumnReturn || kind == DatabaseMetaData.procedureColumnResult)
					continue;
				ETDatabaseElement routine = routines.get(key(rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
						specific(rs.getString("SPECIFIC_NAME"), rs.getString("PROCEDURE_NAME")))); //$NON-NLS-1$ //$NON-NLS-2$
				if (routine == null)
					continue;
				ETDatabaseColumnElement parameter = new ETDatabaseColumnElement(routine, name);
				parameter.setDatatypeName(rs.getString("TYPE_NAME")); //$NON-NLS-1$
				parameter.setPrecision(rs.getInt("PRECISION")); //$NON-NLS-1$
				parameter.setScale(rs.getInt("SCALE")); //$NON-NLS-1$
				int length = rs.getInt("LENGTH"); //$NON-NLS-1$
				parameter.setSize(length > 0 ? length : parameter.getPrecision());
				parameter.setPosition(rs.getInt("ORDINAL_POSITION")); //$NON-NLS-1$
				routine.getChildren().add(parameter);
			}
		}
		for (ETDatabaseElement routine : routines.values())
			Collections.sort(routine.getChildren(), new Comparator<ETDatabaseColumnElement>() {
				public int compare(ETDatabaseColumnElement p1, ETDatabaseColumnElement p2) {
					return p1.getPosition() - p2.getPosition();
				}
			});
		return new ArrayList<ETDatabaseElement>(routines.values());
	}

	private static String specific(String specificName, String name) {
		return specificName == null || specificName.equals(name) ? null : specificName;
	}

	private static String key(String schema, String name, String specific) {
		return schema + "\u0000" + name + "\u0000" + specific; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static List<ETDatabaseElement> copies(List<ETDatabaseElement> elements) {
		List<ETDatabaseElement> copies = new ArrayList<ETDatabaseElement>(elements.size());
		for (ETDatabaseElement element : elements)
			copies.add(element.copy());
		return copies;
	}
}
