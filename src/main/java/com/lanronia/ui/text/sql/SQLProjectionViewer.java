package com.lanronia.ui.text.sql;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.ui.sql.syntax.SQLSyntaxColorFontProvider;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.sqlassist.completion.SQLCompletionProcessor;
import com.lanronia.ui.internal.text.sql.SQLReconciler;
import com.lanronia.ui.preferences.SQLAssistPreferencesConfigurator;

import org.apache.commons.logging.Log;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension2;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class SQLProjectionViewer extends ProjectionViewer implements IPropertyChangeListener {

    private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLProjectionViewer.class);

    private String editorId;

    /** text input listener */
    private ITextInputListener listener = new ITextInputListener() {

        @Override
        // not supported
        public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
        }

        @Override
        public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
            // Nothing is transferred when either input is null or both are equal.
            if (oldInput != null && newInput != null && !oldInput.equals(newInput)) {
                // transfer partitions on the same category only
                transferPartitioning(oldInput, newInput, "__sql_comment_partitioning");

                // transfer partitions on the same category only
                transferPartitioning(oldInput, newInput, fPartitioning);
            }
        }

        private void transferPartitioning(IDocument oldInput, IDocument newInput, String partitioning) {
            // Both documents must implement IDocumentExtension3, otherwise the cast throws
            // ClassCastException.
            IDocumentExtension3 oldExtension3 = (IDocumentExtension3) oldInput;
            IDocumentPartitioner partitioner = oldExtension3.getDocumentPartitioner(partitioning);
            if (partitioner != null) {
                IDocumentExtension3 newExtension3 = (IDocumentExtension3) newInput;
                newExtension3.setDocumentPartitioner(partitioning, partitioner);
                // The partitioner is registered on the new document before connecting, so the new
                // document uses it from the start.
                partitioner.connect(newInput);

                // as soon as the partitioner is connect to the new input, its partitions should be transfered
                IDocumentPartitionerExtension2 partitionerExt2 = (IDocumentPartitionerExtension2) partitioner;

                // take only first one for processing
                String category = partitionerExt2.getManagingPositionCategories()[0];

                try {
                    Position[] positions = oldInput.getPositions(category);
                    for (Position position : positions) {
                        // put positions from the oldInput category to the same category of the new input if they fall into the new input
                        if (position.getOffset() + position.getLength() <= newInput.getLength()) {
                            newInput.addPosition(category, position);
                        }
                    }
                } catch (BadPositionCategoryException e) {
                    // A failure stops the loop, and positions added before it remain in the new
                    // document.
                    log.error(e.getLocalizedMessage(), e);
                } catch (BadLocationException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }

    };

    public SQLProjectionViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
            boolean showsAnnotationOverview, int styles) {
        // The editor id stays null until setEditorId is called.
        this(parent, ruler, overviewRuler, showsAnnotationOverview, styles, null);
    }

    public SQLProjectionViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
            boolean showsAnnotationOverview, int styles, String editorId) {
        super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
        this.editorId = editorId;

        addTextInputListener(listener);
    }

    @Override
    protected void createControl(Composite parent, int styles) {
        super.createControl(parent, styles);
        // The listener added in the constructor is removed when the widget is disposed.
        getControl().addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                removeTextInputListener(listener);
            }
        });
    }

    /**
     * {@inheritDoc} For the sake of accessing field. For internal usage only
     */
    public IContentAssistant getContentAssistant() {
        return fContentAssistant;
    }

    /** {@inheritDoc} */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // skip if event was taken without changes
        if (event.getOldValue() == null ? event.getNewValue() == null : event.getOldValue().equals(event.getNewValue())) {
            return;
        }

        // Uninstalling and reinstalling the presentation reconciler re-colors the whole widget
        // with the freshly loaded fonts.
        if (event.getProperty().startsWith("SYNTAXCOLOR") && fPresentationReconciler != null) {
            // forcing reloading of fonts for syntax coloring
            SQLSyntaxColorFontProvider.loadFonts();
            // syntax coloring changed, now we're going to re-parse the contents of the
            // widget to implement the changes
            fPresentationReconciler.uninstall();
            fPresentationReconciler.install(this);
            // done with this one
            return;
        }
        // Only content-assist properties reach the assistant; any other property is ignored.
        if (event.getProperty().startsWith("content_assist") && fContentAssistant != null) { // //$NON-NLS-N$
            // set the new values
            SQLAssistPreferencesConfigurator.changeConfiguration(fContentAssistant, event);
            // done here
            return;
        }
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public String getEditorId() {
        return editorId;
    }

    @Override
    protected void handleDispose() {
        // get content assist processor
        if (fContentAssistant != null) {
            // The processor for the default content type must be an SQLCompletionProcessor, or the
            // cast throws ClassCastException.
            SQLCompletionProcessor processor = (SQLCompletionProcessor) fContentAssistant
                    .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
            removeVerifyKeyListener(processor);
        }
        // The processor's key listener is detached before the base class disposes the viewer.
        super.handleDispose();
    }

    // implemented for sake of accessing field
    public SQLReconciler getSQLReconciler() {
        // This returns null when no reconciler is set, and throws ClassCastException when the
        // reconciler is of another type.
        return (SQLReconciler) fReconciler;
    }

}
