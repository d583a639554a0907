package com.lanronia.ui.internal.sqlassist.hyperlink;

import com.lanronia.ui.actions.SQLHyperlinkCommandAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.texteditor.ITextEditor;

public class SQLObjectHyperlinkDetector implements IHyperlinkDetector
{
    private ITextEditor textEditor;

    /**
     * Initialize using the supplied text editor
     * 
     * @param editor
     *            The editor for which to detect hyperlinks
     */
    public SQLObjectHyperlinkDetector(ITextEditor editor)
    {
        assert (editor != null);
        textEditor = editor;
    }

    /**
     * Returns the hyperlinks at the offset of the given region, using the editor's
     * hyperlink action.
     * 
     * @return the hyperlinks found, or null if there are none.
     */
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
    {
        if (region == null || region.getOffset() < 0)
        {
            return null;
        }

        IAction action = textEditor.getAction("HyperlinkAction"); //$NON-NLS-1$
        if ((action != null) && (action instanceof SQLHyperlinkCommandAction))
        {
            SQLHyperlinkCommandAction hyperlinkAction = (SQLHyperlinkCommandAction) action;
            return hyperlinkAction.getHyperlinks(region.getOffset());
        }

        return null;
    }
}
