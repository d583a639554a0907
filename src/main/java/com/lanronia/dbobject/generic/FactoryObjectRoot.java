package com.lanronia.dbobject.generic;

/**
 * Creates the object model's objects by their kind.
 */
public final class FactoryObjectRoot {

	private FactoryObjectRoot() {
	}

	/**
	 * @return a new, unnamed object of the kind: a {@link Datatype}
	 * @throws IllegalArgumentException for a kind that has no unnamed object
	 */
	public static Object create(EnumObjectType type) {
		if (type == EnumObjectType.DATATYPE)
			return new Datatype();
		throw new IllegalArgumentException("No object model for " + type); //$NON-NLS-1$
	}

	/**
	 * @param parent the object the new one belongs to, or null
	 * @return a new object of the kind with the name: a {@link Column} or a
	 *         {@link Datatype}
	 * @throws IllegalArgumentException for a kind that has no object model
	 */
	public static Object create(EnumObjectType type, String name, Object parent) {
		if (type == EnumObjectType.COLUMN)
			return new Column(name);
		if (type == EnumObjectType.DATATYPE) {
			Datatype datatype = new Datatype();
			datatype.setName(name);
			return datatype;
		}
		throw new IllegalArgumentException("No object model for " + type); //$NON-NLS-1$
	}
}
