package com.lanronia.ui.preferences;

import com.lanronia.talon.ui.support.ETResourceManager;
import com.lanronia.ui.internal.sqlassist.completion.SQLCompletionProcessor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Provides configuration support for the preferences
 */
public final class SQLAssistPreferencesConfigurator 
{
	private SQLAssistPreferencesConfigurator()
	{
	  // prevent instantiation
	}
	
	
	/**
	 * Sets up assistant using preferences from preference store.
	 * 
	 * @param assistant assistant
	 * @param store preference store
	 */
	public static void configure(ContentAssistant assistant, IPreferenceStore store) 
	{
        //
        // Should auto activation be enabled?
        //
        boolean enablement = 
        	store.getBoolean(SQLAssistPreferences.AUTOACTIVATION);
        assistant.enableAutoActivation(enablement);

        //
        // Set the content completion processor
        // characters that can trigger auto completion
        //
        String triggers =
          store.getString(SQLAssistPreferences.AUTOACTIVATION_TRIGGERS);
        SQLCompletionProcessor processor = (SQLCompletionProcessor) assistant
                .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
        processor.setCompletionProposalAutoActivationCharacters(triggers.toCharArray());

        //
        // Set the auto activation delay for the content assistant
        //
        int delay = store.getInt(SQLAssistPreferences.AUTOACTIVATION_DELAY);
        assistant.setAutoActivationDelay(delay);

        assistant.enableAutoInsert(false);

        //
        // Set proposal popup background color
        //
        Color bgColour = getColor(store,
        	SQLAssistPreferences.PROPOSALS_BACKGROUND);
        assistant.setProposalSelectorBackground(bgColour);

        //
        // Set proposal popup foreground color
        //
        Color fgColour = getColor(store,
        	SQLAssistPreferences.PROPOSALS_FOREGROUND);
        assistant.setProposalSelectorForeground(fgColour);
    }

	/*
	 * Common method to support return of colors from a store.
	 */
	private static Color getColor(IPreferenceStore store, String key)
	{
		RGB rgbColour = PreferenceConverter.getColor(store, key);
		return ETResourceManager.getColor(rgbColour);
	}
	
	/**
     * Notify the content assistant of preference value changes.
     *
     * @param contentAssistant The content assistant to update.
     * @param event The PropertyChangeEvent.
     */ 
    public static void changeConfiguration(IContentAssistant contentAssistant, PropertyChangeEvent event) 
    {
        String property = event.getProperty();
        String key = null;
        boolean enablement;
        int delay;

		if (event.getOldValue() == event.getNewValue())
		{
		  return;
		}

		ContentAssistant assistant = (ContentAssistant)contentAssistant;
		
        key = SQLAssistPreferences.AUTOACTIVATION;
        if (key.equals(property)) 
        {
		  enablement = Boolean.valueOf(event.getNewValue().toString()).booleanValue();
		  assistant.enableAutoActivation(enablement);
        }
        key = SQLAssistPreferences.AUTOACTIVATION_TRIGGERS;
        if (key.equals(property)) 
        {
		  String triggers = event.getNewValue().toString();
		  SQLCompletionProcessor processor = 
		    (SQLCompletionProcessor) assistant.getContentAssistProcessor(
            IDocument.DEFAULT_CONTENT_TYPE);
		  processor.setCompletionProposalAutoActivationCharacters(triggers.toCharArray());
        }
        key = SQLAssistPreferences.AUTOACTIVATION_DELAY;
        if (key.equals(property)) 
        {
		  delay = Integer.parseInt(event.getNewValue().toString());
		  assistant.setAutoActivationDelay(delay);
        }
        key = SQLAssistPreferences.PROPOSALS_BACKGROUND;
        if (key.equals(property)) 
        {
          Color c= ETResourceManager.getColor(StringConverter.asRGB(event.getNewValue().toString()));
		  assistant.setProposalSelectorBackground(c);
        }
        key = SQLAssistPreferences.PROPOSALS_FOREGROUND;
        if (key.equals(property)) 
        {
          Color c= ETResourceManager.getColor(StringConverter.asRGB(event.getNewValue().toString()));
		  assistant.setProposalSelectorForeground(c);		  
        }
        
    }
}
