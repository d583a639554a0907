/*
 * Builds, once when the class loads, a shared table that maps seven database server types to lists
 * of version labels. It then serves that table to a JFace viewer as a two-level tree, with types
 * as roots and labels as their leaves. The static initializer asks ServerVersionUtils for each
 * type's versions, turns each version into a label, and keeps only the first occurrence of each
 * label. The viewer methods and the two public lookups all read that same static map, which
 * nothing here changes after initialization.
 */
package com.lanronia.ui.preferences.templates;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.utils.ServerVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.ListUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContextChooserContentProvider implements
		ITreeContentProvider {

	/**
	 * Keyed by server type; each list holds distinct labels in the order their versions first come
	 * back from ServerVersionUtils.
	 */
	private static HashMap<EnumServerType, List<ServerVersionWrapper>> map;

	static {

		map = new HashMap<EnumServerType, List<ServerVersionWrapper>>();

		EnumServerType[] serverTypes = new EnumServerType[] {
				EnumServerType.DB2, EnumServerType.INTERBASE,
				EnumServerType.FIREBIRD, EnumServerType.ORACLE,
				EnumServerType.SQLSERVER, EnumServerType.SYBASE,
				EnumServerType.OS390 };

		// The label rule differs by type: INTERBASE, SQLSERVER and OS390 bucket by major-number
		// thresholds, FIREBIRD collapses every version to one label, ORACLE goes through
		// computeOracleVersion, and DB2 and SYBASE use the major number as text. For SQLSERVER
		// majors 8, 9, 10, 10, the labels are 2000, 2005, 2008, 2008, and three entries are kept.
		for (int i = 0; i < serverTypes.length; i++) {
			List<String> usedMajorVersions = new ArrayList<String>();
			EnumServerType serverType = serverTypes[i];
			List<ServerVersionWrapper> versions = new ArrayList<ServerVersionWrapper>();
			List<ServerVersion> serverVersions = ServerVersionUtils.getServerVersions(serverType);
			for (ServerVersion serverVersion : serverVersions) {
				String serverVersionMajor = null;
				if (serverType.equals(EnumServerType.INTERBASE)) {
					if (serverVersion.getMajor() < 9) {
						serverVersionMajor = "2007"; //$NON-NLS-1$
					} else {
						serverVersionMajor = "2009"; //$NON-NLS-1$
					}
				} else if (serverType.equals(EnumServerType.FIREBIRD)) {
					serverVersionMajor = "2"; //$NON-NLS-1$
				} else if (serverType.equals(EnumServerType.SQLSERVER)) {
					if (serverVersion.getMajor() < 9) {
						serverVersionMajor = "2000"; //$NON-NLS-1$
					} else if (serverVersion.getMajor() < 10) {
						serverVersionMajor = "2005"; //$NON-NLS-1$
					} else {
						serverVersionMajor = "2008"; //$NON-NLS-1$
					}
				} else if (serverType.equals(EnumServerType.ORACLE)) {
					serverVersionMajor = computeOracleVersion(serverVersion);
				} else if (serverType.equals(EnumServerType.OS390)) {
					if (serverVersion.getMajor() < 9) {
						serverVersionMajor = "8"; //$NON-NLS-1$
					} else {
						serverVersionMajor = "9"; //$NON-NLS-1$
					}
				} else {
					serverVersionMajor = String.valueOf(serverVersion
							.getMajor());
				}
				// The separate string list makes the duplicate check compare label text rather
				// than wrapper objects.
				if (!usedMajorVersions.contains(serverVersionMajor)) {
					usedMajorVersions.add(serverVersionMajor);
					versions.add(new ServerVersionWrapper(serverVersionMajor,
							serverType));
				}
			}
			map.put(serverType, versions);
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Only server types have children; a wrapper or any other element yields null.
		if (parentElement instanceof EnumServerType) {
			if (!map.isEmpty()) {
				return map.get(parentElement).toArray();
			}
		}
		return null;
	}

	/**
	 * Maps a version to a label: below 9 with minor 0 gives the bare major (8.0 gives 8), below 9
	 * otherwise gives 8i (8.1 gives 8i), 9.x gives 9i, 10.x gives 10g, and 11 or above gives 11g.
	 */
	private static String computeOracleVersion(ServerVersion serverVersion) {
		String serverVersionMajor = null;
		if (serverVersion.getMajor() < 9) {
			if (serverVersion.getMinor() < 1) {
				serverVersionMajor = String.valueOf(serverVersion.getMajor());
			} else {
				serverVersionMajor = "8i"; //$NON-NLS-1$
			}
		} else if (serverVersion.getMajor() < 10) {
			serverVersionMajor = "9i"; //$NON-NLS-1$
		} else if (serverVersion.getMajor() < 11) {
			serverVersionMajor = "10g"; //$NON-NLS-1$
		} else {
			serverVersionMajor = "11g"; //$NON-NLS-1$
		}
		return serverVersionMajor;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input argument is ignored; the roots are always the map's keys, in HashMap iteration
		// order.
		if (!map.isEmpty()) {
			return map.keySet().toArray();
		} else {
			return null;
		}
	}

	@Override
	public Object getParent(Object element) {
		// Roots have no parent. For a leaf, the lists are scanned in turn and the first type whose
		// list contains an equal element is returned.
		if (element instanceof EnumServerType) {
			return null;
		} else if (!map.isEmpty()) {
			Set<EnumServerType> keySet = map.keySet();
			Iterator<EnumServerType> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				EnumServerType serverType = (EnumServerType) iterator.next();
				if (map.get(serverType).contains(element)) {
					return serverType;
				}
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Answers true for every server type, even one whose version list came back empty.
		if (element instanceof EnumServerType) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Returns the map's key set view, not a copy, so removing from it changes the shared map.
	 */
	public Set<EnumServerType> getServerTypes() {
		return map.keySet();
	}

	public List<ServerVersionWrapper> getServerVersions(
			EnumServerType serverType) {
		// A null type gets the shared empty list from commons-collections instead of a map lookup.
		if (serverType == null) {
			return ListUtils.EMPTY_LIST;
		}
		return map.get(serverType);
	}

}
