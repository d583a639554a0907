/*
 * Scans a document range with a dialect-specific SQL lexer and turns each lexer token into a JFace
 * token whose data is a text attribute for syntax colouring. setRange, or setPartialRange which
 * delegates to it, builds a fresh lexer over the range's text and records the range start. Each
 * nextToken call first advances the absolute offset by the previous token's text length, then
 * checks whether that offset lies in a non-executable partition, then pulls the next lexer token
 * and picks its attribute. getTokenOffset and getTokenLength describe the token last returned by
 * nextToken.
 */
package com.lanronia.ui.internal.text.sql;

import antlr.CommonHiddenStreamToken;
import antlr.TokenStreamException;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.ui.sql.syntax.SQLSyntaxColorFontProvider;
import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.utils.TokenUtils;
import com.idera.sqlparsers.GenericLexer;
import com.idera.sqlparsers.LexerFactory;

import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Wrapper class for {@link GenericLexer}. This class is responsible to
 * identify tokens and provide text attributes for them
 * 
 */
public class SQLLexerTokenScanner implements IPartitionTokenScanner{

    private static Log log = ETLogFactory.getLog (SQLEditorPlugin.getDefault(), SQLLexerTokenScanner.class);

    private EnumParserVersion parserVersion;
    private IDocument fDocument;
    private GenericLexer lexer;
    private CommonHiddenStreamToken token;
    /**
     * Non-executable partition that contains the current offset, or null; it is cached so the
     * partition lookup runs once per region, not once per token.
     */
    private IRegion fNonExecutableTokenRegion;
    /**
     * Absolute document offset of the current token; the lexer reads only the range's substring,
     * so this is kept by adding token text lengths to the range start, and becomes -1 at EOF.
     */
    private int offset;

    public SQLLexerTokenScanner(EnumParserVersion parserVersion) {
        this.parserVersion = parserVersion;
    }

    /*
     * @see ITokenScanner#setPartialRange(IDocument, int, int, String, int)
     */
    public void setPartialRange(IDocument document, int offset, int length,
        String contentType, int partitionOffset)
    {
        // The content type and partition offset are ignored, so a partial range is scanned exactly
        // like a full range starting at offset.
        setRange(document, offset, length);
    }


    /**
     * @see ITokenScanner#setRange(IDocument, int, int)
     */
    public void setRange(IDocument document, int offset, int length) {

        // The cached region is cleared because it may belong to an earlier range or document.
        fNonExecutableTokenRegion = null;
        fDocument = document;
        this.offset = offset;
        try {
            // If the range lies outside the document, the BadLocationException is swallowed and
            // lexer keeps its previous value.
            lexer = LexerFactory.getLexer(
                parserVersion,
                new StringReader(document.get(offset, length)));
            lexer.rewind(0);
        } catch (BadLocationException e) {}
    }


    /**
     * @see IPartitionTokenScanner#getTokenLength()
     */
    public int getTokenLength() {
        // Null text counts as zero length, matching the offset arithmetic in nextToken.
        return token.getText() == null
            ? 0 : token.getText().length();
    }

    /**
     * @see IPartitionTokenScanner#getTokenOffset()
     */
    public int getTokenOffset() {
        return offset;
    }

    /**
     * @see IPartitionTokenScanner#nextToken()
     */
    public IToken nextToken() {
        try {
            // On the first call token is null, so offset stays at the range start; e.g. with a
            // range starting at 100 and a first token "SELECT", that token is at 100 and the next
            // one at 106.
            offset = token == null || token.getText() == null ?
                offset : offset + token.getText().length();

            // Runs before the lexer advances, so the check uses the start offset of the token
            // about to be read.
            checkNonExecutableToken();

            token = (CommonHiddenStreamToken)lexer.nextToken();
            // At EOF lexer, token and offset are all reset, so a new setRange is needed before
            // scanning again.
            if (TokenUtils.isEOF(token.getType())) {
                lexer = null;
                token = null;
                offset = -1;
                return Token.EOF;
            }

            return new Token(getTokenTextAttribute());

        } catch (TokenStreamException tse) {
            log.error(tse.getLocalizedMessage(), tse);
            // A lexer stream error yields a default-styled token instead of ending the scan.
            return new Token(SQLSyntaxColorFontProvider.getDefaultFont());
        }
    }

    /**
     * Precedence: a non-executable region overrides every token type, then the fixed comment and
     * string types, then numbers, then keywords, and anything else gets the default attribute.
     */
    private TextAttribute getTokenTextAttribute() {

        if (isNonExecutableToken()) {
            return SQLSyntaxColorFontProvider.getNonExecutableClFont();
        }
        int type = token.getType();
        switch (type) {

            // single-line comment token types
            case 14:
            case 18:
                return SQLSyntaxColorFontProvider.getSingleLineCommentFont();

            // multiline comment token types
            case 15:
            case 16:
            case 17:
            case 19:
                return SQLSyntaxColorFontProvider.getMultilineCommentFont();

            // string literal token types
            case 21:
            case 22:
            case 23:
            case 24:
                return SQLSyntaxColorFontProvider.getStringFont();

            default:
                if (TokenUtils.isNumber(type)) {
                    return SQLSyntaxColorFontProvider.getNumberFont();
                }
                // With -1 as the fallback type, the ANTLR literals table returns -1 for text that
                // is not a keyword, so any larger result marks a keyword; the text is lower-cased
                // before the lookup.
                if (lexer.testLiteralsTable(token.getText().toLowerCase(), -1) > -1) {
                    return SQLSyntaxColorFontProvider.getKeywordFont();
                }

                return SQLSyntaxColorFontProvider.getDefaultFont();
        }
    }

    private void checkNonExecutableToken() {

        IDocumentExtension3 docExt3 = (IDocumentExtension3)fDocument;
        // The partitioning is named after the parser version; with no such partitioner the check
        // is skipped entirely.
        if (docExt3.getDocumentPartitioner(parserVersion.toString()) == null) {
            return;
        }
        if (fNonExecutableTokenRegion != null) {
            // The cached region is kept while offset is before its end; e.g. for a region at 50
            // with length 20, offsets up to 69 keep it, and 70 drops it and triggers a new lookup.
            if (offset < fNonExecutableTokenRegion.getOffset()
                    + fNonExecutableTokenRegion.getLength()) {
                return;
            }
            fNonExecutableTokenRegion = null;
        }
        boolean nonExecutableTokenDetected = false;
        try {
            // The false argument asks for the partition at offset without preferring an open
            // partition that merely ends there.
            ITypedRegion region = TextUtilities.getPartition(fDocument,parserVersion.toString(),offset, false);
            nonExecutableTokenDetected = region.getType()
                .equals("__sql_non_executable_statement");
            if (nonExecutableTokenDetected) {
                fNonExecutableTokenRegion = region;
            }
        } catch (BadLocationException ble) {
        }

    }

    private boolean isNonExecutableToken() {

        if (fNonExecutableTokenRegion != null) {
            return true;
        }
        return false;
    }

}
