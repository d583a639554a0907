/*
 * Base for expression-optimization quick fixes: it maps a marker's offset and length onto SQL
 * fragments, and each subclass only picks a transformer and a label. getProblemFragment searches
 * only the statement's WHERE clause, climbing from the token at the offset to a matching condition
 * fragment, while getStatementAtStartPosition climbs from the same offset to the nearest DML
 * statement.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import com.lanronia.ui.sqleditor.internal.corrections.TransformationMarkerAnnotationResolution;
import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

@SuppressWarnings( "restriction" )
public abstract class AbstractExpressionOptimizationResolution extends TransformationMarkerAnnotationResolution {

    public AbstractExpressionOptimizationResolution( int problemId ) {
        super( problemId );
    }

    @Override
    protected ISQLFragment getProblemFragment( ISQLFragment stm, int start, int length ) {

        if ( stm == null ) {
            return null;
        }

        ISQLFragment problemFragment = null;
        // Only the WHERE clause is searched, so a statement with no WHERE clause yields null.
        IWhereClause where = (IWhereClause) stm.getFragment( EnumFragmentType.WHERECLAUSE );
        if ( where != null ) {
            ITokenDescriptor startToken = where.getTokenAtPos( start );
            // An offset that falls on no token of the clause also yields null.
            if ( startToken == null ) {
                return problemFragment;
            }
            problemFragment = startToken.getParentFragment();

            // Walk up to the enclosing condition, or to a condition body spanning exactly the marked length
            while ( ( problemFragment != null )
                && ( ( problemFragment.getType() != EnumFragmentType.CONDITION ) && ( ( ( problemFragment.getType() != EnumFragmentType.CONDITIONBODY )
                    || ( problemFragment.getSQLLength() != length ) ) ) ) ) {
                // A CONDITION stops the climb at any size, but a CONDITIONBODY stops it only if
                // its SQL length equals length: with length 9, a 12-character body is passed over.
                // Climbing past the root leaves null.
                problemFragment = problemFragment.getParent();
            }

        }

        return problemFragment;
    }

    @Override
    protected ISQLFragment getStatementAtStartPosition( ISQLFragment stm, int start ) {
        if ( stm != null ) {
            ITokenDescriptor startToken = stm.getTokenAtPos( start );
            if ( startToken != null ) {
                ISQLFragment parent = startToken.getParentFragment();
                while ( parent != null ) {
                    if ( parent instanceof IDMLStatement ) {
                        return parent;
                    }
                    parent = parent.getParent();
                }
            } else {
                // With no token at the offset, the fragment passed in is returned unchanged.
                return stm;
            }
        }
        // Also reached when no ancestor is an IDMLStatement, so null comes back only when stm is
        // null.
        return stm;
    }

}
