/*
 * Turns a parsed SQL problem into an editor annotation, choosing its type string from the
 * problem's kind and severity. The public createAnnotation picks one of the type constants defined
 * in SQLAnnotationSupport. The private overload then builds the object. A fixable transformation
 * problem becomes a SQLFixableTransformationProblemAnnotation that carries its transformation type
 * and parser version. Every other problem becomes a plain persistent Annotation whose text is the
 * problem message.
 */
package com.lanronia.ui.sqleditor.internal.annotations;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.source.Annotation;

class SQLAnnotationFactory {
    
    public Annotation createAnnotation(SQLProblem sqlProblem) {
        SQLProblem.EnumSQLProblemType problemType = sqlProblem.getType();
        EnumSeverityLevel severityLevel = sqlProblem.getSeverity();
        // Stays null when the severity is neither ERROR nor WARNING, or when the problem kind
        // matches none of the three branches; the annotation is still created, with that null
        // type.
        String type = null;
        
        if (problemType == SQLProblem.EnumSQLProblemType.SYNTACTIC) {
            switch (severityLevel) {
            case ERROR:
                type = SQLAnnotationSupport.DEFAULT_ERROR;
                break;
            case WARNING:
                type = SQLAnnotationSupport.DEFAULT_WARNING;
                break;
            default:
                break;
            }
        } 
        else if (problemType == SQLProblem.EnumSQLProblemType.SEMANTIC) {
            switch (severityLevel) {
            case ERROR:
                type = SQLAnnotationSupport.SEMANTIC_ERROR;
                break;
            case WARNING:
                type = SQLAnnotationSupport.SEMANTIC_WARNING;
                break;
            default:
                break;
            }
        }
        else if (problemType == SQLProblem.EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION) {
        	switch (severityLevel) {
            case ERROR:
                type = SQLAnnotationSupport.TRANSFORMATION_ERROR;
                break;
            case WARNING:
                type = SQLAnnotationSupport.TRANSFORMATION_WARNING;
                break;
            default:
                break;
            }
        }
        return createAnnotation(sqlProblem, type);
    }
    
    /**
     * Whether a problem is fixable matters only for transformation problems; a fixable syntactic
     * or semantic problem still gets a plain Annotation.
     */
    private Annotation createAnnotation(SQLProblem sqlProblem, String type) {
        String text = sqlProblem.getMessage();
        Annotation annotation = null;
        
        if(sqlProblem.getType() == SQLProblem.EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION &&
        		sqlProblem.isFixable()) {
        	// The sub-type of a fixable transformation problem must be an EnumTransformationType,
        	// or this cast throws ClassCastException.
        	EnumTransformationType transfType = (EnumTransformationType) sqlProblem.getSubType();
        	EnumParserVersion parserVersion = sqlProblem.getParserVersion();
        	annotation = new SQLFixableTransformationProblemAnnotation(type, text, transfType, parserVersion);
        }
        else
        	annotation = new Annotation(type, true, text);
        
        return annotation;
        
    }
   
}
