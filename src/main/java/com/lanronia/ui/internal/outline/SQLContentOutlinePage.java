/*
 * Keeps an Eclipse outline tree in step with the SQL text of an editor. Each document edit becomes
 * a dirty-region command carrying a net length change, and that command is queued on one
 * background job. The job waits for a burst of edits to settle and asks a fragment manager about
 * each affected region. It then updates the shared outline model and refreshes the tree on the
 * display thread. When the tree has focus, selecting a node highlights and reveals its text in the
 * editor, and highLightTreeNode goes the other way, selecting the node under a stream position.
 * configure attaches the page to a document, and unconfigure detaches it and clears the editor and
 * document references.
 */
package com.lanronia.ui.internal.outline;

import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;
import com.lanronia.ui.actions.ExecuteSQLAction;
import com.lanronia.ui.internal.text.sql.SQLEditorAffectedRegionProvider;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.sqleditor.SQLEditor;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * SQLContentOutlinePage is the code that fills the navigation Outline
 *
 */
public class SQLContentOutlinePage extends ContentOutlinePage implements IDocumentListener, ITextInputListener
{
   /**
    * One provider instance is shared: createControl installs it, and update installs it again
    * after changing the input.
    */
   final private ITreeContentProvider contentProvider;

	/**
	 * A Position and Name pair representing the contents of a segment in the editor.
	 */
	protected static class Segment
	{
		/** The segments name. */
		private String name;

		/** The segments position. */
		private Position position;

		/**
		 * Creates a segment for the indicated IPositioned with the
		 * given name.
		 * 
		 * @param name
		 *            the segment name
		 * @param position
		 *            the segments position
		 */
		public Segment(String name, Position position)
		{
			super();
			this.name = name;
			this.position = position;
		}

		/*
		 * @see java.lang.Object#toString()
		 */
		public String toString()
		{
			// LabelProvider's default text is the element's toString, so this name becomes the
			// tree label.
			return name;
		}

		/**
		 * Returns the segment's position.
		 * 
		 * @return the position
		 */
		public Position getPosition()
		{
			return position;
		}
	}

	/**
	 * ParserLabelProvider class implement method used to manage the result of
	 * tree items text/images.
	 */
	protected class ParserLabelProvider extends LabelProvider
	{
		/**
		 * Collects every image handed out so dispose can unregister them all; getCachedImage adds
		 * the shared image on each call, so the list can hold repeats.
		 */
		private List<Image> images = new ArrayList<Image>();
		/**
		 * Caches one image per fragment type, so SQLOutlineUtil is asked only on the first lookup
		 * of a type.
		 */
		private HashMap<EnumFragmentType, Image> mappedImages = new HashMap<EnumFragmentType, Image>();

		public ParserLabelProvider()
		{
		}

		@Override
		public Image getImage(Object element)
		{
			if (element instanceof SQLFragmentOutlineNode)
			{
				return getImageInternal((SQLFragmentOutlineNode) element);
			}

			if (element instanceof SQLGroupOutlineNode)
			{
				return getImageInternal((SQLGroupOutlineNode) element);
			}

			// Fallback icon for any element that is neither a fragment node nor a group node.
			return getCachedImage(ETSharedImageEnum.GREEN_SPOT);
		}

		private Image getImageInternal(SQLGroupOutlineNode element)
		{
			// A group borrows the icon of its first child when that child is a fragment; a
			// zero-length group or a non-fragment first child falls back to the green spot.
			if (element.getLength() > 0)
			{
				ISQLOutlineNode firstChild = (ISQLOutlineNode) element.getChildList().get(0);
				if (firstChild instanceof SQLFragmentOutlineNode)
				{
					return getImageInternal((SQLFragmentOutlineNode)firstChild);
				}
			}

			return getCachedImage(ETSharedImageEnum.GREEN_SPOT);
		}

		private Image getImageInternal(SQLFragmentOutlineNode element)
		{
			Image image;
			image = (Image) mappedImages.get(element.getTypeID());

			// A miss fetches and caches the image; if the fetch returns null, the stored null
			// misses again and the fetch repeats on every call.
			if (image == null)
			{
				image = SQLOutlineUtil.getImageForFragment(element.getTypeID());
				mappedImages.put(element.getTypeID(), image);
				images.add(image);
			}

			return image;
		}

		protected Image getCachedImage(ETSharedImageEnum image)
		{
			Image img = ETIconManager.getPluginImage(ETTalonUIPlugin.getSharedImageInfo(image).getImageFile());
			images.add(img);

			return img;
		}

		@Override
		public void dispose()
		{
			// Empties the cache and unregisters every collected image before the base dispose
			// runs.
			mappedImages.clear();
			ETIconManager.unregisterImages(images);
			super.dispose();
		}
	}

	/**
	 * While true, selectionChanged ignores events, so selections made by code do not move the
	 * editor.
	 */
	private boolean disableSelectionChangeListener = false;

	// This property defines if the outlinepage will provide a contextual menu.
	private boolean createContentMenu = true;

	protected final ExecuteSQLAction executeAction = new ExecuteSQLAction();

	protected ITextEditor fTextEditor;
	protected IDocument fDocument;
	private OutlineModel outlineModel;
	
	private SQLEditorAffectedRegionProvider affectedRegionProvider;

	/**
	 * A single job instance serves the page; scheduling it while it runs makes Eclipse run it once
	 * more after the current run, so edits that arrive mid-run are still handled.
	 */
	private class OutlineJob extends Job
	{
		/**
		 * Filled from the document listener and drained by run; adding and draining both hold the
		 * job's monitor.
		 */
		private List<DirtyRegionCommand> commands = new ArrayList<DirtyRegionCommand>();

		public OutlineJob()
		{
			super(Messages.SQLContentOutlinePage_0);
		}

		public synchronized void addDataForProcess(DirtyRegionCommand input)
		{
			commands.add(input);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			// After unconfigure nulls the editor and document, pending runs end here as cancelled.
			if (monitor.isCanceled() || fDocument == null || fTextEditor == null)
			{
				monitor.setCanceled(true);
				return Status.CANCEL_STATUS;
			}

			if (SQLEditor.class.isAssignableFrom(fTextEditor.getClass()))
			{
				// With parsing off, the tree is emptied on the display thread and no commands are
				// drained.
				if (!((SQLEditor) fTextEditor).isParsingEnabled(true))
				{
					Display.getDefault().syncExec(new Runnable()
						{
							public void run()
							{
								clearOutline();
							}
						});

					return Status.OK_STATUS;
				}
			}

			final TreeViewer viewer = getTreeViewer();
			// Without a live tree control there is nothing to refresh, so the run ends quietly.
			if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed())
			{
				return Status.OK_STATUS;
			}

			int initialSize = 0;
			// wait while new commands keep arriving, until 1000 are queued
			do
			{
				// Debounce: each pass sleeps 5 ms and repeats only if the queue grew meanwhile and
				// held fewer than 1000 commands at the start of the pass. With 3 queued and 1
				// arriving in the sleep, 3 != 4 repeats; the next pass sees 4 == 4 and stops.
				initialSize = commands.size();
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
				}
			}
			while (initialSize != commands.size() && initialSize < 1000);

			List<OutlineJobInput> listToProcess = new ArrayList<OutlineJobInput>();
			List<DirtyRegionCommand> dirtyRegionsCommands = new ArrayList<DirtyRegionCommand>();
			// Copying and clearing under the lock lets the UI thread keep queueing while this
			// batch is processed.
			synchronized (this)
			{
				dirtyRegionsCommands.addAll(commands);
				commands.clear();
			}

			for (DirtyRegionCommand command : dirtyRegionsCommands)
			{
				// The parser version comes from the editor adapter; its string form selects how
				// the affected region is computed.
				EnumParserVersion version = (EnumParserVersion) fTextEditor.getAdapter(EnumParserVersion.class);
				// The affected region can reach past the dirty region, so the model reparses
				// enough text around the edit.
				IRegion region = affectedRegionProvider.getAffectedRegion(command.getDirtyRegion(), version.toString());
				IFragmentManager fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(version, fDocument, region);
				// The command offset is the net length change of the edit, passed on as the
				// displacement for text after it.
				listToProcess.add(new OutlineJobInput(fragmentManager, region, command.getOffset()));
			}

			for (OutlineJobInput outlineJobInput : listToProcess)
			{
				// The model is updated in queue order, off the display thread, before the single
				// refresh below.
				outlineModel.update(outlineJobInput.getFragmentManager(), outlineJobInput.getRegion(), outlineJobInput.getDisplacement());
			}

			Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						if (viewer.getInput() == null)
						{
							// The first run installs the model as input; later runs refresh it and
							// update labels too.
							viewer.setInput(outlineModel);
						}
						else
						{
							viewer.refresh(true);
						}

						// Just to select the first node ...
						if (viewer.getTree().getItemCount() > 0 && viewer.getTree().getItem(0) != null)
						{
							// Selects the first top-level item straight on the Tree widget after
							// each refresh.
							viewer.getTree().setSelection(viewer.getTree().getItem(0));
						}
					}
				});

			return Status.OK_STATUS;
		}
	}

	/**
	 * Pairs a dirty region with the net change in document length that the edit causes.
	 */
	private static class DirtyRegionCommand
	{
		private DirtyRegion dirtyRegion;
		private int offset;

		public DirtyRegionCommand(DirtyRegion dirtyRegion, int offset)
		{
			this.dirtyRegion = dirtyRegion;
			this.offset = offset;
		}

		public DirtyRegion getDirtyRegion()
		{
			return dirtyRegion;
		}

		public int getOffset()
		{
			return offset;
		}
	}

	private static class OutlineJobInput
	{
		private IFragmentManager fragmentManager;
		private IRegion region;
		private int displacement;

		public OutlineJobInput(IFragmentManager fragmentManager, IRegion region, int displacement)
		{
			this.fragmentManager = fragmentManager;
			this.region = region;
			this.displacement = displacement;
		}

		public int getDisplacement()
		{
			return displacement;
		}

		public IFragmentManager getFragmentManager()
		{
			return fragmentManager;
		}

		public IRegion getRegion()
		{
			return region;
		}
	}

	/**
	 * One job per page; initializeInput and scheduleJob both queue into it.
	 */
	private OutlineJob outlineJob = new OutlineJob();

	private boolean inputEagerInitialized = false;

	/**
	 * Attaches nothing; document listening starts only when configure is called.
	 */
	public SQLContentOutlinePage(ITextEditor editor, boolean eagerInitialization)
	{
		fTextEditor = editor;
		this.inputEagerInitialized = eagerInitialization;
		outlineModel = new OutlineModel();
		
		// its own provider: the reconciler takes the editor's, and each must get the changed region
		affectedRegionProvider = new SQLEditorAffectedRegionProvider();

		contentProvider = new OutlineContentProvider();
	}

	public void configure(IDocument document)
	{
		// Listeners move only when the document really changes, so the same document is not
		// registered twice.
		if (fDocument != document)
		{
			if (fDocument != null)
			{
				fDocument.removeDocumentListener(this);
			}

			fDocument = document;
			// The region provider must read the same document that the job parses.
			affectedRegionProvider.setDocument(document);
			if (fDocument != null)
			{
				fDocument.addDocumentListener(this);
			}
		}
		// The text input listener routes later input swaps back into configure.
		ITextViewer viewer = (ITextViewer) fTextEditor.getAdapter(ISourceViewer.class);
		viewer.addTextInputListener(this);
	}

	public void unconfigure()
	{
		// Requires an earlier configure with a non-null document; otherwise fDocument is null
		// here.
		fDocument.removeDocumentListener(this);
		ITextViewer viewer = (ITextViewer) fTextEditor.getAdapter(ISourceViewer.class);
		viewer.removeTextInputListener(this);

		// Nulling these makes any pending job run cancel.
		fTextEditor = null;
		fDocument = null;

	}

	@Override
	public void createControl(Composite parent)
	{

		super.createControl(parent);

		TreeViewer viewer = getTreeViewer();
		// Hash lookup lets the viewer find tree items for model nodes quickly during refresh and
		// setSelection.
		viewer.setUseHashlookup(true);

		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ParserLabelProvider());
		// The page listens to its own tree; selectionChanged filters out events that the user did
		// not cause.
		viewer.addSelectionChangedListener(this);
		Menu menu;
		if (createContentMenu)
		{
			MenuManager manager = new MenuManager();
			// The menu is rebuilt on each show and holds just the execute action.
			manager.setRemoveAllWhenShown(true);

			// The action is bound to the editor part and starts from the editor's current
			// selection.
			executeAction.setActiveEditor(executeAction, (IEditorPart) fTextEditor.getSite().getPart());
			executeAction.selectionChanged(executeAction, fTextEditor.getSelectionProvider().getSelection());

			manager.addMenuListener(new IMenuListener()
				{
					public void menuAboutToShow(IMenuManager m)
					{
						m.add(executeAction);
					}
				});

			menu = manager.createContextMenu(viewer.getTree());
			viewer.getTree().setMenu(menu);
		}

		// Eager pages parse the whole document as soon as the tree exists.
		if (this.inputEagerInitialized)
		{
			initializeInput();
		}
	}

	public synchronized void initializeInput()
	{
		// The whole text is one INSERT region from offset 0; the displacement is 0 because nothing
		// after it shifts.
		DirtyRegion region = new DirtyRegion(0, this.fDocument.getLength(), DirtyRegion.INSERT, this.fDocument.get());
		outlineJob.addDataForProcess(new DirtyRegionCommand(region, 0));
		outlineJob.schedule();
	}

	public ITextEditor getEditor()
	{
		return fTextEditor;
	}

	@Override
	protected TreeViewer getTreeViewer()
	{
		return super.getTreeViewer();
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// the user selects in the tree when it has the focus: the tree also reports the changes of its refreshes, some later
		if (disableSelectionChangeListener || !getTreeViewer().getControl().isFocusControl())
		{
			return;
		}
		// Passes the event to the page's own selection listeners before the editor is moved.
		super.selectionChanged(event);

		ISelection selection = event.getSelection();
		if (!selection.isEmpty())
		{
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof Segment)
			{
				Segment segment = (Segment) ((IStructuredSelection) selection).getFirstElement();

				Position pos = segment.getPosition();
				int start = pos.getOffset();
				int length = pos.getLength();
				try
				{
					// An out-of-range position throws, and the highlight range is then reset.
					fTextEditor.setHighlightRange(start, length, false);
					fTextEditor.selectAndReveal(start, length);
				}
				catch (IllegalArgumentException x)
				{
					fTextEditor.resetHighlightRange();
				}
			}
			else if (obj instanceof ISQLOutlineNode)
			{
				ISQLOutlineNode node = (ISQLOutlineNode) obj;
				final int startPos = node.getStartPosition();
				final int length = node.getLength();
				// A start of -1 marks a node without a text position, so the editor is left alone.
				if (startPos != -1)
				{
					fTextEditor.setHighlightRange(startPos, length, false);
					fTextEditor.selectAndReveal(startPos, length);
				}
			}
		}

		// Lets the execute action see the editor selection that the lines above just set.
		executeAction.selectionChanged(executeAction, fTextEditor.getSelectionProvider().getSelection());
	}

	public void setDisableSelectionChangeListener(boolean disableSelectionChangeListener)
	{
		this.disableSelectionChangeListener = disableSelectionChangeListener;
	}

	public void setCreateContentMenu(boolean createContentMenu)
	{
		this.createContentMenu = createContentMenu;
	}

	public void clearOutline()
	{
        final TreeViewer viewer = getTreeViewer();
		if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed())
		{
			return;
		}
		
		// Clears only the widget; the viewer input and the model are left as they were.
		viewer.getTree().removeAll();
	}

	public void update(Object input)
	{
		final TreeViewer viewer = getTreeViewer();
		if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed())
		{
			return;
		}

		viewer.setInput(input);
		viewer.setContentProvider(contentProvider);
		viewer.refresh(true);

		// Sets the editor's current selection again after the new input.
		ISelection selection = fTextEditor.getSelectionProvider().getSelection();
		fTextEditor.getSelectionProvider().setSelection(selection);
	}

	public void dispose()
	{
		if (executeAction != null)
		{
			executeAction.dispose();
		}
		// A page whose control was never created has no tree viewer, so it returns here without
		// the base dispose.
		if (this.getTreeViewer() == null)
		{
			return;
		}
		// Disposing the label provider unregisters its images.
		this.getTreeViewer().getLabelProvider().dispose();
		super.dispose();
	}

	public void documentAboutToBeChanged(DocumentEvent event)
	{
		// no-Op
	}

	public void documentChanged(DocumentEvent event)
	{
		// Every edit queues a command and schedules the job; the job's debounce merges bursts.
		scheduleJob(event);
	}

	public void highLightTreeNode(final int streamPosition)
	{
		// Any state other than NONE means a job is scheduled, waiting or running, so the tree may
		// be stale and is left alone.
		if (outlineJob.getState() != Job.NONE)
		{
			return;
		}

		// Suppresses selectionChanged so this selection does not move the editor caret.
		disableSelectionChangeListener = true;
		final TreeViewer viewer = getTreeViewer();
		if (viewer == null || viewer.getTree() == null || viewer.getControl().isDisposed())
		{
			return;
		}

		// Only top-level items are scanned; the first one that contains the position is searched
		// in depth.
		final TreeItem[] treeNodes = viewer.getTree().getItems();
		ISQLOutlineNode selectedNode = null;

		for (TreeItem treeNode : treeNodes)
		{
			ISQLOutlineNode outlineNode = (ISQLOutlineNode) treeNode.getData();

			if (outlineNode.containsPosition(streamPosition))
			{
				selectedNode = getExactNode(streamPosition, outlineNode);
				break;
			}
		}

		if (selectedNode != null)
		{
			// The true flag makes the viewer reveal the node, expanding its parents.
			viewer.setSelection(new StructuredSelection(selectedNode), true);
		}
		else
		{
			// Set the cursor on the first element ...
			if (treeNodes.length > 0)
			{
				// No containing node: the first top-level item is selected instead.
				viewer.getTree().setSelection(new TreeItem[] { treeNodes[0] });
			}
		}

		disableSelectionChangeListener = false;
	}

	/**
	 * Returns the deepest node below parentNode that contains the given position,
	 * or the first one that starts exactly at it.
	 */
	private ISQLOutlineNode getExactNode(final int streamPosition, ISQLOutlineNode parentNode)
	{
		// Position 10 against a parent starting at 10 returns the parent at once; for 25, a child
		// spanning 20 to 30 is searched next.
		if (streamPosition == parentNode.getStartPosition())
		{
			return parentNode;
		}

		for (Object child : parentNode.getChildren())
		{
			ISQLOutlineNode childNode = (ISQLOutlineNode) child;
			if (childNode.containsPosition(streamPosition))
			{
				return getExactNode(streamPosition, childNode);
			}
		}

		// No child contains the position, so the parent is the deepest match.
		return parentNode;
	}
	
	/**
	 * Walks the subtree depth first and lists the node itself when it is a fragment, then every
	 * fragment below it in child order.
	 */
	public ArrayList<ISQLOutlineNode> getFragmentOutlineNode(ISQLOutlineNode node)
	{
		ArrayList<ISQLOutlineNode> fragmentList = new ArrayList<ISQLOutlineNode>();
		if (node == null)
		{
			return fragmentList;
		}
		
		if (node instanceof SQLFragmentOutlineNode)
		{
			fragmentList.add(node);
		}
		Object[] childrens = node.getChildren().toArray();
		for (int i=0; i < childrens.length; i++)
		{
			fragmentList.addAll(getFragmentOutlineNode((ISQLOutlineNode) childrens[i]));
		}
		return fragmentList;
	}

	/*
	 * @see org.eclipse.jface.text.ITextInputListener#inputDocumentAboutToBeChanged(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.IDocument)
	 */
	public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput)
	{
		// no-Op
	}

	/*
	 * @see org.eclipse.jface.text.ITextInputListener#inputDocumentChanged(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.IDocument)
	 */
	public void inputDocumentChanged(IDocument oldInput, IDocument newInput)
	{
		// A new input document moves the document listener through configure.
		configure(newInput);
	}
	
	public void scheduleJob(DocumentEvent event)
	{
		DirtyRegionCommand dirtyRegionCommand = createDirtyRegionCommand(event);
		outlineJob.addDataForProcess(dirtyRegionCommand);
		outlineJob.schedule();
	}

	private DirtyRegionCommand createDirtyRegionCommand(DocumentEvent e)
	{
		DirtyRegion dirtyRegion = null;
		DirtyRegionCommand dirtyRegionCommand = null;

		if (e != null)
		{
			// Zero replaced length with text is a pure insert: typing "ab" at 5 gives an INSERT
			// region of 5 and 2 with displacement +2.
			if (e.getLength() == 0 && e.getText() != null)
			{
				dirtyRegion = new DirtyRegion(e.getOffset(), e.getText().length(), DirtyRegion.INSERT, e.getText());
				dirtyRegionCommand = new DirtyRegionCommand(dirtyRegion, e.getText().length());
			}
			else if (e.getText() == null || e.getText().length() == 0)
			{
				// A pure deletion of 4 characters gives a REMOVE region of length 4 and
				// displacement -4.
				dirtyRegion = new DirtyRegion(e.getOffset(), e.getLength(), DirtyRegion.REMOVE, null);
				dirtyRegionCommand = new DirtyRegionCommand(dirtyRegion, -e.getLength());
			}
			else
			{
				// A replacement covers the new text, and its displacement is new minus old length:
				// 3 characters replaced by 5 gives +2.
				dirtyRegion = new DirtyRegion(e.getOffset(), e.getText().length(), DirtyRegion.INSERT, e.getText());
				dirtyRegionCommand = new DirtyRegionCommand(dirtyRegion, e.getText().length() - e.getLength());
			}
		}

		return dirtyRegionCommand;
	}

	public Job getOutlineJob()
	{
		// Exposes the job so callers can check its state, as highLightTreeNode does.
		return outlineJob;
	}
}
