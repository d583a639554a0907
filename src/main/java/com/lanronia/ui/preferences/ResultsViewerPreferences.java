/*
 * Holds the preference keys for the results viewer as string constants, plus default values for
 * eight of them. The private constructor stops the class from being instantiated, so it is used
 * only through its static fields. Other code uses these strings to look up values in a preference
 * store.
 */
package com.lanronia.ui.preferences;

/**
 * ResultsViewer preferences class
 */
public final class ResultsViewerPreferences
{
  /*
   * Results viewer preference keys
   */
  public static final String GRID_REFRESH_INTERVAL = "GRID_REFRESH_INTERVAL"; //$NON-NLS-1$
  /**
   * Each key's string is the same as its constant name. The store finds a value by that string, so
   * editing a string leaves any value saved under the old string unread, while renaming only the
   * constant has no effect on stored data.
   */
  public static final String GRID_STRIPED = "GRID_STRIPED"; //$NON-NLS-1$
  public static final String TABBED_RESULTS = "TABBED_RESULTS"; //$NON-NLS-1$
  public static final String SORTABLE_RESULTSET_SIZE = "SORTABLE_RESULTSET_SIZE"; //$NON-NLS-1$
  public static final String GRIDS_PER_PAGE = "GRIDS_PER_PAGE"; //$NON-NLS-1$
  public static final String HIDE_RESULT_MESSAGES = "HIDE_RESULT_MESSAGES"; //$NON-NLS-1$
  public static final String RESULTS_OUTPUT = "RESULTS_OUTPUT"; //$NON-NLS-1$
  /**
   * RESULTS_OUTPUT_TO_GRID and RESULTS_OUTPUT_TO_FILE are plain strings like the other keys, and
   * nothing in this class ties them to RESULTS_OUTPUT. The same is true of the FORMAT and
   * TEXT_QUALIFIER constants and their group names.
   */
  public static final String RESULTS_OUTPUT_TO_GRID = "RESULTS_OUTPUT_TO_GRID"; //$NON-NLS-1$
  public static final String RESULTS_OUTPUT_TO_FILE = "RESULTS_OUTPUT_TO_FILE"; //$NON-NLS-1$
  public static final String PROMPT_TO_SAVE_RESULTS = "PROMPT_TO_SAVE_RESULTS"; //$NON-NLS-1$
  public static final String INCLUDE_SQL_TEXT = "INCLUDE_SQL_TEXT"; //$NON-NLS-1$
  public static final String DEFAULT_FILE_LOCATION = "DEFAULT_FILE_LOCATION"; //$NON-NLS-1$
  public static final String DISPLAY_FORMAT = "DISPLAY_FORMAT"; //$NON-NLS-1$
  public static final String GRID_FORMAT = "GRID_FORMAT"; //$NON-NLS-1$
  public static final String HTML_FORMAT = "HTML_FORMAT"; //$NON-NLS-1$
  public static final String XML_FORMAT = "XML_FORMAT"; //$NON-NLS-1$
  public static final String TEXT_FORMAT = "TEXT_FORMAT"; //$NON-NLS-1$
  public static final String FILE_FORMAT = "FILE_FORMAT"; //$NON-NLS-1$
  public static final String CSV_FILE_FORMAT = "CSV_FILE_FORMAT"; //$NON-NLS-1$
  public static final String SEMICOLON_FILE_FORMAT = "SEMICOLON_FILE_FORMAT"; //$NON-NLS-1$
  public static final String PPE_FILE_FORMAT = "PPE_FILE_FORMAT"; //$NON-NLS-1$
  public static final String TAB_FILE_FORMAT = "TAB_FILE_FORMAT"; //$NON-NLS-1$
  public static final String SPACE_FILE_FORMAT = "SPACE_FILE_FORMAT"; //$NON-NLS-1$
  public static final String TEXT_QUALIFIER = "TEXT_QUALIFIER"; //$NON-NLS-1$
  public static final String TEXT_QUALIFIER_DOUBLEQ = "TEXT_QUALIFIER_DOUBLEQ"; //$NON-NLS-1$
  public static final String TEXT_QUALIFIER_SINGLEQ = "TEXT_QUALIFIER_SINGLEQ"; //$NON-NLS-1$
  public static final String TEXT_QUALIFIER_NONE = "TEXT_QUALIFIER_NONE"; //$NON-NLS-1$


  /*
   * Results viewer preference default values
   */
  public static final int GRID_REFRESH_INTERVAL_DEFAULT = 2000;
  /**
   * This class gives defaults for eight keys only. The output, display format, file format, text
   * qualifier and default file location keys get no default here.
   */
  public static final boolean GRID_STRIPED_DEFAULT = true;
  public static final boolean TABBED_RESULTS_DEFAULT = false;
  /**
   * The types differ by key: the refresh interval, sortable result set size and grids per page
   * take int values, and the others take boolean values.
   */
  public static final int SORTABLE_RESULTSET_SIZE_DEFAULT = 25000;
  public static final int GRIDS_PER_PAGE_DEFAULT = 100;
  public static final boolean HIDE_RESULT_MESSAGES_DEFAULT = false;
  public static final boolean PROMPT_TO_SAVE_RESULTS_DEFAULT = true;
  public static final boolean INCLUDE_SQL_TEXT_DEFAULT = true;

  /*
   * Prevent the creation of instances of this class
   */
  private ResultsViewerPreferences()
  {
  }
}
