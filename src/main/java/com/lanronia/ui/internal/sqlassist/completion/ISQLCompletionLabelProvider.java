package com.lanronia.ui.internal.sqlassist.completion;

import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

/**
 * Provide label descriptors for completion elements
 */
public interface ISQLCompletionLabelProvider {
    /**
     * Retrieve the label for the element. Element should not be null.
     * 
     * @param element
     * @return Label
     */
    public ISQLCompletionPresentation getLabel(IETCompletionElement element);
}
