package com.lanronia.ui.internal.sqlassist.completion.templates;

import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;

/**
 * Context type registry that creates and registers an {@link SQLContextType} on demand for any id
 * starting with the SQL context type id.
 */
public class SQLContextTypeRegistry extends ContributionContextTypeRegistry {

	@Override
	public TemplateContextType getContextType(String id) {
		if (id.startsWith(SQLContextType.SQL_CONTEXT_TYPE)) {
			SQLContextType contextType = new SQLContextType(id);
			addContextType(contextType);
			return contextType;
		} else {
			return super.getContextType(id);
		}
	}
}
