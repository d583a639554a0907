/*
 * Handles request callback events only when a SQL log manager exists and statement logging is
 * enabled. Execute-end events log an elapsed time under the current statement id. Error events log
 * the exception message and exception with that id. Request-end events remove the id from the
 * statement observer. A shared instance is exposed through getSqlEditorLog.
 */
package com.lanronia.ui.internal.execution.log;

import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETSQLStatementObserver;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETRequestCallbackEvent;
import com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventListener;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SQLLogSupport implements IETRequestCallbackEventListener {
    private static final BigDecimal ONE_MILLION = new BigDecimal(1000000);
    /**
     * Elapsed nanoseconds divided by ONE_MILLION give milliseconds with at most two decimals:
     * 1,234,567 ns becomes 1.234567, printed as "1.23".
     */
    private static final NumberFormat ELAPSED_TIME_OUTPUT_FORMAT = new DecimalFormat("#######.##"); //$NON-NLS-1$
    private static final SQLLogSupport SQL_EDITOR_LOG = new SQLLogSupport();

    @Override
    public void receiveRequestCallback(ETRequestCallbackEvent event) {
        IETSQLLogManager sqlLogManager = ETTalonCore.getSQLLogManager();
        if (sqlLogManager != null && sqlLogManager.isSQLStatementLoggingEnabled()) {
            // Type 3 carries the exception in event.value, and it is logged with an empty editor
            // id.
            switch (event.type.getValue()) {
                case 5:
                    onExecuteEnd();
                    break;
                case 2:
                    onRequestEnd();
                    break;
                case 3:
                    //TODO set the editorId to the proper value
                    onError((Exception) event.value, ""); //$NON-NLS-1$
                    break;
                default:
                    // No actions on this event
            }
        }
    }

    private void onExecuteEnd() {
        long end = System.nanoTime();
        Long id = getId();
        IETSQLLogManager sqlLogManager = ETTalonCore.getSQLLogManager();
        if (sqlLogManager != null && sqlLogManager.isSQLStatementLoggingEnabled()) {
            sqlLogManager.log("com.lanronia.sqleditor", id, getElapsedTime(id, end));
        }
    }

    private void onError(Exception exe, String editorId) {
        String exceptionMessage = exe.getMessage();
        IETSQLLogManager sqlLogManager = ETTalonCore.getSQLLogManager();
        if (sqlLogManager != null && sqlLogManager.isSQLStatementLoggingEnabled()) {
            // A null exception message is logged as an empty string. getId().longValue() requires
            // the observer to still hold an id.
            sqlLogManager.log(4, "com.lanronia.sqleditor",
                    exceptionMessage == null ? "" : exceptionMessage, exe, "", getId().longValue(), editorId); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    private void onRequestEnd() {
        // Runs at request end, so getId calls for later events of the same request see whatever
        // the observer holds after removal.
        ETSQLStatementObserver.removeId();
    }

    private Long getId() {
        return ETSQLStatementObserver.getID();
    }

    private String getElapsedTime(long start, long end) {
        // Dividing by a power of ten always terminates, so BigDecimal.divide gives an exact result
        // before the conversion to double.
        BigDecimal elapsedTime = (new BigDecimal(end).subtract(new BigDecimal(start))).divide(ONE_MILLION);
        return ELAPSED_TIME_OUTPUT_FORMAT.format(elapsedTime.doubleValue());
    }

    public static SQLLogSupport getSqlEditorLog() {
        return SQL_EDITOR_LOG;
    }
}
