/*
 * Declares a hyperlink that must be given a text editor before it can open.
 */
package com.lanronia.ui.internal.sqlassist.hyperlink;

import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

public interface ISQLHyperlinkContainer extends IHyperlink
{

	void setTextEditor(ITextEditor textEditor);

}
