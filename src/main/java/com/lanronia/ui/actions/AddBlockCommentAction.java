package com.lanronia.ui.actions;

import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action to wrap the selected text in a block comment. Block comment markers
 * inside the selection are removed. A start marker is only inserted before the
 * selection if the text before it is not inside an open block comment, and an
 * end marker is only inserted after the selection if the text after it does
 * not close a block comment. Nothing is done if no text is selected.
 * 
 */
public class AddBlockCommentAction extends CommentAction {

	/** The action id for this action */
	private static final String ETADDBLOCK_ACTION_ID = "com.lanronia.sqleditor.commands.addBlockComment";

	/**
	 * Constructor
	 */
	public AddBlockCommentAction(ResourceBundle bundle, String prefix,
			TextEditor editor) {
		super(bundle, prefix, editor);
		setActionDefinitionId(ETADDBLOCK_ACTION_ID);
		setHelpContextId(ETADDBLOCK_ACTION_ID);
	}

	/**
	 * Depending on the selection, text is commented or removed from
	 * commenting. If the text selection starts or ends with a comment tag, then
	 * the tag is commented/uncommented at the closest location outward.
	 */
	protected void toggleLines(ITextSelection selection) {

		// no selection
		if (StringUtils.isEmpty(selection.getText())) {
			return;
		}

		//get the text viewer
        ITextEditor editor = getTextEditor();
        Object control = editor.getAdapter(Control.class);
        if(!(control instanceof StyledText)) {
            return;
        }
        StyledText styledText = (StyledText) control;
        IDocument doc = getDocument();
        
        //store old positions for selection & cursor
        ETPosition selStart, selEnd, cursor;
        try{
            int loc = selection.getOffset();
            int line = doc.getLineOfOffset(loc);
            selStart = new ETPosition(loc,
                    loc - doc.getLineOffset(line),
                    line,
                    ETPosition.SELSTART);
            
            loc = selection.getOffset() + selection.getLength();
            line = doc.getLineOfOffset(loc);
            selEnd = new ETPosition(loc,
                    loc - doc.getLineOffset(line),
                    line,
                    ETPosition.SELEND);
            
            cursor = selStart.getLocation() == styledText.getCaretOffset() ? selStart:selEnd; 
        
        }catch(BadLocationException ex){
            selStart = selEnd = cursor = null;
        }

		// save selected text
		String txt = selection.getText();

		// Remove block markers
		String strippedTxt = txt.replaceAll("/\\*|\\*/", ""); //$NON-NLS-1$ //$NON-NLS-2$

        // inserted around text
        String prefix = "";
        String suffix = "";

        try {
            // get page text from start to cursor
            String preSelectionTxt = doc.get(0, selection.getOffset());

            int openBlockIndex = preSelectionTxt.lastIndexOf(MULTI_LINE_COMMENT_START);
            int closeBlockIndex = preSelectionTxt.lastIndexOf(MULTI_LINE_COMMENT_END);

            // if neither tag, or the closeBlockIndex is last
            // then the marker /* is inserted
            if (openBlockIndex == -1 && closeBlockIndex == -1) {
                prefix = MULTI_LINE_COMMENT_START;
            } else if (closeBlockIndex > openBlockIndex) {
                prefix = MULTI_LINE_COMMENT_START;
            }

            // get page text from cursor to end
            int endOffset = selection.getOffset() + selection.getLength();
            String postSelectionTxt = doc.get(endOffset, doc.getLength() - endOffset);

            openBlockIndex = postSelectionTxt.indexOf(MULTI_LINE_COMMENT_START);
            closeBlockIndex = postSelectionTxt.indexOf(MULTI_LINE_COMMENT_END);

            // if neither tag is on this page
            // then the marker */ is inserted
            if (openBlockIndex == -1 && closeBlockIndex == -1) {
                suffix = MULTI_LINE_COMMENT_END;
            } else if (openBlockIndex < closeBlockIndex && openBlockIndex != -1) {
                suffix = MULTI_LINE_COMMENT_END;
            }
            
            String replacement = prefix + strippedTxt + suffix;
            if (!txt.equals(replacement)) {

                // adjust selection locations
                selStart.setLocation(selection.getOffset()
                        + MULTI_LINE_COMMENT_START.length());
                selEnd.setLocation(selection.getOffset() + replacement.length()
                        - MULTI_LINE_COMMENT_END.length());

                doc
                        .replace(selection.getOffset(),
                                selection.getLength(),
                                replacement);

                styledText.setCaretOffset(cursor.getLocation());
                styledText.setSelection(selStart.getLocation(),
                        selEnd.getLocation());
            }
        } catch (BadLocationException ex) {
        }

	}
}
