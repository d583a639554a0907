/*
 * Same outer-join fix and fragment lookup as the Oracle resolution; only the label text differs.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.ui.SQLEditorPlugin;

import org.apache.commons.logging.Log;

public class InvalidOuterJoinResolution extends OracleInvalidOuterJoinResolution {
	/**
	 * Declares its own logger, hiding the parent's static log field.
	 */
	protected static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), InvalidOuterJoinResolution.class);

	public InvalidOuterJoinResolution(int offset) {
		super(offset);
	}

	public String getLabel() {
		return Messages.InvalidOuterJoinResolution_0;
	}

}
