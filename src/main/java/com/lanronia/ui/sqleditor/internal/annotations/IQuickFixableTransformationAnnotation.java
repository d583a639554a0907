package com.lanronia.ui.sqleditor.internal.annotations;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.quickassist.IQuickFixableAnnotation;

public interface IQuickFixableTransformationAnnotation extends
		IQuickFixableAnnotation {
	
	/**
	 * @return the <code>EnumTransformationType</code> of the annotated problem
	 */
	EnumTransformationType getTransformationType();
	
	/**
	 * @return value of <code>EnumParserVersion</code>
	 */
	EnumParserVersion getParserVersion();
}
