package com.lanronia.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * 
 * Action to toggle selected text in SQL Editor
 * 
 */
public class ToggleCommentAction extends CommentAction 
{
    private static final String ETTOGGLECOMMENT_ACTION_ID = "com.lanronia.sqleditor.commands.toggleComment"; //$NON-NLS-1$

    private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$

    public ToggleCommentAction( ResourceBundle bundle, String prefix, TextEditor editor ) 
    {
        super( bundle, prefix, editor );
        setActionDefinitionId( ETTOGGLECOMMENT_ACTION_ID );
        setHelpContextId( ETTOGGLECOMMENT_ACTION_ID );
    }

    protected void toggleLines(ITextSelection selection) 
    {
        int beginLineNum = selection.getStartLine();
        int endLineNum = selection.getEndLine();
        ITextEditor editor = getTextEditor();
        
        // Without a StyledText there is no caret to restore, so the action does nothing.
        Object control = editor.getAdapter(Control.class);
        if(control instanceof StyledText == false) {
            return;
        }
        
        StyledText styledText = (StyledText)control;
        IDocument doc = getDocument();

        ETPosition[] pos = new ETPosition[3];
        try
        {
            // Caret Position
            int loc = styledText.getCaretOffset();
            // The column is the offset minus the start of its line. It is kept so the position can
            // be rebuilt after the text changes.
            int line = doc.getLineOfOffset(loc);
            pos[0] = new ETPosition(loc, loc - doc.getLineOffset(line), line, (byte) 1);
            // Selection Start Position
            loc = selection.getOffset();
            line = doc.getLineOfOffset(loc);
            pos[1] = new ETPosition(loc, loc - doc.getLineOffset(line), line, (byte) 2);
            // Selection End Position
            loc = selection.getOffset() + selection.getLength();
            line = doc.getLineOfOffset(loc);
            pos[2] = new ETPosition(loc, loc - doc.getLineOffset(line), line, (byte) 3);
        }
        catch (BadLocationException e)
        {
            pos[0] = null;
            pos[1] = null;
            pos[2] = null;
        }

        // Determine if we are to comment or uncomment the selected lines.  The lines are
        // uncommented only if every selected line is already commented; otherwise all
        // of them are commented.  For example if the user selects one commented line and
        // one uncommented line, both lines are commented.  Next time they are free to
        // select both lines and uncomment the combination at the same time.
        int numLines = endLineNum - beginLineNum + 1;
        int linesCommented = 0;
        try
        {
            int beginOffset = doc.getLineOffset(beginLineNum);
            // The range runs through the end line's delimiter, so the replacement must restore it.
            int endOffset = doc.getLineOffset(endLineNum) + doc.getLineLength(endLineNum);
            String original = doc.get(beginOffset, endOffset - beginOffset);
            // The limit of -1 keeps trailing empty strings, so a range ending in a delimiter
            // yields a final empty element. Lines separated by something other than the document's
            // default delimiter stay joined as one element.
            String[] lines = original.split(TextUtilities.getDefaultLineDelimiter(doc), -1);
            for (int i = 0; i < lines.length; ++i) {
                String str = new String(lines[i]).trim();
                if (str.startsWith("--") == true) linesCommented++; //$NON-NLS-1$
            }

            String replacement = ""; //$NON-NLS-1$
            if ((linesCommented == 0) || (linesCommented != numLines))
            {
                replacement = reconstructLines(lines, true);
            }
            else
            {
                replacement = reconstructLines(lines, false);
            }

            doc.replace(beginOffset, original.length(), replacement);
            // Adjust the caret, selection start and selection end positions used 
            // to restore the selected text once the replacement has taken place.
            for (int i = 0; i < pos.length; ++i)
            {
                int oldCol = pos[i].getCol();
                int oldRow = pos[i].getRow();
                // a position on a row outside the toggled lines keeps its column
                int shift = oldRow < beginLineNum || oldRow > endLineNum ? 0 : "--".length(); //$NON-NLS-1$
                // The direction of the shift is taken from the overall length change, because
                // every toggled line gains or loses the same two characters.
                if (replacement.length() > original.length()) 
                {
                    pos[i].setCol(oldCol + shift);
                    // The column is clamped to the line's length so the offset stays on its own
                    // row.
                    pos[i].setLocation(doc.getLineOffset(oldRow) + Math.min(pos[i].getCol(), doc.getLineLength(oldRow))); // $codepro.audit.disable numericCastShouldBeWrappedInAMethod
                }
                else
                {
                    pos[i].setCol(oldCol - shift);
                    // The column is clamped at zero so a position near the line start does not
                    // move onto the previous line.
                    pos[i].setLocation(doc.getLineOffset(oldRow) + Math.max(pos[i].getCol(), 0)); // $codepro.audit.disable numericCastShouldBeWrappedInAMethod
                }
            }
            // Set the selected text back to proper state
            styledText.setCaretOffset(pos[0].getLocation());
            styledText.setSelection(pos[1].getLocation(), pos[2].getLocation());
        }
        catch (BadLocationException e)
        {
        }
    }

    /**
     * 
     * @param lines
     * Array containing a line for every line selected by the action.
     * @param addComment
     * If true the "--" comment marker is prefixed to every line, if false
     * the first "--" marker of every line is stripped away.
     * @return
     * A string that contains the selected lines, joined by the line separator,
     * with the comment marker added or removed.
     */
    private String reconstructLines(String[] lines, boolean addComment) 
    {

        // An empty array yields just a lone marker.
        if ( lines.length == 0 )
        	return "--"; //$NON-NLS-1$
        
        int numLines = lines.length;
        //remove last line with empty string caused by last NEW_LINE
        if ( lines[numLines - 1].equals("") && numLines != 1 )
        	numLines--;

        StringBuffer str = new StringBuffer();
        int count = 0;
        while (count < numLines) {
            if (addComment) {
                lines[count] = new StringBuilder("--").append(lines[count]).toString(); //$NON-NLS-1$
            } else {
            	//remove only the first comment marker of the line
                lines[count] = lines[count].replaceFirst("--", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            str.append(lines[count++]);
            // This compares against lines.length rather than numLines, so when a trailing empty
            // element was dropped the delimiter is still appended after the last kept line. For
            // example, "a\nb\n" splits to ["a","b",""] and becomes "--a\n--b\n".
            if (count != lines.length) //avoid adding last NEW_LINE 
            	str.append(TextUtilities.getDefaultLineDelimiter(getDocument()));
        }

        return str.toString();
    }
}
