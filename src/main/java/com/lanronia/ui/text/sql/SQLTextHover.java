/*
 * Supplies hover content for the SQL editor and builds the controls that show it. getHoverInfo2
 * takes one of two paths. When the default hover yields null, it builds a SQLAssistEngine around
 * the statement under the hover and returns a rich label for the first completion that fits the
 * hovered word. Otherwise it returns quick-fix content for overlapping transformation annotations,
 * or the default text wrapped in an HTML page. Both control creators attach listeners for extract
 * links and "fix:" links. The fix listener finds the annotation by hash code and applies its first
 * resolution to the editor's document.
 */
package com.lanronia.ui.text.sql;

import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETDatabaseObject;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.ui.internal.sqlassist.SQLAssistEngine;
import com.lanronia.ui.internal.text.sql.SQLEditorCatalogContextProvider;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.internal.text.sql.transformations.SQLTransformationQuickAssistAssistant;
import com.lanronia.ui.sqleditor.internal.annotations.IQuickFixableTransformationAnnotation;
import com.lanronia.ui.sqleditor.internal.corrections.IMarkerAnnotationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.SQLTransformationResolutionGenerator;
import com.lanronia.ui.sqleditor.internal.corrections.TransformationMarkerAnnotationResolution;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension2;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ITextEditor;

/***
 * Overrides the default hover so that we can provide graphical info.
 */
@SuppressWarnings("restriction")
public class SQLTextHover extends DefaultTextHover implements ITextHoverExtension, ITextHoverExtension2 {
	/**
	 * Width passed to the hover input when the label carries an image; 0 is passed otherwise.
	 */
	private static final int LEADING_IMAGE_WIDTH = 20;
	private ITextEditor fSqlEditor;
	/**
	 * Both creators are built on first request and then cached, so each hover reuses the same
	 * creator instances.
	 */
	private IInformationControlCreator fHoverControlCreator;
	private IInformationControlCreator fPresenterControlCreator;

	public SQLTextHover(ISourceViewer sourceViewer, ITextEditor sqlEditor) {
		super(sourceViewer);
		fSqlEditor = sqlEditor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHoverExtension#getHoverControlCreator()
	 */
	public IInformationControlCreator getHoverControlCreator() {
		if (fHoverControlCreator == null) {
			// The hover creator is given the cached presenter creator, so hover and presenter
			// share one PresenterControlCreator.
			fHoverControlCreator = new HoverControlCreator(getInformationPresenterControlCreator(), fSqlEditor);
		}

		return fHoverControlCreator;
	}

	public IInformationControlCreator getInformationPresenterControlCreator() {
		if (fPresenterControlCreator == null) {
			fPresenterControlCreator = new PresenterControlCreator(fSqlEditor);
		}

		return fPresenterControlCreator;
	}

	/**
	 * Returns <code>HTML</code> hover information for the specified selection
	 * in the given sql viewer object if it is a valid sql object.
	 * 
	 * @param textViewer
	 *            the viewer
	 * @param hoverRegion
	 *            the region over which to look for information
	 * @return the hover-information <code>HTML</code>-{@link String}, a {@link SQLHoverBrowserInformationControlInput}
	 *         for a sql object or <code>null</code> if the region does not
	 *         contain a valid sql object.
	 */		
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		// DefaultTextHover returns annotation text for the region, or null when there is none;
		// that result picks the branch below.
		String infoText = super.getHoverInfo(textViewer, hoverRegion);

		if (infoText == null) {
			// Get the information from the SQL assist engine
			SQLAssistEngine sqlEngine = createSQLAssistEngine(textViewer, hoverRegion.getOffset() + hoverRegion.getLength());
			if (sqlEngine == null)
				return infoText;
			try {
				// Labels need the editor's content provider; without one, no completion is
				// examined and null is returned.
				IETDBContentProvider provider = (IETDBContentProvider) fSqlEditor.getAdapter(IETDBContentProvider.class);
				if (provider != null) {
					Collection<IETCompletionElement> elems = sqlEngine.getCompletions();
					for (IETCompletionElement elem : elems) {
						IETDatabaseObject dbObj = elem.getModel();
						// The completion string is used whichever branch is chosen, since the
						// first branch applies only when the two names are equal.
						String name = (elem.getCompletion().equals(dbObj.getName())) ? dbObj.getName() : elem.getCompletion();
						// Also match names wrapped in delimiters
						ETModelUtil modelUtil = ETModelUtil.getInstance(provider.getDatasource().getServerType(), provider.getDatasource()
								.getServerVersionNumber());
						// Only lengths are compared, not text. For example, a hovered word of
						// length 5 matches a 5-character completion, or a 7-character one if the
						// left delimiter starts it and each delimiter is one character long.
						if (name.length() == hoverRegion.getLength() || (name.startsWith(modelUtil.getLeftDelimiter()) &&
								name.length() == hoverRegion.getLength() + modelUtil.getLeftDelimiter().length() + modelUtil.getRightDelimiter().length())) {
							SQLHooverLabelCreator labelCreator = getLabel(elem);
							// A matching completion with empty display text is skipped and the
							// loop goes on to the next one.
							if (!StringUtils.isEmpty(labelCreator.getDisplayText())) {
								String html = labelCreator.getDisplayText();
								int leadingImageWidth = labelCreator.hasImage() ? LEADING_IMAGE_WIDTH : 0;
								return new SQLHoverBrowserInformationControlInput(null, html, leadingImageWidth);
							}
						}
					}
				}
			} catch (SQLAssistException e) {
				// Failures from the engine or the model make the hover show nothing, rather than
				// being passed to the viewer.
				return infoText;
			} catch (RuntimeException e) {
				return infoText;
			}
		} else {
			// Validate whether hover information can be returned
			IAnnotationModel annotationModel = getAnnotationModel((SQLProjectionViewer) textViewer);
			Iterator<Annotation> iterator = annotationModel.getAnnotationIterator();

			List<Annotation> sqlAnnotations = new ArrayList<Annotation>();

			while (iterator.hasNext()) {
				Annotation a = iterator.next();

				if (a instanceof IQuickFixableTransformationAnnotation) {
					IQuickFixableTransformationAnnotation annotation = (IQuickFixableTransformationAnnotation) a;

					Position p = annotationModel.getPosition(a);
					// An annotation counts only if its position overlaps the hovered region and it
					// reports itself quick-fixable.
					if (p.overlapsWith(hoverRegion.getOffset(), hoverRegion.getLength()) && annotation.isQuickFixable()) {
						sqlAnnotations.add(a);
					}
				}
			}

			// Quick-fix annotations take priority over the plain annotation text from the default
			// hover.
			if (!sqlAnnotations.isEmpty()) {
				SQLProblemHoverLabelCreator problemLabelCreator = new SQLProblemHoverLabelCreator(sqlAnnotations, fSqlEditor);
				return problemLabelCreator.getContent();
			}

			StringBuffer buffer = new StringBuffer();

			// The plain text is wrapped in a full HTML page with the default hover style, so the
			// browser control renders it the same way as the other hovers.
			HTMLPrinter.insertPageProlog(buffer, 0, SQLHoverUtils.getDefaultHoverStyle());
			buffer.append(infoText);
			HTMLPrinter.addPageEpilog(buffer);

			return buffer.toString();
		}
		// Reached when no provider was available or no completion matched the hovered word.
		return infoText;
	}

	private IAnnotationModel getAnnotationModel(SQLProjectionViewer viewer) {
		IAnnotationModel annotationModel = null;
		if (viewer != null) {
			annotationModel = viewer.getVisualAnnotationModel();
		}
		return annotationModel;
	}

	/**
	 * Returns null when the offset is negative, no content provider is adapted, or the partition
	 * cannot be found. Otherwise the engine covers the partition holding the offset, widened for
	 * SQL Server and Sybase batches.
	 */
	private SQLAssistEngine createSQLAssistEngine(ITextViewer viewer, int offset) {
		// return null if offset is less than 0.
		if (offset < 0)
			return null;
		IETDBContentProvider provider = (IETDBContentProvider) fSqlEditor.getAdapter(IETDBContentProvider.class);
		// return null if no datasource is selected
		if (provider == null)
			return null;

		EnumParserVersion version = (EnumParserVersion) fSqlEditor.getAdapter(EnumParserVersion.class);

		SQLProjectionViewer sqlviewer = (SQLProjectionViewer) viewer;
		int offsetInStatement = offset;
		IRegion region;
		try {
			// Looks up the character before the offset, so a hover that ends exactly at a
			// partition's end still resolves to that partition. Offset 0 has no earlier character.
			// For example, offset 30 reads the partition at 29; if that partition starts at 12,
			// offsetInStatement is 18.
			int tempOffset = offset == 0 ? offset : offset - 1;
			// The document is partitioned under the name given by the parser version's string
			// form, so the version adapter must match the document's partitioning.
			region = TextUtilities.getPartition(sqlviewer.getDocument(), version.toString(), tempOffset, false);
			offsetInStatement = offset - region.getOffset();
		} catch (BadLocationException e) {
			return null;
		}

		IFragmentManager fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(version, sqlviewer.getDocument(), region);

		// Only SQL Server and Sybase statements are regrouped, and only when the partition parsed
		// into at least one statement.
		if ((version.isSqlServer() || version.isSybase()) && fragmentManager.getStatementCount() > 0) {
			ISQLFragment statement = fragmentManager.getStatements()[0].getStatement();

			// If partition is GO, it needs to be accounted as part of monitored
			// statement
			try {
				// A batch separator or unknown fragment is merged with the partition before it.
				// For example, a previous partition [0,40) and a "GO" partition [40,43) become one
				// region [0,43). This is skipped at offset 0, where nothing precedes.
				if (region.getOffset() > 0 && (statement.getType() == EnumFragmentType.UNKNOWN || statement.getType() == EnumFragmentType.BATCHSEPARATOR)) {
					IRegion newRegion = TextUtilities.getPartition(sqlviewer.getDocument(), version.toString(), region.getOffset() - 1, false);
					region = new Region(newRegion.getOffset(), region.getLength() + newRegion.getLength());
				} else if (statement.getType() == EnumFragmentType.SELECTSTATEMENT) {
					IRegion newRegion = TextUtilities.getPartition(sqlviewer.getDocument(), version.toString(), region.getOffset() + region.getLength(), false);
					region = new Region(region.getOffset(), region.getLength() + newRegion.getLength());
				}
			} catch (Exception e) {
				// Any failure while widening, such as a bad location, means no engine and so no
				// hover.
				return null;
			}

			// reset regionOffset in region of the statement.
			offsetInStatement = offset - region.getOffset();

			// The fragment manager is rebuilt so its statements cover the widened region that
			// offsetInStatement now refers to.
			fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(version, sqlviewer.getDocument(), region);
		}

		// The engine receives both the absolute document offset and the offset relative to the
		// region start.
		SQLAssistEngine assistEngine = new SQLAssistEngine(fragmentManager, provider, offset, offsetInStatement);

		// Set CatalogProvider
		assistEngine.setCatalogProvider(new SQLEditorCatalogContextProvider(fSqlEditor));

		return assistEngine;
	}

	/**
	 * Builds the label from the completion's database model and the editor's current content
	 * provider.
	 */
	private SQLHooverLabelCreator getLabel(IETCompletionElement element) {
		IETDatabaseObject model = element.getModel();
		IETDBContentProvider dbProvider = (IETDBContentProvider) fSqlEditor.getAdapter(IETDBContentProvider.class);

		SQLHooverLabelCreator provider = new SQLHooverLabelCreator(model, dbProvider);
		return provider;
	}

	/**
	 * A factory for creating presenter controls.
	 */
	public static final class PresenterControlCreator extends AbstractReusableInformationControlCreator {
		private ITextEditor sqlEditor;

		/**
		 * Instantiates a new PresenterControlCreator for the given editor.
		 */
		public PresenterControlCreator(ITextEditor sqlEditor) {
			this.sqlEditor = sqlEditor;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.AbstractReusableInformationControlCreator#doCreateInformationControl(org.eclipse.swt.widgets
		 * .Shell)
		 */
		protected IInformationControl doCreateInformationControl(Shell parent) {
			// The HTML browser control gets both link listeners. The fallback control cannot
			// follow links and is created resizable.
			if (BrowserInformationControl.isAvailable(parent)) {
				BrowserInformationControl iControl = new BrowserInformationControl(parent, (String) null, (ToolBarManager) null);
				iControl.addLocationListener(SQLTextHover.createExtractLocationListener(iControl, this.sqlEditor));
				iControl.addLocationListener(SQLTextHover.createFixLocationListener(iControl, this.sqlEditor));

				return iControl;
			} else {
				return new DefaultInformationControl(parent, true);
			}
		}
	}

	/**
	 * Builds the hover controls, which show the tooltip affordance text and keep the presenter
	 * creator they were built with.
	 */
	public static final class HoverControlCreator extends AbstractReusableInformationControlCreator {
		private ITextEditor sqlEditor;
		

		/**
		 * Instantiates a new HoverControlCreator.
		 * 
		 * @param informationPresenterControlCreator
		 *            the information presenter control creator
		 */
		public HoverControlCreator(IInformationControlCreator informationPresenterControlCreator, ITextEditor sqlEditor) {
			fInformationPresenterControlCreator = informationPresenterControlCreator;
			this.sqlEditor = sqlEditor;
		}

		public IInformationControl doCreateInformationControl(Shell parent) {
			IInformationControl infoControl = null;
			if (BrowserInformationControl.isAvailable(parent)) {
				// The creator passes itself to the custom control. Both the extract and the fix
				// link listeners are attached here, as in the presenter control.
				BrowserInformationControl iControl = new SQLTextHoverInformationControl(this, parent, null, EditorsUI.getTooltipAffordanceString());
				iControl.addLocationListener(createExtractLocationListener(iControl, this.sqlEditor));
				iControl.addLocationListener(createFixLocationListener(iControl, this.sqlEditor));
				
				infoControl = iControl;
			} else {
				// Without a browser, links are not supported, so no listeners are attached.
				infoControl = new DefaultInformationControl(parent, EditorsUI.getTooltipAffordanceString());
			}
			return infoControl;
		}

		final IInformationControlCreator fInformationPresenterControlCreator;
	}

	private static LocationListener createExtractLocationListener(final BrowserInformationControl iControl, ITextEditor fSQLEditor) {
		// Extract links are handled by a separate listener bound to this editor and control.
		return new SQLTextHoverExtractLinkListener(fSQLEditor, iControl);
	}

	private static LocationListener createFixLocationListener(final BrowserInformationControl iControl, ITextEditor fSQLEditor) {
		return new LocationAdapter() {
			public void changing(LocationEvent event) {
				// A location such as "fix:annotation_id=12345" splits into "fix" and
				// "annotation_id=12345". Any other scheme is left to the other listeners.
				String[] eventLocation = event.location.split(":");

				if (eventLocation.length > 0 && eventLocation[0].equals("fix")) {
					// The hover is closed before the fix edits the document beneath it.
					iControl.dispose();
					int annotationId = getAnnotationId(eventLocation[1]);
					List<Annotation> annotations = getAnnotations();
					for (Annotation a : annotations) {
						// The link identifies its annotation by hashCode, so every quick-fixable
						// transformation annotation whose hash equals the parsed id is fixed.
						if (a.hashCode() == annotationId) {
							// TODO should pick a resolution, but for now we pick the first one
							// return the list of resolutions and allow caller to pick one.
							SQLTransformationResolutionGenerator generator = new SQLTransformationResolutionGenerator();
							// Each matching annotation uses a new generator. An annotation with no
							// resolutions is left unchanged.
							IMarkerAnnotationResolution[] resolutions = generator.getResolutions(a);
							if (resolutions.length > 0) {
								IMarkerAnnotationResolution res = resolutions[0];
								Position pos = getAnnotationPosition(a);
								// The fix is applied only when the annotation still has a position
								// in the visual model and the resolution is a transformation
								// resolution.
								if (pos != null && res instanceof TransformationMarkerAnnotationResolution) {
									// The proposal is an inner class, so it needs an enclosing
									// SQLTransformationQuickAssistAssistant instance. It edits the
									// document of the editor's current input.
									SQLTransformationQuickAssistAssistant.ETTransformationCompletionProposal completionProposal = new SQLTransformationQuickAssistAssistant().new ETTransformationCompletionProposal(
											res, pos, a);
									IDocument doc = fSQLEditor.getDocumentProvider().getDocument(fSQLEditor.getEditorInput());
									completionProposal.apply(doc);
								}
							}
						}
					}
				}
			}

			// Returns null when the editor has no visual annotation model or the annotation is no
			// longer in it.
			private Position getAnnotationPosition(Annotation a) {
				Position pos = null;
				IAnnotationModel model = getAnnotationModel();
				if (model != null) {
					pos = model.getPosition(a);
				}
				return pos;
			}

			private IAnnotationModel getAnnotationModel() {
				IAnnotationModel model = null;
				// The editor's source viewer is obtained through its adapter. A model exists only
				// when that viewer implements ISourceViewerExtension2.
				ISourceViewer viewer = (ISourceViewer) fSQLEditor.getAdapter(ISourceViewer.class);
				if (viewer instanceof ISourceViewerExtension2) {
					model = ((ISourceViewerExtension2) viewer).getVisualAnnotationModel();
				}
				return model;
			}

			// Returns only quick-fixable transformation annotations, and an empty list when there
			// is no annotation model.
			private List<Annotation> getAnnotations() {
				IAnnotationModel annotationModel = getAnnotationModel();

				List<Annotation> annotations = new ArrayList<Annotation>();
				if (annotationModel != null) {
					Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
					while (iter.hasNext()) {
						Annotation a = iter.next();
						if (a instanceof IQuickFixableTransformationAnnotation) {
							annotations.add(a);
						}
					}
					return annotations;
				}
				return annotations;
			}

			// Reads the annotation_id value from ";"-separated key=value fields. For example,
			// "a=1;annotation_id=77" yields 77. The result is 0 for an empty link, a missing key,
			// or a value that is not an integer.
			private int getAnnotationId(String link) {
				if (!StringUtils.isEmpty(link)) {
					String[] fields = link.split(";");
					for (String field : fields) {
						// A field without exactly one "=" is skipped. A non-numeric annotation_id
						// does not stop the search, so a later valid field can still match.
						if (field.split("=").length == 2) {
							String fieldName = field.split("=")[0];
							String fieldValue = field.split("=")[1];
							if (fieldName.equals("annotation_id")) {
								int id = 0;
								try {
									id = Integer.valueOf(fieldValue);
									return id;
								} catch (NumberFormatException e) {
								}
							}
						}
					}
					return 0;
				}
				return 0;
			}
		};
	}
}
