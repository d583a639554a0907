/*
 * Supplies SQL content-assist proposals for an editor and tracks one completion session across
 * repeated invocations. A first request builds an SQLAssistEngine for the statement around the
 * caret and returns only a loading placeholder. A second request fetches the real completions, and
 * a request made in STATE_LOADING_DONE stores them in a State and registers this object as a
 * document listener. While that State lives, documentChanged moves the completion end as the user
 * types or deletes, and further requests filter the stored list by the typed prefix instead of
 * querying the engine. Repeated invocations can toggle between database suggestions and code
 * templates; edits and left or right arrow keys clear the flag that allows this, and the end of
 * the assist session resets everything.
 */
package com.lanronia.ui.internal.sqlassist.completion;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.models.ETSimpleCompletion;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.sqlassist.SQLAssistEngine;
import com.lanronia.ui.internal.sqlassist.completion.templates.SQLTemplateCompletionProcessor;
import com.lanronia.ui.internal.text.sql.SQLEditorCatalogContextProvider;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.ibm.icu.text.MessageFormat;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistantExtension2;
import org.eclipse.jface.text.contentassist.IContentAssistantExtension3;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

public class SQLCompletionProcessor implements
		IContentAssistProcessor, ICompletionListener, IDocumentListener, VerifyKeyListener
{

	/**
	 * Values of processorState: STATE_READY becomes STATE_LOADING on the first computeSuggestions
	 * call, STATE_LOADING becomes STATE_FAST_USER on the next, and STATE_FAST_USER or
	 * STATE_LOADING_DONE becomes STATE_READY when the list is stored; STATE_LOADING_DONE is never
	 * assigned in this class and only arrives through setProcessorState.
	 */
	public static final int STATE_READY = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_FAST_USER = 2;
	public static final int STATE_LOADING_DONE = 3;
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLCompletionProcessor.class);

	private char[] autoActivationChars;
	private ITextEditor fSqlEditor;
	private String fErrorMessage;
	private State state;
	/**
	 * True until an engine exists for the current session; reset and documentChanged set it back
	 * so the next request queries the engine instead of filtering the stored list.
	 */
	private boolean initialRequest = true;
	private final ContentAssistant fAssistant;
	/**
	 * Status-line text naming the key that repeats content assist; set at session start and
	 * cleared at session end.
	 */
	private String fIterationGesture = null;
	/**
	 * Flipped on each repeated invocation; when true, no database suggestions are computed and
	 * only templates can be returned.
	 */
	private boolean showTemplateProposalsOnly;
	/**
	 * Lets the next invocation toggle lists; cleared by any document change and by left or right
	 * arrow keys.
	 */
	private boolean shouldHandleRepeatedInvocation;
	/**
	 * Set at every session start and cleared only when a STATE_LOADING_DONE request is handled.
	 */
	private boolean freshAssistSession = true;
	private SQLAssistEngine assisteEngine;
	private int processorState = STATE_READY;

	/**
	 * One shared placeholder; its bounds are overwritten with the caret offset on each loading
	 * request.
	 */
	private static final ETSimpleCompletion LOADING_COMPLETION = new ETSimpleCompletion(
			Messages.SQLCompletionProcessor_LoadingSuggestions,
			null, null);


	/**
	 * Completions currently offered; null after reset or while templates only are shown.
	 */
	private Collection<IETCompletionElement> suggestions;
	/**
	 * Written from the runnable in computeCompletionProposals and appended after the suggestion
	 * proposals.
	 */
	private ICompletionProposal[] codeTemplatesProposals;

	public SQLCompletionProcessor(ITextEditor sqlEditor, ContentAssistant assistant)
	{
		fSqlEditor = sqlEditor;
		fAssistant = assistant;

		// The cast requires the editor's ISourceViewer adapter to be an SQLProjectionViewer; the
		// key listener is what lets arrow keys clear the toggle flag.
		SQLProjectionViewer viewer = (SQLProjectionViewer) fSqlEditor.getAdapter(ISourceViewer.class);

		viewer.appendVerifyKeyListener(this);

		fAssistant.addCompletionListener(this);
	}

	/**
	 * Snapshot of one completion session: where the replaced text starts, the caret when the list
	 * was stored, the last edit offset, a moving end offset and the unfiltered list.
	 */
	private static final class State
	{

		private int startOfCompletion;
		private int initialOffset;
		private int previousOffset;
		private int endOfCompletion;
		private SQLProjectionViewer viewer;
		private Collection<IETCompletionElement> initialSuggestions;

		public State(int completionStart, int initialOffset, int previousOffset,
				Collection<IETCompletionElement> initialSuggestions,
				SQLProjectionViewer viewer)
		{
			this.startOfCompletion = completionStart;
			this.initialOffset = initialOffset;
			setPreviousOffset(previousOffset);
			setInitialSuggestions(initialSuggestions);

			// With an empty list the end stays 0 until documentChanged moves it.
			if (initialSuggestions.size() > 0)
			{
				// set to initial end of completion
				setEndOfCompletion(initialSuggestions.iterator().next().getBounds().getEndOfCompletion());
			}

			this.viewer = viewer;
		}

		public int getInitialOffset() {
			return initialOffset;
		}

		public int getStartOfCompletion() {
			return startOfCompletion;
		}

		public void setPreviousOffset(int previousOffset) {
			this.previousOffset = previousOffset;
		}

		public int getPreviousOffset() {
			return previousOffset;
		}

		public void setEndOfCompletion(int endOfCompletion) {
			this.endOfCompletion = endOfCompletion;
		}

		public int getEndOfCompletion() {
			return this.endOfCompletion;
		}

		public void setInitialSuggestions(Collection<IETCompletionElement> initialSuggestions) {
			this.initialSuggestions = initialSuggestions;
		}

		public Collection<IETCompletionElement> getInitialSuggestions() {
			return this.initialSuggestions;
		}

		public SQLProjectionViewer getViewer() {
			return viewer;
		}
	}

	/**
	 * Document listening lasts only while a State exists; reset removes it again.
	 */
	private void registerAsListener() {
		final SQLProjectionViewer viewer = state.getViewer();

		viewer.getDocument().addDocumentListener(this);
	}

	private void unregister()
	{
		// Reads the viewer from state, so it must run before state is cleared.
		if (state != null)
		{
			final SQLProjectionViewer viewer = state.getViewer();
			viewer.getDocument().removeDocumentListener(this);
		}
	}

	public void assistSessionStarted(ContentAssistEvent event) {

		// The assistant may serve several processors; events for another processor are ignored.
		if (event.processor != this) {
			return;
		}

		// support for template proposal cycle

		// don't mess with the gesture listening
		fIterationGesture = getIterationGesture();

		KeySequence binding = getIterationBinding();

		if (event.assistant instanceof IContentAssistantExtension2) {
			IContentAssistantExtension2 extension = (IContentAssistantExtension2) event.assistant;

			// Repeated invocation mode makes pressing the content assist key again call
			// computeCompletionProposals within the same session, giving its list toggle a chance
			// to run.
			extension.setRepeatedInvocationMode(true);
			extension.setStatusLineVisible(true);
			extension.setStatusMessage(createIterationMessage());
			// Keeps the pop-up open on an empty list so the user can still switch to the other
			// list.
			extension.setShowEmptyList(true);

			if (extension instanceof IContentAssistantExtension3) {
				IContentAssistantExtension3 ext3 = (IContentAssistantExtension3) extension;
				// binding is null when the content assist command has no key binding.
				ext3.setRepeatedInvocationTrigger(binding);
			}
		}

		freshAssistSession = true;
	}

	public void assistSessionEnded(ContentAssistEvent event) {
		if (event.processor != this) {
			return;
		}
		showTemplateProposalsOnly = false;
		fIterationGesture = null;

		if (event.assistant instanceof IContentAssistantExtension2) {
			IContentAssistantExtension2 extension = (IContentAssistantExtension2) event.assistant;

			extension.setShowEmptyList(false);
			extension.setRepeatedInvocationMode(false);
			extension.setStatusLineVisible(false);
			if (extension instanceof IContentAssistantExtension3) {
				IContentAssistantExtension3 ext3 = (IContentAssistantExtension3) extension;
				ext3.setRepeatedInvocationTrigger(null);
			}
		}
		// call reset here to make changes reset suggestions after assistant is closed
		reset();
	}

	/**
	 * Formats the bound key into the message, or uses a fixed message when the content assist
	 * command has no key binding.
	 */
	private String getIterationGesture() {
		TriggerSequence binding = getIterationBinding();
		return binding != null ? MessageFormat.format(Messages.SQLCompletionProcessor_1, new Object[] { binding.format() })
				: Messages.SQLCompletionProcessor_2;
	}

	/**
	 * Only key-sequence bindings are used; any other trigger type yields null.
	 */
	private KeySequence getIterationBinding() {
		IBindingService bindingSvc = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		TriggerSequence binding = bindingSvc
				.getBestActiveBindingFor(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		if ((binding instanceof KeySequence)) {
			return (KeySequence) binding;
		}
		return null;
	}

	private String createEmptyMessage() {
		// Uses the same two labels as getLabel, with the choice reversed.
		return MessageFormat.format(Messages.SQLCompletionProcessor_3,
				new String[] { showTemplateProposalsOnly ?  Messages.SQLCompletionProcessor_4 : Messages.SQLCompletionProcessor_5});
	}

	private String createIterationMessage() {
		// getLabel is passed twice, around the gesture text.
		return MessageFormat.format(Messages.SQLCompletionProcessor_6,
				new String[] { getLabel(), fIterationGesture, getLabel() });
	}

	private String getLabel() {
		return (showTemplateProposalsOnly) ?  Messages.SQLCompletionProcessor_5 : Messages.SQLCompletionProcessor_4;
	}

	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
	}

	/**
	 * Returns the same collection instance when prefix is null; otherwise builds a new list, in
	 * the original order, of elements whose completion text or model smart name matches the prefix
	 * under matchingStrategy.
	 */
	private Collection<IETCompletionElement> filterSuggestions(String prefix, Collection<IETCompletionElement> allSuggestions, ETStringMatcher matchingStrategy)
	{
		Collection<IETCompletionElement> filteredSuggestions = null;

		// Make sure that we have valid proposals
		if (prefix != null)
		{

			filteredSuggestions = new ArrayList<IETCompletionElement>(allSuggestions.size());

			IETCompletionElement element;
			Iterator<IETCompletionElement> iterator = allSuggestions.iterator();
			while (iterator.hasNext())
			{
				element = iterator.next();

				// elements without a model are always kept
				if (element.getModel() == null
						|| matchingStrategy.matches(prefix, element.getCompletion()) || matchingStrategy.matches(prefix, element.getModel().getSmartName()))
					filteredSuggestions.add(element);
			}

		}
		else
		{
			filteredSuggestions = allSuggestions;
		}
		return filteredSuggestions;

	}

	private void reset()
	{
		// Order matters: unregister reads state, so it runs before state is cleared.
		initialRequest = true;
		unregister();
		state = null;
		suggestions = null;
	}

	public ICompletionProposal[] computeCompletionProposals(
			final ITextViewer viewer, final int offset)
	{
		Assert.isNotNull(viewer);
		Assert.isTrue(offset >= 0);

		fErrorMessage = null;

		// A caret moved before the offset where the stored list was requested gets no proposals;
		// for example, with initial offset 20, a request at 18 returns null.
		if (state != null && offset < state.getInitialOffset()) {
			return null;
		}

		/**
		 * This differentiate between first and later invocations on same position.
		 * This tries to switch between Suggestion and Template lists:
		 * 
		 * 1/ Invocation because of user pressed [CTRL]+[SPACE]
		 * freshAssistSession == true - we keep switching lists
		 * 
		 * 2/ Invocation because user typed identifier letter
		 * shouldHandleRepeatedInvocation - we keep switching lists
		 * If user pressed . after that, we reset flag and suggestion list is loaded.
		 * 
		 * 3/ Invocation because user typed string literal char
		 * (only in SQL Assist) we don't want content proposals to appear immediately
		 * freshAssistSession = false - we stop switching lists
		 * 
		 * 4/ Invocation because we already showed suggestion list once
		 * freshAssistSession = false - we stop switching lists
		 * shouldHandleRepeatedInvocation = true - code templates appear 
		 * 
		 * 5/ Invocation because user typed some of autoactivation characters
		 * When user typed ( or . we wait for DoubleClick (STATE_LOADING_DONE)
		 * So if state is STATE_FAST_USER we immediately show suggestion list as user
		 * expects.
		 * processorState - this stop switching lists
		 */
		if (!freshAssistSession && shouldHandleRepeatedInvocation) {
			// support Switch between template and completion proposals
			showTemplateProposalsOnly = !showTemplateProposalsOnly;

			// The status and empty messages depend on showTemplateProposalsOnly, so they are
			// rebuilt right after the flip.
			fAssistant.setStatusMessage(createIterationMessage());
			fAssistant.setEmptyMessage(createEmptyMessage());
		} else if (processorState == STATE_LOADING_DONE) {
			// instead of double showing proposalList (loading -> list)
			// we want load suggestions and show them as if by DoubleClick
			freshAssistSession = false;
			// With freshAssistSession now false, the next invocation can toggle lists.
			shouldHandleRepeatedInvocation = true;
		}

		// this handles case 5/, see above
		if (processorState == STATE_READY && !freshAssistSession) {
			shouldHandleRepeatedInvocation = true;
		}

		if (!showTemplateProposalsOnly)
		{
			// The engine is queried for a first request and in both loading states; STATE_READY
			// with a stored list and STATE_FAST_USER fall through to filtering.
			if (initialRequest || processorState == STATE_LOADING || processorState == STATE_LOADING_DONE) {
				// compute new suggestions
				try {
					computeSuggestions(viewer, offset);

				} catch (SQLAssistException cae)
				{
					// A null message makes setErrorMessage use the exception's localized text.
					setErrorMessage(null, cae);
					if (log.isDebugEnabled())
						log.debug(cae.getLocalizedMessage(), cae);
					// unregister listeners
					reset();
				} catch (SQLAssistRuntimeException carte)
				{
					setErrorMessage(Messages.SQLCompletionProcessorNoCompletionsAvailable, null);
					if (log.isDebugEnabled())
						log.debug(carte.getMessage(), carte);
					// unregister listeners
					reset();
				} catch (RuntimeException rte)
				{
					// Unlike the two assist exceptions, an unexpected runtime exception is logged
					// as an error and does not reset the session.
					setErrorMessage(Messages.SQLCompletionProcessor_0, null);
					if (log.isErrorEnabled())
						log.error(rte.getLocalizedMessage(), rte);
				}
			}
			else
			{
				try
				{
					// No stored State means nothing to filter, which also covers a request in
					// STATE_FAST_USER.
					if (state == null) {
						return null;
					}

					// filter suggestions from the state
					String prefix = viewer.getDocument().get(state.getStartOfCompletion(), (offset - state.getStartOfCompletion()));

					// The prefix is the text from the start of completion to the caret with
					// leading spaces dropped; for example, start 10, caret 14 and text " sel" give
					// "sel".
					suggestions = filterSuggestions(StringUtils.stripStart(prefix, " "), state.getInitialSuggestions(), ETStringMatcher.StartsWithMatcher.getInstance()); //$NON-NLS-1$

					// adjust the bounds here
					adjustSuggestionProposalBounds();

				} catch (BadLocationException ble)
				{
					// unexpected exception
					setErrorMessage(Messages.SQLCompletionProcessor_0, null);
					if (log.isErrorEnabled())
						log.error(ble.getLocalizedMessage(), ble);

				}
			}

		}
		else
		{
			// Templates-only mode drops suggestions so only templates are returned.
			suggestions = null;
		}

		Collection<ISQLCompletionProposal> proposals = Collections.emptyList();
		// Without a content provider no database proposals are built, though templates may still
		// be returned.
		IETDBContentProvider provider = (IETDBContentProvider) fSqlEditor.getAdapter(IETDBContentProvider.class);
		if (provider != null && suggestions != null && !suggestions.isEmpty())
		{
			// The datasource's server type and version go to the proposal provider together with a
			// fresh label provider.
			SQLCompletionProposalProvider proposalProvider = new SQLCompletionProposalProvider(getCompletionLabelProvider(), suggestions, provider.getDatasource().getServerType(), provider.getDatasource().getServerVersionNumber());
			proposals = proposalProvider.getCompletionProposals();
		}

		// Templates are added only in STATE_READY; while loading, only the placeholder or the
		// fetched suggestions are returned.
		if (processorState == STATE_READY)
		{
			// Cleared first so a skipped runnable leaves an empty template list rather than the
			// previous one.
			codeTemplatesProposals = new ICompletionProposal[0];

			// Templates are skipped when the engine reports a dot before the token or a comment;
			// with no engine they are always computed.
			if (assisteEngine == null || (!assisteEngine.isDotInFrontOfToken() && !assisteEngine.isComment()))
				ETWorkbenchUtil.executeRunnable(
						new Runnable() {
							@Override
							public void run()
							{
								SQLTemplateCompletionProcessor templateCompletionProcessor = new SQLTemplateCompletionProcessor();
								codeTemplatesProposals = templateCompletionProcessor.computeCompletionProposals(viewer, offset);
							}}, true);

			// Only an empty, non-null template array together with no proposals counts as no
			// completions; a null array falls through to the merge.
			if (proposals.isEmpty() && codeTemplatesProposals != null && codeTemplatesProposals.length == 0) {

				// in this case prevent the Content Assist Subject Adapter hiding the pop up
				// the CA will think there was no error
				fAssistant.setShowEmptyList(false);

				setErrorMessage(Messages.SQLCompletionProcessorNoCompletionsAvailable, null);

				return null;
			}

			// Suggestion proposals come first, then templates, in a new array.
			return (ICompletionProposal[]) ArrayUtils.addAll( proposals.toArray(
					new ICompletionProposal[proposals.size()]),
					codeTemplatesProposals);
		}
		else
		{
			return proposals.toArray( new ICompletionProposal[proposals.size()] );
		}

	}

	/**
	 * Advances processorState one step per call and stores a State only on reaching STATE_READY,
	 * so the placeholder list of the first request is never filtered later.
	 */
	private void computeSuggestions(final ITextViewer viewer, final int offset) throws NoCompletionsAvailableException, SQLAssistException
	{
		createSQLAssistEngine(viewer, offset);

		// error occured
		if (assisteEngine == null) {
			return;
		}

		// Cleared only after an engine exists, so a failed build leaves the next request counted
		// as a first one.
		initialRequest = false;

		if (processorState == STATE_READY)
		{

			processorState = STATE_LOADING;

			// display the justLoading suggestion, and async gather real list.
			this.fAssistant.setEmptyMessage(createEmptyMessage());

			LOADING_COMPLETION.setBounds(new CompletionOffsets(offset, offset));
			suggestions = new ArrayList<IETCompletionElement>();
			((Collection) suggestions).add(LOADING_COMPLETION);
			// this will offer only "Loading" while we wait
		}
		else if (processorState == STATE_LOADING)
		{
			// let user interact with assist meanwhile (comply DoubleClick -> insert);
			processorState = STATE_FAST_USER;

			// get the real content when user leans wait.
			suggestions = assisteEngine.getCompletions();

			// Returns before the selection step and State creation, so only a later call that
			// finds processorState at STATE_FAST_USER or above can store these completions.
			return;
		}
		else if (processorState >= STATE_FAST_USER) {
			// Here suggestions still holds the list fetched in STATE_LOADING, unless reset cleared
			// it.
			processorState = STATE_READY;
		}

		if (suggestions != null && !suggestions.isEmpty())
		{
			ETWorkbenchUtil.executeRunnable(
					new Runnable() {
						@Override
						public void run()
						{
							// if anything is selected extend end offset to selection end
							Point selection = viewer.getSelectedRange();

							// With a selection, every suggestion's end of completion becomes the
							// selection end; for example x 30 and y 6 set each end to 36.
							if (selection.y > 0)
							{
								for (IETCompletionElement elem : suggestions)
								{
									IETCompletionOffsets bounds = elem.getBounds();
									bounds.setEndOfCompletion(selection.x + selection.y);
								}
							}

						}}, true);
		}

		// we must not invalidate state here
		if (suggestions != null && processorState == STATE_READY)
		{
			// The completion starts at the engine's separator offset or the caret, whichever is
			// smaller: separator 25 and caret 30 give 25. The caret serves as both initial and
			// previous offset.
			state = new State(Math.min(assisteEngine.getSeparatorOffset(), offset), offset, offset, suggestions,
					(SQLProjectionViewer) viewer);
			registerAsListener();
		}
	}

	/**
	 * With no content provider only the error message is set, and assisteEngine keeps whatever
	 * value it had.
	 */
	private void createSQLAssistEngine(ITextViewer viewer, int offset)
	{
		IETDBContentProvider provider = (IETDBContentProvider) fSqlEditor.getAdapter(IETDBContentProvider.class);
		if (provider == null)
		{
			fErrorMessage = Messages.SQLCompletionProcessorNoCompletionsAvailable;
			return;
		}
		EnumParserVersion version = (EnumParserVersion) fSqlEditor.getAdapter(EnumParserVersion.class);
		SQLProjectionViewer sqlviewer = (SQLProjectionViewer) viewer;

		int offsetInStatement = offset;
		IRegion region;
		try
		{
			// Looks up the partition of the character before the caret so a caret at a partition's
			// end still gets that partition; offset 0 has no previous character.
			int tempOffset = offset == 0 ? offset : offset - 1;
			region = TextUtilities.getPartition(sqlviewer.getDocument(), version.toString(), tempOffset, false);
			// Caret position relative to the partition: region offset 100 and caret 112 give 12.
			offsetInStatement = offset - region.getOffset();
		} catch (BadLocationException e)
		{
			region = new Region(-1, 0); // to mark invalid region
			log.error(e.getLocalizedMessage(), e);
		}
		IFragmentManager fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(version, sqlviewer.getDocument(), region);

		// For SQL Server and Sybase the partition around the cursor may hold only part of the statement:
		// an unknown fragment or a batch separator is merged with the preceding partition,
		// a select statement is merged with the following partition, and the result is parsed again.
		if ((version.isSqlServer() || version.isSybase()) && fragmentManager.getStatementCount() > 0)
		{

			ISQLFragment statement = fragmentManager.getStatements()[0].getStatement();

			try
			{
				// Backward merge: a previous partition at 50 with length 30 and a current one at
				// 80 with length 15 give a region at 50 with length 45.
				if (region.getOffset() > 0 && (statement.getType() == EnumFragmentType.UNKNOWN || statement.getType() == EnumFragmentType.BATCHSEPARATOR))
				{
					IRegion newRegion = TextUtilities.getPartition(sqlviewer.getDocument(), version.toString(), region.getOffset() - 1,
							false);
					region = new Region(newRegion.getOffset(), region.getLength() + newRegion.getLength());
				}
				else if (statement.getType() == EnumFragmentType.SELECTSTATEMENT)
				{
					// Forward merge: the partition starting at this region's end is appended,
					// keeping the start.
					IRegion newRegion = TextUtilities.getPartition(sqlviewer.getDocument(), version.toString(), region.getOffset()
							+ region.getLength(), false);
					region = new Region(region.getOffset(), region.getLength() + newRegion.getLength());
				}

			} catch (Exception e)
			{
				region = new Region(-1, 0);
				log.error(e.getLocalizedMessage(), e);
			}

			// update cursor position according to start of selected text
			offsetInStatement = offset - region.getOffset();
			// Rebuilt so the engine parses the merged region.
			fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(version, sqlviewer.getDocument(), region);
		}

		//create engine
		assisteEngine = new SQLAssistEngine(fragmentManager, provider, offset, offsetInStatement);
		// Catalog context for the engine comes from the editor.
		assisteEngine.setCatalogProvider(new SQLEditorCatalogContextProvider(fSqlEditor));
	}

	/**
	 * Builds a new label provider on each call from the editor's current content provider.
	 */
	private ISQLCompletionLabelProvider getCompletionLabelProvider()
	{
		IETDBContentProvider provider = (IETDBContentProvider) fSqlEditor.getAdapter(IETDBContentProvider.class);
		return new SQLCompletionLabelProvider(provider);
	}

	/**
	 * A null message with a throwable falls back to the throwable's localized message; both null
	 * clear the error.
	 */
	private void setErrorMessage(String errorMessage, Throwable t) {
		fErrorMessage = errorMessage;
		if (errorMessage == null && t != null)
			fErrorMessage = t.getLocalizedMessage();
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return autoActivationChars;
	}

	public final void setCompletionProposalAutoActivationCharacters(
			char[] activationSet) {
		autoActivationChars = activationSet;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Keeps each element's first identifier, offset and start but replaces its end with the
	 * State's moving end, so text typed after the list opened is covered; for example an end of 10
	 * becomes 12 after two typed characters, and every element then ends at 12.
	 */
	private void adjustSuggestionProposalBounds() {

		for (IETCompletionElement element : suggestions)
		{
			IETCompletionOffsets bounds = element.getBounds();

			element.setBounds(
					new CompletionOffsets(
							bounds.getFirstIdentifierOffset(),
							bounds.getOffset(),
							bounds.getStartOfCompletion(),
							state.getEndOfCompletion()));
		}
	}

	public void documentAboutToBeChanged(DocumentEvent event)
	{
	}

	public void documentChanged(DocumentEvent event) {

		if (state != null)
		{
			// An edit after the completion start while not in STATE_READY sends the next request
			// back to a fresh engine query.
			if (state.getStartOfCompletion() < event.getOffset() && processorState != STATE_READY)
			{
				initialRequest = true;
				processorState = STATE_READY;
			}

			// An insertion at or after the last edit offset moves the end one position per event:
			// end 15 with a character typed at 15 becomes 16.
			if (state.getPreviousOffset() <= event.getOffset() && event.getLength() == 0)
			{
				state.setEndOfCompletion(state.getEndOfCompletion() + 1);
			}
			else if (event.getLength() > 0)
			{
				// backspace
				int length = 1;
				// A pure deletion shrinks the end by one whatever its length, while a replacement
				// with text shrinks it by its length minus one: replacing 3 characters gives 2.
				if (StringUtils.isNotEmpty(event.getText()))
				{
					length = event.getLength() - 1;
				}

				// The end never shrinks once it is at or before the caret where the list was
				// stored.
				if (state.getEndOfCompletion() > state.getInitialOffset())
				{
					state.setEndOfCompletion(state.getEndOfCompletion() - length);
				}
			}

			// shouldHandleRepeatedInvocation is used to stop proposal list switching
			shouldHandleRepeatedInvocation = false;

			// Remembered so the next insertion can be compared against it.
			state.setPreviousOffset(event.getOffset());
		}
	}

	public void verifyKey(VerifyEvent e) {
		// Left or right arrow keys clear the toggle flag, as a document change does.
		if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT)
			shouldHandleRepeatedInvocation = false;
	}
	
	public boolean isFreshAssistSession() {
		return freshAssistSession;
	}
	
	public void setProcessorState(int processorState) {
		this.processorState = processorState;
	}
	
	public int getProcessorState() {
		return processorState;
	}

}
