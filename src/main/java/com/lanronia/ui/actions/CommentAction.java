package com.lanronia.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Action to comment a selection (add or remove a type of comment which includes
 * single line and block). Text added to the area or removed to the area is
 * based on the selection.
 * 
 */
public abstract class CommentAction extends TextEditorAction {

	/** single line comment identifier */
	protected static final String SINGLE_LINE_COMMENT = "--"; //$NON-NLS-1$
	/** block comment starting identifier */
	protected static final String MULTI_LINE_COMMENT_START = "/*"; //$NON-NLS-1$
	/** block comment ending identifier */
	protected static final String MULTI_LINE_COMMENT_END = "*/"; //$NON-NLS-1$

	/**
	 * A location within a document.
	 */
	protected static class ETPosition implements Comparable<ETPosition> {
		/** offset from document beginning */
		private int location;
		/** column offset on the row */
		private int col;
		/** row offset in the document */
		private int row;
		/** field type for this position */
		private byte type;

		public byte getType() {
			return type;
		}

		public void setType(byte type) {
			this.type = type;
		}

		public final static byte CURSOR = 1;
		public final static byte SELSTART = 2;
		public final static byte SELEND = 3;

		
		
		public ETPosition(int location, int col, int row, byte type) {
			super();
			this.location = location;
			this.col = col;
			this.row = row;
			this.type = type;
		}

		public int getCol() {
			return col;
		}

		public void setCol(int col) {
			this.col = col;
		}

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public int getRow() {
			return row;
		}

		public void setRow(int row) {
			this.row = row;
		}

		/**
		 * Compares this position to another position based on the location
		 * offset.
		 * 
		 * @return a negative, zero, positive integer comparing the locations of
		 *         the positions
		 */
		public int compareTo(ETPosition o) {
			return this.getLocation() - o.getLocation();
		}

	}

	public CommentAction(ResourceBundle bundle, String prefix, TextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Executes the action
	 */
	public void run() {
		if (!canModifyEditor()) {
			return;
		} else {
			ISelectionProvider selectionProvider = getTextEditor()
					.getSelectionProvider();

			ISelection selection = selectionProvider.getSelection();

			ITextSelection txtSelection = (selection instanceof ITextSelection) ? (ITextSelection) selection
					: null;

			if (txtSelection != null) {
				toggleLines(txtSelection);
			}
		}
	}

	/**
	 * Retrieves the document object being edited
	 * 
	 * @return the document object
	 */
	protected IDocument getDocument() {
		return getTextEditor().getDocumentProvider().getDocument(
				getTextEditor().getEditorInput());
	}

	/**
	 * Depending on the selection, text is commented or removed from
	 * commenting. If the text selection starts or ends with a comment tag, then
	 * the tag is commented/uncommented at the closest location outward.
	 * 
	 * @param selection
	 */
	protected abstract void toggleLines(ITextSelection selection);

	/**
	 * {@inheritDoc}
	 */
	public boolean isEnabled() {
		return canModifyEditor();
	}

}
