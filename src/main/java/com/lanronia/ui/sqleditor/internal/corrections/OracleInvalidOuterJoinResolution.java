/*
 * Quick fix for an invalid outer join, run through the INVALID_OUTER_JOIN transformation. It
 * targets the expression found by climbing from the token at the marked offset to the first
 * ancestor expression whose SQL length equals the marked length.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import org.apache.commons.logging.Log;

public class OracleInvalidOuterJoinResolution extends TransformationMarkerAnnotationResolution {

    /**
     * Protected and static, so subclasses share this logger unless they declare their own.
     */
    protected static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), OracleInvalidOuterJoinResolution.class);


    public OracleInvalidOuterJoinResolution(int offset) {
        super(offset);
    }

    public String getLabel() {
        return Messages.InvalidOuterJoin_label;
    }

    @Override
    protected ITransformation getTransformer(SQLTransformationsEngine tf) {
        return tf.getTransformer(EnumTransformationType.INVALID_OUTER_JOIN);
    }

    @Override
    protected ISQLFragment getProblemFragment(ISQLFragment statement, int nodeOffset, int length) {
    	// The statement is returned unchanged when it is null or has no token at the offset.
    	ISQLFragment out = statement;
        if (statement != null) {
            // Get the token at node offset
            ITokenDescriptor tok = statement.getTokenAtPos(nodeOffset);
            if (tok == null) {
                return out;
            }

            // Walk up to the enclosing expression of the marked length
            out = tok.getParentFragment();
            // For example, with length 9, a 5-character expression is passed over and its
            // 9-character parent is taken. If no ancestor matches, the loop ends at null and null
            // is returned.
            while(out != null && (out.getType() != EnumFragmentType.EXPRESSION || 
						out.getSQLLength() != length)) {
                out = out.getParent();
            }
        }
        return out;
    }

}
