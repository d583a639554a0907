package com.lanronia.ui.internal.execution.events;

import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorEvent;
import com.lanronia.ui.sqleditor.SQLEditor;
import com.idera.sql.model.ifaces.IStatementContainer;

import org.eclipse.jface.text.ITextSelection;

public class SQLEditorEvent implements ISQLEditorEvent {
    private ISQLEditor editor;
    private IStatementContainer[] statements = null;
    private String sqlText = null;
    private int sqlTextOffset = 0;
    private int sqlTextLength = 0;
    private int sqlTextStartLine = 0;
    private int sqlTextEndLine = 0;
    private boolean executeAsBatch = false;

    /**
     * Class constructor.
     * 
     * @param editor SQL Editor associated with this event
     * @param sqlText SQL text associated with this event
     * @param executeAsBatch executing the SQL text as a batch
     */
    public SQLEditorEvent(SQLEditor editor, String sqlText, boolean executeAsBatch) {
        this.editor = editor;
        this.sqlText = sqlText;
        this.executeAsBatch = executeAsBatch;
    }

    /**
     * Class constructor.
     * 
     * @param editor SQL Editor associated with this event
     * @param textSelection text selection associated with this event
     */
    public SQLEditorEvent(SQLEditor editor, ITextSelection textSelection, boolean executeAsBatch) {
        this.editor = editor;

        if (textSelection != null) {
            sqlText = textSelection.getText();
            sqlTextOffset = textSelection.getOffset();
            sqlTextLength = textSelection.getLength();
            sqlTextStartLine = textSelection.getStartLine();
            sqlTextEndLine = textSelection.getEndLine();
        }

        this.executeAsBatch = executeAsBatch;
    }

    /**
     * Class constructor.
     * 
     * @param editor SQL Editor associated with this event
     * @param statements SQL statements associated with this event
     * @param executeAsBatch executing the SQL text as a batch
     */
    public SQLEditorEvent(SQLEditor editor, IStatementContainer[] statements, int startingLine, boolean executeAsBatch) {
        this.editor = editor;
        this.statements = statements;
        this.executeAsBatch = executeAsBatch;
        this.sqlTextStartLine = startingLine;
    }

    @Override
    public String getSQLText() {
        return sqlText;
    }

    public int getSQLTextOffset() {
        return sqlTextOffset;
    }

    public int getSQLTextLength() {
        return sqlTextLength;
    }

    @Override
    public int getSQLTextStartLine() {
        return sqlTextStartLine;
    }

    public int getSQLTextEndLine() {
        return sqlTextEndLine;
    }

    public boolean getExecuteAsBatch() {
        return executeAsBatch;
    }

    @Override
    public IStatementContainer[] getStatements() {
        return statements;
    }

    public void setEditor(ISQLEditor editor) {
        this.editor = editor;
    }

    public ISQLEditor getEditor() {
        return editor;
    }
}
