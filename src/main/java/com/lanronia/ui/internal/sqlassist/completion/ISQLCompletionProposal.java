package com.lanronia.ui.internal.sqlassist.completion;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface ISQLCompletionProposal extends ICompletionProposal, Comparable<ISQLCompletionProposal> {
    /**
     * Get order of suggestion in suggestion list
     */
    Integer getSuggestionListOrder();
}
