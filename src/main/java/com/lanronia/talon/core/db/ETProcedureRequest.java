package com.lanronia.talon.core.db;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A stored procedure to call with its argument values.
 */
public class ETProcedureRequest extends ETSQLRequestParameters implements IETProcedureRequest {

	private final ObjectIdentifier objectIdentifier;
	private final Collection<? extends Parameter> parameters;
	private final boolean loadParameters;

	/**
	 * @param parent the owner
	 * @param objectIdentifier the procedure
	 * @param parameters the arguments in the procedure's order, may be null
	 * @param loadParameters whether to read the procedure's parameters from the database
	 */
	public ETProcedureRequest(IETSQLRequestParent parent, ObjectIdentifier objectIdentifier,
			Collection<? extends Parameter> parameters, boolean loadParameters) {
		this.objectIdentifier = objectIdentifier;
		this.parameters = parameters == null ? Collections.<Parameter>emptyList()
				: Collections.unmodifiableList(new ArrayList<Parameter>(parameters));
		this.loadParameters = loadParameters;
	}

	public ObjectIdentifier getObjectIdentifier() {
		return objectIdentifier;
	}

	public Collection<? extends Parameter> getParameters() {
		return parameters;
	}

	public boolean isLoadParameters() {
		return loadParameters;
	}
}
