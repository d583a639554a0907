package com.lanronia.ui.internal.sqlassist.hyperlink;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.core.ObjectIdentifierUtils;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.thunderbolt.ThunderboltActionEnum;
import com.lanronia.talon.ui.actions.thunderbolt.generic.ETExtractSourceAction;
import com.lanronia.talon.ui.support.SQLEditorManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.widgets.Display;

/**
 * Adapts the SQLObjectHyperlink class to the IHyperlink interface
 * required by the framework.
 */
public class ETHyperlinkAdapter implements IHyperlink
{
	private final SQLObjectHyperlink adaptee;
	private String extractMode = ThunderboltActionEnum.EXTRACT.getActionID();

	/* INITIALIZATION */
	public ETHyperlinkAdapter(final SQLObjectHyperlink adaptee)
	{
		if (adaptee == null)
		{
			throw new IllegalArgumentException();
		}

		this.adaptee = adaptee;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getHyperlinkRegion()
	 */
	public IRegion getHyperlinkRegion()
	{
		return new HyperlinkRegionAdapter(adaptee.getRegion());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getHyperlinkText()
	 */
	@Override
	public String getHyperlinkText()
	{
		return adaptee.getHyperlinkText();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getTypeLabel()
	 */
	public String getTypeLabel()
	{
		return adaptee.getTypeLabel();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#open()
	 */
	@Override
	@SuppressWarnings("nls")
	public void open()
	{
		final ObjectIdentifier objectIdentifier = getObjectIdentifier();
		final ObjectIdentifier identifier = objectIdentifier.getParent() != null
				? objectIdentifier.getParent() : objectIdentifier;
		final String schemaName = identifier.getSchema() != null ? identifier.getSchema() + "." : "";
		final String msg = MessageFormat.format(Messages.SQLObjectHyperlink_Extracting, 
				schemaName + identifier.getName(), 
				getServerIdentifier().getAlias());
		
		/* Create a new job to extract the underlying object.
		 * 
		 * The extract itself runs on its own thread so that this job can show
		 * the progress monitor and react to cancellation.
		 */
		final Job customJob = new Job(Messages.SQLHyperlinkContainer_Extract)
		{
			private ETExtractSourceAction extractAction = null;
			private Thread extractActionThread = null;
			private Throwable actionException = null;

			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				if (monitor == null)
				{
					monitor = new NullProgressMonitor();
				}
				monitor.beginTask(msg, IProgressMonitor.UNKNOWN);

				/* Create the extract action. */
				extractAction = new ETExtractSourceAction();
				extractAction.setServerIdentifier(getServerIdentifier());
				extractAction.setObjectIdentifier(identifier);

				/* -----------------------------------------------------------
				 * Add all extract options from the preferences to the action.
				 * ----------------------------------------------------------- */
				addAllOptions(extractAction);
				/* Finished adding our options... */

				/* The action is a class member so that it can be used in the
				 * run method of the runnable.
				 */
				extractActionThread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						if (extractAction != null)
						{
							try
							{
								extractAction.run();
							}
							catch (Throwable ex)
							{
								actionException = ex;
							}
						}
					}

				});
				extractActionThread.start();

				/* -----------------------------------------------------------
				 * Monitor our extract thread...we allow the user to cancel
				 * here.
				 * ----------------------------------------------------------- */
				while (!monitor.isCanceled() && extractActionThread.isAlive())
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException ignored)
					{
					}
				}

				if (monitor.isCanceled())
				{
					monitor.done();
					return Status.CANCEL_STATUS;
				}

				if (actionException != null)
				{
					return new Status(
							IStatus.ERROR,
							"com.lanronia.sqleditor", actionException.getLocalizedMessage());
				}

				final String pContent = extractAction.getExtractedText();

				if (pContent != null && pContent.length() != 0)
				{
					/*
					 * Make the content provider of the object's datasource the current one.
					 */
					IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(getServerIdentifier()
							.getUniqueIdentifier());

					ETConfigurationManager.setCurrentContentProvider(contentProvider);

					/*
					 * For handling a default catalog connections we need to generate a fully
					 * qualified object name if an object resides within a default catalog.
					 */
					StringBuffer pattern = new StringBuffer();

					if (identifier.getCatalog() != null)
					{
						pattern.append("%c."); //$NON-NLS-1$
					}
					if (identifier.getSchema() != null)
					{
						pattern.append("%s."); //$NON-NLS-1$
					}
					if (identifier.getName() != null)
					{
						pattern.append("%o"); //$NON-NLS-1$
					}
					String fullyQualifiedName = ObjectIdentifierUtils.formatLabel(identifier, null,
							pattern.toString());

					final String _fullyQualifiedName = fullyQualifiedName;

					/*
					 * The objectIds parameter of SQLEditorManager.createOrReuseSQLEditor() is
					 * used to show the associated object's icon in the editor tab; only the
					 * extracted object's identifier is passed.
					 */
					final Collection<ObjectIdentifier> objectIds = new ArrayList<ObjectIdentifier>();
					objectIds.add(identifier);

					/* Finally make sure that we invoke the new file action from the UI
					 * thread...
					 */
					Display.getDefault().asyncExec(new Runnable()
					{
						@Override
						public void run()
						{
							/*
							 * Open the extracted text in a new or reused SQL editor.
							 */
							SQLEditorManager.createOrReuseSQLEditor(ETWorkbenchUtil.getActiveWorkbenchWindow(),
									extractMode, objectIds, getServerIdentifier().getUniqueIdentifier(),
									identifier.getName(), pContent, _fullyQualifiedName);
						}
					});
				}

				monitor.done();

				return Status.OK_STATUS;
			}

			/* Add options that we have selected in preferences...
			 */
			private void addAllOptions(ETExtractSourceAction exAction)
			{
				Preferences prefs = ETConfigurationManager.getPreferences();

				addOption(exAction, "ScriptDependencies", Boolean.valueOf(prefs.getString("DDLEXTRACT_EXTRACT_DEPENDENCIES")));
				addOption(exAction, "ScriptStorage", prefs.getBoolean("DDLEXTRACT_STORAGE_INFO"));
				addOption(exAction, "ScriptUse", prefs.getBoolean("DDLEXTRACT_USE_STMT"));
				addOption(exAction, "TableIndexes", prefs.getBoolean("DDLEXTRACT_INDEXES"));
				addOption(exAction, "TableViews", prefs.getBoolean("DDLEXTRACT_VIEWS"));
				addOption(exAction, "TableConstraints", prefs.getBoolean("DDLEXTRACT_CHECK_CONSTRAINTS"));
			}

			/* Add the specified option, but additionally keep track of the name of the
			 * action to open.
			 */
			private void addOption(ETExtractSourceAction exAction, String optionKey, boolean optionValue)
			{
				exAction.addOption(optionKey, optionValue);
				if (optionValue)
				{
					extractMode += "_" + optionKey;
				}
			}

		};
		customJob.setUser(true);
		customJob.schedule();
	}

	public ObjectIdentifier getObjectIdentifier()
	{
		return adaptee.getObjectIdentifier();
	}

	public ServerIdentifier getServerIdentifier()
	{
		return adaptee.getServerIdentifier();
	}

}
