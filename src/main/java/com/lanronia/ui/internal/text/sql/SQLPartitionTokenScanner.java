/*
 * Splits a document range into SQL statement partitions for a JFace partitioner. A fragment
 * manager parses the range into statements, which computePartitions turns into absolute typed
 * positions and queues; nextToken then hands them out one per call. setRange and setPartialRange
 * clear the queue state and reload comment positions from a separate comment partitioning, which
 * considerPreviousPartition, read and getComments consult. The four predicate rules are used when
 * nextToken falls back to the superclass scanner inside an error statement; if that statement ends
 * inside a string literal or block comment, a wider region is re-parsed and the queue is rebuilt.
 */
package com.lanronia.ui.internal.text.sql;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Custom implementation for a token scanner.The partitions are determined using
 * dialect specific rule based heuristics. This scanner is also used for
 * incremental parsing.
 * 
 */
public class SQLPartitionTokenScanner extends SQLIncrementalTokenScanner {

    private static Log log = ETLogFactory.getLog (SQLEditorPlugin.getDefault(), SQLPartitionTokenScanner.class);

    public static final String MULTI_LINE_STRING_LITERAL = "__sql_multiline_string"; //$NON-NLS-1$
    public static final String HEXADECIMAL_STRING_LITERAL = "__sql_hexadecimal_string"; //$NON-NLS-1$


    /**
     * The position nextToken returned last; computePartitions skips a statement equal to it so a
     * re-parse starting there does not emit it twice.
     */
    protected Position lastReturnedPosition;
    /**
     * Null after setRange until computePartitions fills it; nextToken returns EOF when it is null
     * or empty.
     */
    protected Queue<TypedPosition> partitionQueue;
    /**
     * Single-line and multi-line comment positions keyed by start offset; set to null when
     * nextToken reaches EOF and rebuilt by the next setRange.
     */
    private Map<Integer, TypedPosition> sqlCommentPartitions;

    public SQLPartitionTokenScanner(EnumParserVersion version) {
        super(version);

        // In each rule (char) 0 means no escape character and true lets the rule end at end of
        // input, so an unterminated comment or string still forms a token.
        IPredicateRule[] rules = new IPredicateRule[4];
        rules[0] = new MultiLineRule("/*", "*/",
            new Token("__sql_multiline_comment"), (char) 0, true); //$NON-NLS-2$
        rules[1] = new MultiLineRule("\"", "\"",
            new Token(MULTI_LINE_STRING_LITERAL), (char) 0, true); //$NON-NLS-2$
        rules[2] = new MultiLineRule("'", "'",
            new Token(MULTI_LINE_STRING_LITERAL), (char) 0, true); //$NON-NLS-2$
        rules[3] = new MultiLineRule("x'", "'", //$NON-NLS-2$
            new Token(HEXADECIMAL_STRING_LITERAL), (char) 0, true);
        setPredicateRules(rules);
    }


    /**
     * Statement offsets from the fragment manager are relative to the region, so the region offset
     * is added; e.g. a region at 200 holding a statement with start 15 and length 30 gives a
     * position from 215 to 245.
     */
    protected int computePartitions(IRegion region) {

        IFragmentManager fragManager = SQLFragmentManagerProvider.getInstance().
            getFragmentManager(fParserVersion, fDocument, region);

        partitionQueue = new LinkedList<TypedPosition>();

        for (IStatementContainer stmt : fragManager.getStatements()) {
            ISQLFragment statement = stmt.getStatement();
            String type = SQLEditorEnvironment.getContentType(statement);
            TypedPosition position = new TypedPosition((region.getOffset()
                + statement.getStart()), statement.getLength(), type);
            if (!position.equals(lastReturnedPosition)) {
                // A position already in affectedPositions is only removed from that collection,
                // not queued; only positions not listed there are added to the queue.
                if (affectedPositions.remove(position) == false) {
                    partitionQueue.add(position);
                }
            }
        }

        // When the region stops before the document end, the existing partition just after it is
        // queued too.
        int end = region.getOffset() + region.getLength();
        if (end < fDocument.getLength()) {
            try {
                ITypedRegion endPartition = getPartition(end + 1);
                partitionQueue.add(createPosition(endPartition));
            } catch (BadLocationException x) {
                log.error(x.getLocalizedMessage(), x);
            }
        }

        // Callers in nextToken store this value in fOffset.
        return region.getOffset();
    }

    protected boolean considerPreviousPartition(
        ITypedRegion startPartition)
    {
        // True only when a comment partition starts exactly where startPartition starts, and never
        // at offset 0 or when no comment map is loaded.
        if (startPartition.getOffset() > 0 && sqlCommentPartitions != null && sqlCommentPartitions.containsKey(startPartition.getOffset())) {
            return true;
        }

        return false;
    }


    /*
     * @see ITokenScanner#setPartialRange(IDocument, int, int, String, int)
     */
    public void setPartialRange(IDocument document, int offset, int length,
        String contentType, int partitionOffset)
    {
        lastReturnedPosition = null;
        partitionQueue = null;
        super.setPartialRange(document, offset, length, contentType, partitionOffset);
        loadCommentPartitions();
    }


    /*
     * @see ITokenScanner#setRange(IDocument, int, int)
     */
    public void setRange(IDocument document, int offset, int length) {
        lastReturnedPosition = null;
        partitionQueue = null;
        super.setRange(document, offset, length);
        loadCommentPartitions();
    }

    private void loadCommentPartitions() {
        IDocumentExtension3 docExt3 = (IDocumentExtension3)fDocument;
        // An empty document returns before a new map is created.
        if (fDocument.getLength() == 0) {
            return;
        }
        try {
            sqlCommentPartitions = new HashMap<Integer, TypedPosition>();
            String commentPartitoning = "__sql_comment_partitioning";
            FastPartitioner commentPartitioner = (FastPartitioner)docExt3.
                getDocumentPartitioner(commentPartitoning);
            if (commentPartitioner == null)
            {
                return;
            }
            // Positions are read from the first position category the comment partitioner manages.
            String commentCategory = commentPartitioner
                .getManagingPositionCategories()[0];
            Position[] commentPositions = fDocument
                .getPositions(commentCategory);
            for (Position commentPosition : commentPositions) {
                TypedPosition pos = (TypedPosition)commentPosition;
                if (pos.getType() == "__sql_singleline_comment"
                        || pos.getType() == "__sql_multiline_comment") {
                    sqlCommentPartitions.put(new Integer(pos.getOffset()), pos);
                }
            }
        } catch (BadPositionCategoryException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    public IToken nextToken () {

        if ((partitionQueue != null) && !partitionQueue.isEmpty()) {
            TypedPosition region = partitionQueue.poll();

            int rangeOffset = region.getOffset ();
            int rangeEnd = region.getOffset () + region.getLength ();

            // For an error statement that ends before the document end, the superclass scanner
            // tokenizes from the current fOffset until it passes rangeEnd, to see whether the last
            // token crosses the statement's end.
            if (region.getType () == "__sql_error_statement" && rangeEnd < fDocument.getLength()) {
                IToken token = super.nextToken ();
                while (fOffset < rangeEnd) {
                    token = super.nextToken ();
                    if (token == Token.EOF) {
                        break;
                    }
                }

                // A string literal running past the end means the statement boundary is
                // unreliable, so everything from rangeOffset to the document end is re-partitioned
                // and the new queue is drained recursively.
                if (isStringLiteral (token) && fOffset > rangeEnd) {
                    fOffset = computePartitions (new Region (rangeOffset, fDocument.getLength ()
                            - rangeOffset));
                    return nextToken ();
                }

                // For a block comment crossing the end, the region is widened to the end of the
                // partition containing the comment's end; if that lookup fails, the comment's own
                // end is used.
                if (isMultilineComment (token) && fOffset > rangeEnd) {
                    int endOffset = getTokenOffset() + getTokenLength();

                    try {
                        ITypedRegion endRegion = getPartition (endOffset);
                        endOffset = endRegion.getOffset () + endRegion.getLength ();
                    } catch (BadLocationException x) {
                    }

                    fOffset = computePartitions (new Region (rangeOffset, endOffset - rangeOffset));
                    return nextToken ();
                }
            }
            // The returned token spans the queued position: fTokenOffset is its start and fOffset
            // its end.
            fTokenOffset = region.getOffset();
            fOffset = region.getOffset() + region.getLength();

            lastReturnedPosition = region;
            return new Token(region.getType ());
        }

        sqlCommentPartitions = null;
        return Token.EOF;
    }

    private boolean isMultilineComment(IToken token){

        if (token.getData() == "__sql_multiline_comment") {
            return true;
        }
        return false;
    }

    private boolean isStringLiteral (IToken token) {
        if (token.getData () == MULTI_LINE_STRING_LITERAL) {
            return true;
        }
        return false;
    }

    /**
     * Called by the superclass while scanning characters; a single-line comment starting at the
     * current offset is jumped over before reading, e.g. a comment at 40 of length 5 moves fOffset
     * to 45, and only one comment is skipped per call.
     */
    public int read(){
        // Skip over single-line comments so they are not scanned as part of a statement
        if (sqlCommentPartitions.keySet().contains(fOffset)
            && sqlCommentPartitions.get(fOffset).getType() == 
                "__sql_singleline_comment") {
            fOffset += sqlCommentPartitions.get(fOffset).getLength();
        }
        return super.read();
    }

    /**
     * Gives the superclass the comment map, which is null after EOF until the next setRange.
     */
    @Override
    protected Map<Integer, TypedPosition> getComments () {
        return sqlCommentPartitions;
    }
}
