/*
 * Names the annotation type ids for SQL problems, one warning id and one error id for each problem
 * kind, and maps a kind to its pair. Syntactic problems use the platform text editor's standard
 * warning and error types, while semantic and transformation problems have their own ids.
 * SQLAnnotationFactory assigns these ids and SQLAnnotationModelUpdater removes by them, so the two
 * must stay in agreement.
 */
package com.lanronia.ui.sqleditor.internal.annotations;

import com.lanronia.talon.core.framework.SQLProblem;

public final class SQLAnnotationSupport {
    public static final String DEFAULT_WARNING = "org.eclipse.ui.workbench.texteditor.warning";
    public static final String DEFAULT_ERROR = "org.eclipse.ui.workbench.texteditor.error";
    public static final String SEMANTIC_WARNING = "com.lanronia.sqleditor.semantic.warning";
    public static final String SEMANTIC_ERROR = "com.lanronia.sqleditor.semantic.error";
    public static final String TRANSFORMATION_WARNING = "com.lanronia.sqleditor.transformation.warning";
    public static final String TRANSFORMATION_ERROR = "com.lanronia.sqleditor.transformation.error";

    private SQLAnnotationSupport() {
    }

    /**
     * Any other kind gets an empty array, so a removal by it matches nothing. A null kind throws
     * NullPointerException at the first equals call.
     */
    public static String[] getAnnotationTypes(SQLProblem.EnumSQLProblemType problemType) {
        if(problemType.equals(SQLProblem.EnumSQLProblemType.SYNTACTIC)) {
            return new String[] { DEFAULT_WARNING, DEFAULT_ERROR };
        }
        if(problemType.equals(SQLProblem.EnumSQLProblemType.SEMANTIC)) {
            return new String[] { SEMANTIC_WARNING, SEMANTIC_ERROR };
        }
        if(problemType.equals(SQLProblem.EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION)) {
            return new String[] { TRANSFORMATION_WARNING, TRANSFORMATION_ERROR };
        }
        
        return new String[0];
    }
}
