/*
 * Holds the key strings and default values for the SQL content assist preferences as constants.
 * The initializer registers the defaults, and the preference page reads and writes the keys.
 */
package com.lanronia.ui.preferences;

/**
 * Keys and defaults for the SQL assist preferences
 */
public final class SQLAssistPreferences 
{
    public static final String AUTOACTIVATION =
   		"content_assist_autoactivation";                      //$NON-NLS-1$
    public static final boolean AUTOACTIVATION_DEFAULT = true;
    
    public static final String AUTOACTIVATION_TRIGGERS =
    	"content_assist_autoactivation_key";                //$NON-NLS-1$
    /**
     * By default, typing a period starts auto-activation.
     */
    public static final String AUTOACTIVATION_TRIGGERS_DEFAULT = "."; //$NON-NLS-1$

    public static final String AUTOACTIVATION_DELAY =
    	"content_assist_autoactivation_delay";              //$NON-NLS-1$
    public static final int AUTOACTIVATION_DELAY_DEFAULT = 1000;

    /**
     * The preference page sets its spinner to the same range, 0 to 10000, using literal numbers.
     * Changing these two bounds therefore does not change the spinner.
     */
    public static final int AUTOACTIVATION_DELAY_MINIMUM = 0; 
    public static final int AUTOACTIVATION_DELAY_MAXIMUM = 10000;
    
    public static final String AUTOQUALIFY =
    	"content_assist_autoqualify";                //$NON-NLS-1$
    public static final boolean AUTOQUALIFY_DEFAULT = false;
    
    public static final String PROPOSALS_BACKGROUND = 
    	"content_assist_proposals_background";             //$NON-NLS-1$
    /**
     * Colors are stored as "red,green,blue" strings with each part from 0 to 255. With these
     * defaults the proposal popup has a white background and black text.
     */
    public static final String PROPOSALS_BACKGROUND_DEFAULT = 
    	"255,255,255";
    
    public static final String PROPOSALS_FOREGROUND = 
    	"content_assist_proposals_foreground";             //$NON-NLS-1$
    public static final String PROPOSALS_FOREGROUND_DEFAULT = 
    	"0,0,0";
    
    /*
     * Prevent the instantiation of this class
     */
    private SQLAssistPreferences()
    {
    }
}
