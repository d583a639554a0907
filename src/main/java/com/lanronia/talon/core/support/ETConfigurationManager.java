package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.internal.preferences.legacy.PreferenceForwarder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The registry of datasources, their content providers, the bindings of
 * editors to them and the core preferences.
 * <p>
 * The datasources are read from {@value #DATASOURCES_FILE} in the settings
 * folder: the system property {@value #SETTINGS_PROPERTY}, by default
 * {@code .metadata/.plugins/com.lanronia.sqleditor} in the workspace. One
 * datasource is a group of lines {@code id.field=value} with the fields
 * alias, serverType (an EnumServerType name: MYSQL for MariaDB), url (JDBC),
 * user, password, catalog (the default one) and category. The bindings of
 * files are kept in {@value #BINDINGS_FILE} beside it.
 */
public final class ETConfigurationManager {

	public static final String SETTINGS_PROPERTY = "com.lanronia.sqleditor.settings"; //$NON-NLS-1$
	public static final String DATASOURCES_FILE = "datasources.properties"; //$NON-NLS-1$
	public static final String BINDINGS_FILE = "bindings.properties"; //$NON-NLS-1$

	private static Map<String, IETDatasource> datasources;
	private static final Map<String, IETContentProvider> contentProviders = new HashMap<String, IETContentProvider>();
	private static SQLEditorConfigModel configModel;
	private static Preferences preferences;

	private ETConfigurationManager() {
	}

	/** @return the folder of the datasources and bindings files. */
	public static File getSettingsFolder() {
		String folder = System.getProperty(SETTINGS_PROPERTY);
		if (folder != null)
			return new File(folder);
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".metadata/.plugins/com.lanronia.sqleditor") //$NON-NLS-1$
				.toFile();
	}

	private static synchronized Map<String, IETDatasource> datasources() {
		if (datasources == null) {
			datasources = new LinkedHashMap<String, IETDatasource>();
			Properties file = new Properties();
			try (InputStream in = new FileInputStream(new File(getSettingsFolder(), DATASOURCES_FILE))) {
				file.load(in);
			}
			catch (IOException e) {
				// no datasources defined
			}
			Map<String, Properties> byId = new HashMap<String, Properties>();
			for (String key : file.stringPropertyNames()) {
				int dot = key.lastIndexOf('.');
				if (dot <= 0)
					continue;
				String id = key.substring(0, dot);
				if (!byId.containsKey(id))
					byId.put(id, new Properties());
				byId.get(id).setProperty(key.substring(dot + 1), file.getProperty(key));
			}
			List<IETDatasource> list = new ArrayList<IETDatasource>();
			for (Map.Entry<String, Properties> entry : byId.entrySet())
				list.add(new ETDatasource(serverIdentifier(entry.getKey(), entry.getValue())));
			Collections.sort(list, new Comparator<IETDatasource>() {
				public int compare(IETDatasource a, IETDatasource b) {
					return a.getAlias().compareToIgnoreCase(b.getAlias());
				}
			});
			for (IETDatasource datasource : list)
				datasources.put(datasource.getUniqueIdentifier(), datasource);
		}
		return datasources;
	}

	private static ServerIdentifier serverIdentifier(String id, Properties fields) {
		ServerIdentifier server = new ServerIdentifier();
		server.setUniqueIdentifier(id);
		server.setAlias(fields.getProperty("alias", id)); //$NON-NLS-1$
		server.setServerType(EnumServerType.get(fields.getProperty("serverType"))); //$NON-NLS-1$
		server.setUrl(fields.getProperty("url")); //$NON-NLS-1$
		server.setUser(fields.getProperty("user")); //$NON-NLS-1$
		server.setPassword(fields.getProperty("password")); //$NON-NLS-1$
		server.setCatalog(fields.getProperty("catalog")); //$NON-NLS-1$
		server.setCategory(fields.getProperty("category")); //$NON-NLS-1$
		return server;
	}

	/** @return the datasources, by alias. */
	public static IETDatasource[] getDatasources() {
		return datasources().values().toArray(new IETDatasource[0]);
	}

	public static IETDatasource getDatasourcebyID(String id) {
		return id == null ? null : datasources().get(id);
	}

	public static boolean isRegisteredDatasourceID(String id) {
		return getDatasourcebyID(id) != null;
	}

	/** @return the content provider of the datasource, one per datasource; null for an unknown id. */
	public static IETContentProvider getContentProviderforDatasource(String id) {
		IETDatasource datasource = getDatasourcebyID(id);
		if (datasource == null)
			return null;
		synchronized (contentProviders) {
			IETContentProvider provider = contentProviders.get(id);
			if (provider == null) {
				provider = new ETDBContentProvider(datasource);
				contentProviders.put(id, provider);
			}
			return provider;
		}
	}

	/** @return the content provider of the datasource the editor is bound to, or null. */
	public static IETContentProvider getEditorContentProvider(String editorId) {
		SQLEditorConfigElement element = getSQLEditorConfigModel().getConfigElement(editorId);
		return element == null ? null : getContentProviderforDatasource(element.getDatasourceID());
	}

	/** Told the content provider of the editor the user works in; nothing reads it, so it is not kept. */
	public static void setCurrentContentProvider(IETContentProvider provider) {
	}

	public static synchronized SQLEditorConfigModel getSQLEditorConfigModel() {
		if (configModel == null)
			configModel = new SQLEditorConfigModel(new File(getSettingsFolder(), BINDINGS_FILE));
		return configModel;
	}

	/**
	 * @return the core preferences: parsing (SQLEDITOR_PARSER_ENABLED), the
	 *         largest file parsed in KB (SQLEDITOR_FILE_SIZE), ...
	 */
	public static synchronized Preferences getPreferences() {
		if (preferences == null) {
			Bundle bundle = FrameworkUtil.getBundle(ETConfigurationManager.class);
			preferences = bundle == null ? new Preferences() : new PreferenceForwarder(bundle.getSymbolicName());
			preferences.setDefault("SQLEDITOR_PARSER_ENABLED", true); //$NON-NLS-1$
			preferences.setDefault("SQLEDITOR_FILE_SIZE", 700); //$NON-NLS-1$
			preferences.setDefault("SHOW_SEMANTIC_VALIDATION_PROBLEMS", true); //$NON-NLS-1$
			preferences.setDefault("DDLEXTRACT_INDEXES", true); //$NON-NLS-1$
			preferences.setDefault("DDLEXTRACT_CHECK_CONSTRAINTS", true); //$NON-NLS-1$
			preferences.setDefault("DDLEXTRACT_STORAGE_INFO", true); //$NON-NLS-1$
		}
		return preferences;
	}
}
