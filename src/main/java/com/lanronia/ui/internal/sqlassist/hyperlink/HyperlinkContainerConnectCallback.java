package com.lanronia.ui.internal.sqlassist.hyperlink;

import com.lanronia.talon.core.commands.IConnectCallback;

import org.eclipse.swt.widgets.Display;

/**
 * Continues hyperlinking on the UI thread once the content provider has connected.
 */
public class HyperlinkContainerConnectCallback implements IConnectCallback
{
	private SQLHyperlinkContainer container;

	public HyperlinkContainerConnectCallback(SQLHyperlinkContainer cont)
	{
		container = cont;
	}

	public void onConnect()
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				container.callbackHyperlinkContainer();
			}
		});
	}
}
