/*
 * Wraps a JFace CompletionProposal with a sort order derived from the object type, delegating
 * application, selection, image, display text and context information to it. Proposals sort by
 * that order, then by display text ignoring case.
 */
package com.lanronia.ui.internal.sqlassist.completion;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.talon.core.sqlassist.util.SuggestionListProposalUtil;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class SQLCompletionProposal implements ISQLCompletionProposal {

	private CompletionProposal completionProposal;
	private Integer fOrder;

	public SQLCompletionProposal(String replacementString,
			int replacementOffset, int replacementLength, int cursorPosition,
			EnumObjectType elementType, boolean canAliasBeUsed,
			Image image, String displayString,
			IContextInformation contextInformation,
			String additionalProposalInfo)
	{
        // Checked only when assertions are enabled; the wrapped proposal receives the arguments
        // unchanged.
        assert replacementString != null;
        assert elementType != null;
        assert replacementOffset >= 0;
        assert replacementLength >= 0;
        assert cursorPosition >= 0;
		
		completionProposal = new CompletionProposal(replacementString, replacementOffset, replacementLength, cursorPosition, image,
				displayString, contextInformation, additionalProposalInfo);

		// A usable alias adds one to the type's order: order 3 becomes 4, which sorts after the
		// same type without an alias.
		fOrder = SuggestionListProposalUtil.getOrder(elementType);
		if (canAliasBeUsed)
			fOrder++;
	}

	@Override
	public void apply(IDocument document)
	{
		completionProposal.apply(document);
	}

	@Override
	public Point getSelection(IDocument document)
	{
		return completionProposal.getSelection(document);
	}

	@Override
	public IContextInformation getContextInformation()
	{
		return completionProposal.getContextInformation();
	}

	@Override
	public Image getImage()
	{
		return completionProposal.getImage();
	}

	@Override
	public String getDisplayString()
	{
		return completionProposal.getDisplayString();
	}

	@Override
	public String getAdditionalProposalInfo() {
		// Returns null rather than the info passed to the constructor.
		return null;
	}

	public Integer getSuggestionListOrder() {
		return fOrder;
	}

	// order by suggestion list order, then by display string ignoring case
	public int compareTo(ISQLCompletionProposal o) {
		// Equal orders fall back to the display text: with both at 2, "dept" sorts before "Emp".
		int lastCmp = getSuggestionListOrder().compareTo(o.getSuggestionListOrder());
		if (lastCmp == 0) {
			lastCmp = getDisplayString().compareToIgnoreCase(o.getDisplayString());
		}
		return lastCmp;
	}

}
