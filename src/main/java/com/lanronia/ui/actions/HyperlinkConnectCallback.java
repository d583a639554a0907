package com.lanronia.ui.actions;

import com.lanronia.talon.core.commands.IConnectCallback;

import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * HyperlinkConnectCallback
 * 
 *
 */

public class HyperlinkConnectCallback implements IConnectCallback {

    private IHyperlink[] hyperlinks;
    private ITextEditor editor;

    public HyperlinkConnectCallback(IHyperlink[] hyper, ITextEditor ed) {
        hyperlinks = hyper;
        editor=ed;
    }

    /*
     * @see com.lanronia.talon.core.commands.IConnectCallback#onConnect()
     */
    public void onConnect() {
        // we've now connected
        // so run the callback on the UI thread to cause the hyperlink to fun;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                SQLHyperlinkCommandAction.callbackHyperlink(hyperlinks, editor);
            }
        });
    }

}
