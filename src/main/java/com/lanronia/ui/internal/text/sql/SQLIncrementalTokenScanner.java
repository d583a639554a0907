/*
 * Works out which part of a SQL document must be repartitioned after an edit, by widening the
 * edited range to whole partitions before handing it to a subclass. A caller first stores the
 * edited offset and length with setIncrementalRange, then calls setPartialRange, which lets the
 * base scanner set the document and scan offset and passes the widened region to the
 * computePartitions hook. setRange instead passes the requested range through unchanged when
 * initial parsing is enabled. Widening looks up partitions under the partitioning named by the
 * parser version and pulls in neighbouring partitions; for Oracle or DB2 error partitions that
 * begin with a create header reaching the edit, it extends to the document end. Partitions dropped
 * along the way are collected in affectedPositions and handed out once by getObsoletePositions.
 */
package com.lanronia.ui.internal.text.sql;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.utils.SQLParserVersionUtil;
import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Custom implementation for an incremental token scanner. Determines the
 * affected region.
 * 
 */
public abstract class SQLIncrementalTokenScanner extends RuleBasedPartitionScanner {

    /**
     * Shared logger; failed partition lookups are logged here and not rethrown.
     */
    private static Log log = ETLogFactory.getLog (SQLEditorPlugin.getDefault(), SQLIncrementalTokenScanner.class);

    /** The version of the parser we're working with */
    protected EnumParserVersion fParserVersion;
    /**
     * When false, setRange skips partition computation; it starts true and changes only through
     * setInitialParseEnabled.
     */
    private boolean fInitialParseEnabled = true;
    /**
     * Edited range stored by setIncrementalRange and read by getAffectedRegion and the comment and
     * create checks, so it must be set before setPartialRange runs.
     */
    private int fRangeLength;
    private int fRangeOffset;

    /**
     * List of obsolete partitions, i.e. partitions that have been removed
     * during incremental parsing.
     */
    protected List<Position> affectedPositions = new ArrayList<Position> ();

    /**
     * Constructor
     * 
     * @param parserVersion The parser version to use
     */
    SQLIncrementalTokenScanner (EnumParserVersion parserVersion) {
        fParserVersion = parserVersion;
    }

    /**
     * Accessor for interested parties that are supported by the scanner
     * 
     * @return The parser version designation
     */
    public EnumParserVersion getParserVersion () {
        return fParserVersion;
    }

    /**
     * Sets the incremental range.
     * 
     * @param rangeOffset The offset of the affected range.
     * @param rangeLength The length of the affected range.
     */
    public void setIncrementalRange (int rangeOffset, int rangeLength) {
        fRangeOffset = rangeOffset;
        fRangeLength = rangeLength;
    }

    /**
     * Returns the offset and length of the region affected by a document
     * change.
     * 
     * @return The affected region or <code>null</code> if something went wrong
     */
    protected IRegion getAffectedRegion () {
        ITypedRegion startPartition = null;
        ITypedRegion endPartition = null;

        // Cleared first so the list holds only partitions dropped by this call.
        affectedPositions.clear ();
        try {

            // Looking one character before the edit picks the partition that ends exactly at the
            // edit, so typing right after a statement still reaches it; at offset 0 there is
            // nothing before, so 0 is used.
            startPartition = getPartition (fRangeOffset > 0 ? fRangeOffset - 1 : fRangeOffset);
            // The partition holding the first character after the edited range, e.g. offset 30 and
            // length 5 look it up at 35.
            endPartition = getPartition (fRangeOffset + fRangeLength);
            /*
             * A statement partition that ends before the current scan offset
             * and differs from the end partition is obsolete
             */
            if (startPartition.getType() == "__sql_statement"
                    && ((startPartition.getOffset() + startPartition.getLength()) < fOffset) && !startPartition.equals (endPartition)) {
                affectedPositions.add (createPosition (startPartition));
            }

            // Widening to the previous partition lets an edit at a boundary merge with the
            // statement before it; that predecessor is recorded as obsolete.
            if (considerPreviousPartition (startPartition, endPartition)) {
                startPartition = getPartition (startPartition.getOffset() - 1);
                affectedPositions.add (createPosition (startPartition));
            }

            // A result other than -1 is an offset whose partition becomes the new end; otherwise a
            // non-empty non-executable end partition is stretched over its run of same-type
            // successors.
            int endOffset = considerFollowingPartitions (endPartition, startPartition.getOffset());
            if (endOffset != -1) {
                endPartition = getPartition (endOffset);
            } else if (considerAllFollowingPartitionOfSameType (endPartition)) {
                endPartition = getEndPartitionTypeRegion (endPartition.getOffset(),
                        "__sql_non_executable_statement");
            }
        } catch (BadLocationException x) {
            // Any lookup outside the document bounds abandons widening and the caller receives
            // null.
            log.error (x.getLocalizedMessage(), x);
            return null;
        }

        // Example: a start partition at offset 10 and an end partition at offset 40 with length 5
        // give Region(10, 35).
        int offset = startPartition.getOffset();
        int length = endPartition.getOffset() + endPartition.getLength() - offset;
        return new Region (offset, length);
    }

    /**
     * True when the start partition is not at the document start and either differs from the end
     * partition, or the dialect allows omitting statement delimiters and the start partition is an
     * error statement, so an edit inside a single error partition still pulls in its predecessor.
     */
    protected boolean considerPreviousPartition (ITypedRegion startPartition, ITypedRegion endPartition) {
        if ((startPartition.getOffset() > 0)
                && (!startPartition.equals (endPartition) || (SQLParserVersionUtil.isStatementDelimiterOptional (fParserVersion)
                        && startPartition.getType() == "__sql_error_statement"))) {
            return true;
        }

        return false;
    }

    /**
     * Returns an offset to extend the end partition to, or -1 when no extension applies.
     */
    protected int considerFollowingPartitions (ITypedRegion endPartition, int startOffset) {
        int offset = -1;
        if (endPartition.getType() == "__sql_error_statement"
                && (fParserVersion.isOracle() || fParserVersion.isDB2())) {
            ITypedRegion region = endPartition;
            try {
                // Text read from the start partition's offset for the end partition's length,
                // lowercased so the keyword checks below match any case.
                String stm1 = fDocument.get (startOffset, region.getLength()).toLowerCase ();

                // Leading comments are peeled only when the edit starts at a comment; otherwise
                // the text is just trimmed.
                String noCommentsStm = removeStartingComments (stm1);

                String stm = noCommentsStm != null ? noCommentsStm : stm1.trim ();

                int end = -1;
                if (StringUtils.isNotEmpty (stm) && stm.startsWith ("create")) {
                    String lastToken = scanString (removeString ("create", stm));
                    if (lastToken != null) {
                        // end is measured in stm1, which is untrimmed and begins at startOffset;
                        // e.g. 'create procedure p' gives lastToken 'procedure' at index 7, so end
                        // is 16.
                        end = stm1.indexOf (lastToken) + lastToken.length ();
                    }
                }

                String stmInFront = fDocument.get (0, startOffset);
                // stmInFront has length startOffset, so the sum is the absolute end of the create
                // header; with startOffset 100 that is 116, and an edit at 110 sends the end to
                // the last character of the document.
                if ((end != -1) && (stmInFront != null) && (fRangeOffset <= (end + stmInFront.length()))) {
                    offset = fDocument.getLength() - 1;
                }
            } catch (BadLocationException x) {
                log.error (x.getLocalizedMessage(), x);
            }
        }

        // Fallback when the dialect lets statements omit delimiters and the end partition is a
        // statement lying within the document, or when the edited range has length 0: the end
        // partition's end offset is returned, so the caller's getPartition picks the partition
        // that starts there.
        if (offset == -1
                && ((((endPartition.getOffset() + endPartition.getLength()) <= fDocument.getLength())
                        && SQLParserVersionUtil.isStatementDelimiterOptional (fParserVersion) && endPartition.getType() == "__sql_statement")
                || fRangeLength == 0)) {

            offset = endPartition.getOffset() + endPartition.getLength();
        }

        return offset;
    }

    /**
     * Removes leading comments (single or multiline) from the statement when
     * the change happened at the start of a comment.
     */
    private String removeStartingComments (String modifiedText) {
        // Trimmed so leading comments can be matched with startsWith; blank input comes back as
        // is.
        String newText = modifiedText.trim ();
        if (StringUtils.isEmpty (newText)) {
            return newText;
        }

        // getComments returns no comments in this class, so without an override only the trimmed
        // text comes back.
        Map<Integer, TypedPosition> comments = getComments();
        if (comments == null || comments.isEmpty ()) {
            return newText;
        }
        List<TypedPosition> positions = new ArrayList<TypedPosition> (comments.values());
        // Sorted by document offset so leading comments are stripped in the order they appear,
        // letting several consecutive comments be peeled one after another.
        Collections.sort (positions, new Comparator<TypedPosition> () {
            public int compare (TypedPosition o1, TypedPosition o2) {
                Integer offset1 = new Integer (o1.getOffset());
                Integer offset2 = new Integer (o2.getOffset());
                return offset1.compareTo (offset2);
            }
        });

        boolean removeComments = false;
        // Check whether the change starts at (or right after) a comment
        for (TypedPosition pos : positions) {
            // A change starting at a comment's offset or one character after it turns stripping
            // on, e.g. a comment at 50 matches edits at 50 or 51.
            if (pos.getOffset () == fRangeOffset || pos.getOffset () + 1 == fRangeOffset) {
                removeComments = true;
                break;
            }
        }

        if (removeComments) {
            for (TypedPosition pos : positions) {
                try {
                    // Lowercased and trimmed to match the statement text; only a comment that
                    // currently prefixes the text is removed, and a failed read skips that
                    // comment.
                    String comment = fDocument.get (pos.getOffset(), pos.getLength ()).toLowerCase ().trim ();
                    if (newText.startsWith (comment)) {
                        newText = removeString (comment, newText);
                    }
                } catch (BadLocationException x) {
                    log.error (x.getLocalizedMessage(), x);
                }
            }
        }
        return newText;

    }

    /**
     * Scans the fragment following 'create' and returns the last keyword of
     * the routine kind being created, or <code>null</code> if none matches.
     */
    private String scanString (String fragment) {
        // Accepts an optional 'or replace' then one of four routine kinds: 'or replace procedure
        // p' yields 'procedure', 'package body x' yields 'body', while 'table t' or 'or procedure'
        // yield null.
        String token = null;
        List<String> typesOfCreates = new ArrayList<String> ();
        typesOfCreates.add ("procedure");
        typesOfCreates.add ("function");
        typesOfCreates.add ("package");
        typesOfCreates.add ("trigger");

        while (StringUtils.isNotEmpty (fragment)) {
            if ((token == null) && fragment.startsWith ("or")) {
                token = "or";
                fragment = removeString (token, fragment);
                continue;
            }

            // After 'or' only 'replace' is accepted; anything else ends the scan with null.
            if ("or".equalsIgnoreCase (token)) {
                if (fragment.startsWith ("replace")) {
                    token = "replace";
                    fragment = removeString (token, fragment);
                    continue;
                }

                token = null;
                break;
            }

            boolean isKeyword = false;
            for (String type : typesOfCreates) {
                if (fragment.startsWith (type)) {
                    token = type;
                    fragment = removeString (token, fragment);
                    isKeyword = true;
                    break;
                }
            }

            // A fragment not starting with a routine kind gives null, so the caller does not
            // extend the end.
            if (!isKeyword) {
                token = null;
                return token;
            }

            // if we got here it means that we have a token but we need to check
            // for 'body'(package case)
            if ("package".equalsIgnoreCase (token) && fragment.startsWith ("body")) {
                // The body keyword is not consumed; the caller locates 'body' in the statement to
                // compute where the header ends.
                token = "body";
            }

            return token;
        }

        return token;
    }

    private String removeString (String token, String fragment) {
        // Assumes fragment begins with token: drops that many characters and trims, so keywords
        // separated by any whitespace are read in sequence.
        return fragment.substring (token.length()).trim();
    }

    /**
     * Determine whether all the following partitions of the same type need to be considered as well.
     * This applies to non-empty non-executable statement partitions.
     *
     * @return true if all following partitions of the same type need to be considered, false if not
     */
    protected boolean considerAllFollowingPartitionOfSameType (ITypedRegion endPartition) {
        if (endPartition.getLength() > 0 && endPartition.getType() == "__sql_non_executable_statement") {
            return true;
        }
        return false;
    }

    private ITypedRegion getEndPartitionTypeRegion (int offset, String type) throws BadLocationException {
        // Partitions from offset to the document end under the partitioning named by the parser
        // version.
        ITypedRegion[] partitioning = TextUtilities.computePartitioning (fDocument, fParserVersion.toString(),
                offset, fDocument.getLength () - offset, false);

        ITypedRegion endPartition = null;
        // Returns the first region whose type differs from type, i.e. the partition just after the
        // run, or the last region when every one matches; null when there are no regions.
        for (ITypedRegion region : partitioning) {
            endPartition = region;
            if (region.getType() != type) {
                break;
            }
        }

        return endPartition;
    }

    protected ITypedRegion getPartition (int offset) throws BadLocationException {
        // The partitioning is looked up by the parser version's string form, the same name used by
        // getEndPartitionTypeRegion.
        ITypedRegion region = TextUtilities.getPartition (fDocument,
                fParserVersion.toString(), offset, false);
        return region;
    }

    protected TypedPosition createPosition (ITypedRegion region) {
        return new TypedPosition (region.getOffset(), region.getLength(), region.getType());
    }

    List<Position> getObsoletePositions () {
        // Copies then clears, so each dropped partition is handed out once; a second call before
        // the next getAffectedRegion returns an empty list.
        List<Position> p = new ArrayList<Position> (affectedPositions);
        affectedPositions.clear ();
        return p;
    }

    void setInitialParseEnabled (boolean initialParseEnabled) {
        fInitialParseEnabled = initialParseEnabled;
    }

    /*
     * @see ITokenScanner#setPartialRange(IDocument, int, int, String, int)
     */
    public void setPartialRange (IDocument document, int offset, int length,
                                 String contentType, int partitionOffset) {
        // The base call sets fDocument and fOffset first, which getAffectedRegion reads; a null
        // region from failed widening is still passed to computePartitions.
        super.setPartialRange (document, offset, length, contentType, partitionOffset);
        computePartitions (getAffectedRegion());
    }

    public void setRange (IDocument document, int offset, int length) {
        // No content type and partition offset -1 make this a plain range scan; fDocument is read
        // only after this call has set it.
        super.setPartialRange (document, offset, length, null, -1);
        // Partitions are computed for the range exactly as given, without widening, and only when
        // initial parsing is on and the document is non-empty.
        if (fInitialParseEnabled && (fDocument.getLength() > 0)) {
            computePartitions (new Region (offset, length));
        }
    }

    protected int computePartitions (IRegion region) {
        // Hook for subclasses; here it computes nothing and returns -1.
        return -1;
    }

    protected Map<Integer, TypedPosition> getComments () {
        // The empty default means removeStartingComments only trims the statement.
        return MapUtils.EMPTY_MAP;
    }

}
