/*
 * Adapts an IHyperlinkResolver to the editor hyperlink API. The resolver's region and each
 * resolved SQL object are wrapped in adapters, and a failed or empty resolution gives null. open()
 * checks whether the attached SQLEditor's content provider is connected. If it is not, open() asks
 * for a connection, passes a callback holding this container, and stops. Otherwise it goes
 * straight to callbackHyperlinkContainer, which lets SQLHyperlinkCommandAction choose one
 * hyperlink and opens it. setTextEditor should be called before open.
 */
package com.lanronia.ui.internal.sqlassist.hyperlink;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.actions.SQLHyperlinkCommandAction;
import com.lanronia.ui.sqleditor.SQLEditor;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Resolves and opens the hyperlinks for an SQL object in the editor.
 */
public class SQLHyperlinkContainer implements ISQLHyperlinkContainer
{

    /**
     * The logger is checked for null before use.
     */
    private static final Log LOG = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), 
                                        SQLHyperlinkContainer.class);

    private IHyperlinkResolver hyperlinkAnalyzer;
    /**
     * Stays null until setTextEditor is called, and then open() skips the connect step.
     */
    private ITextEditor editor = null;

    public SQLHyperlinkContainer(IHyperlinkResolver hyperlinkAnalyzer)
    {
        // The check runs only when assertions are enabled, so a null resolver can still get
        // through and fail later.
        assert (hyperlinkAnalyzer != null);
        this.hyperlinkAnalyzer = hyperlinkAnalyzer;
    }

    @Override
    public void setTextEditor(ITextEditor textEditor)
    {
        editor = textEditor;
    }

    public IRegion getHyperlinkRegion()
    {
        try
        {
            // The resolver's region is wrapped so that it fits the JFace IRegion type.
            return new HyperlinkRegionAdapter(hyperlinkAnalyzer.getHyperlinkRegion());
        }
        catch (SQLAssistException e)
        {
            // This is intentional...just dont return a region
        }
        // Reached only when the resolver throws SQLAssistException.
        return null;
    }

    @SuppressWarnings("unchecked")
	public IHyperlink[] resolveHyperlinks()
    {
        try
        {
            Collection<SQLObjectHyperlink> hyperlinkCol = hyperlinkAnalyzer.resolveHyperlink();
            // A null or empty result falls through to the same log-and-return-null path as an
            // exception.
            if ((hyperlinkCol != null) && (hyperlinkCol.size() > 0))
            {
                // The array size matches the collection, and the adapters fill it in iteration
                // order. For example, three resolved objects give indexes 0 to 2.
                IHyperlink[] hyperlinks = new IHyperlink[hyperlinkCol.size()];
                Iterator<SQLObjectHyperlink> hyperlinkIterator = hyperlinkCol.iterator();
                int i = 0;
                while (hyperlinkIterator.hasNext())
                {
                    hyperlinks[i] = new ETHyperlinkAdapter(hyperlinkIterator.next());
                    ++i;
                }

                return hyperlinks;
            }

        }
        catch (SQLAssistException e)
        {
            // treated as no hyperlink found
        }
        
        // log that no hyperlink was found.
        if (LOG != null)
        {
        	// Logged both for an empty result and for a resolver failure.
        	LOG.info(Messages.SQLHyperlinkContainer_NoObject);
        }
        // Callers get null rather than an empty array when nothing resolves.
        return null;
    }

    /**
     * Force a connect to the content provider before doing hyperlinking
     */
    @Override
    public void open()
    {
        // instanceof is false for a null editor, so without an SQLEditor hyperlinking starts at
        // once.
        if (editor instanceof SQLEditor)
        {
            IETDBContentProvider provider =((SQLEditor) editor).getContentProvider();
            if ((provider != null) && !provider.isConnected())
            {
                HyperlinkContainerConnectCallback call = new HyperlinkContainerConnectCallback(this);

                ((SQLEditor) editor).connectToProvider(true, false, call);

                // Returns without opening anything, because hyperlinking now waits on the connect
                // callback.
                return;
            }
        }

        callbackHyperlinkContainer();
    }

    /**
     * Callback to continue hyperlinking after current content provider completes connect attempt
     */
    public void callbackHyperlinkContainer()
    {
        setTextEditor(editor);
        // We are going to choose which hyperlink to open.
        // This method has the ability to return null.
        IHyperlink hyperlink = SQLHyperlinkCommandAction.hyperlinkChooser(resolveHyperlinks(), editor);
        // Nothing opens when the chooser gets no hyperlinks or makes no choice.
        if (hyperlink != null)
            hyperlink.open();
    }

    public EnumObjectType getHyperlinkObjectType()
    {
        return hyperlinkAnalyzer.getObjectType();
    }

    public String getTypeLabel()
    {
        // No type label is supplied, so null is returned.
        return null;
    }

    @Override
    public String getHyperlinkText()
    {
        // No hover text is supplied, so null is returned.
        return null;
    }

}
