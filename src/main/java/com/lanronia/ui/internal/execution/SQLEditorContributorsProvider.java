/*
 * Lazily loads the registered SQL editor update listeners and results views, each from its own
 * extension point id, and caches them in one eagerly created shared instance reached through
 * instance().
 */
package com.lanronia.ui.internal.execution;

import com.lanronia.talon.core.model.sqleditor.ISQLEditorUpdateListener;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.ui.internal.resultsview.IResultsView;

import java.util.List;

public final class SQLEditorContributorsProvider {
    private static SQLEditorContributorsProvider contributorsProvider = new SQLEditorContributorsProvider();

    public static SQLEditorContributorsProvider instance() {
        return contributorsProvider;
    }

    private SQLEditorContributorsProvider() {
    }

    private List<ISQLEditorUpdateListener> updateListeners;
    private List<IResultsView> resultsView;

    /**
     * Synchronized so that concurrent first callers trigger only one lookup. After that, the same
     * list object is returned on every call. If the lookup yields null, the next call looks it up
     * again.
     */
    public synchronized List<ISQLEditorUpdateListener> getUpdateListeners() {
        if (updateListeners == null) {
            updateListeners = ETTalonCore.retrieveExtensionPoints("com.lanronia.sqleditor.updateListener",
                    ISQLEditorUpdateListener.class);
        }
        return updateListeners;
    }

    /**
     * Works like getUpdateListeners but for results views and the results view extension point id,
     * with its own cached list.
     */
    public synchronized List<IResultsView> getResultsView() {
        if (resultsView == null) {
            resultsView = ETTalonCore.retrieveExtensionPoints("com.lanronia.sqleditor.resultsview2",
                    IResultsView.class);
        }
        return resultsView;
    }
}
