/*
 * Provides syntax highlighting for an SQL source viewer through a presentation reconciler. Its
 * damager and repairer share a lexer-based token scanner built for the parser version that was
 * set.
 */
package com.lanronia.ui.text.sql;

import com.lanronia.ui.internal.text.sql.SQLLexerTokenScanner;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class SQLSourceViewerConfiguration extends SourceViewerConfiguration {

    private EnumParserVersion fParserVersion;

    /**
     * Must be called before the viewer asks for its presentation reconciler, because the scanner
     * takes the version set at that moment. Later calls leave an existing reconciler unchanged.
     */
    public void setParserVersion(EnumParserVersion parserVersion) {
        this.fParserVersion = parserVersion;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        final PresentationReconciler reconciler = new PresentationReconciler();
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        // The same scanner instance serves both damage and repair through one
        // DefaultDamagerRepairer.
        final ITokenScanner scanner = new SQLLexerTokenScanner(fParserVersion);

        // the whole partition is always treated as damaged
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner) {
            // Returning the whole partition makes every edit rescan all of it. Typing one
            // character in a 5,000-character partition recolors all 5,000, so no text after the
            // edit keeps colors from before it.
            public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
                return partition;
            }
        };

        // Only the default content type is registered, so partitions of any other type get no
        // highlighting from this reconciler.
        reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);

        return reconciler;
    }

}
