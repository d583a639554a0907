/*
 * Holds the SQL editor's localized UI strings. When the class loads, the static block has Eclipse
 * NLS fill each public static String field from a properties bundle, matching each key to a field
 * name. The same bundle is also loaded as a plain ResourceBundle for callers that need it
 * directly.
 */
package com.lanronia.ui.sqleditor;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
  /**
   * The bundle base name is this class's fully qualified name, so the properties file must sit in
   * this package under the class's simple name.
   */
  private static final String BUNDLE_NAME = Messages.class.getName(); //$NON-NLS-1$

  /**
   * If no matching bundle is found, getBundle throws MissingResourceException and the class fails
   * to initialize.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Private so the class is never instantiated; all access is static.
   */
  private Messages() {
  }

  /**
   * Returns the same bundle instance on every call, for APIs that take a ResourceBundle rather
   * than the field values.
   */
  public static ResourceBundle getResourceBundle() {
    return RESOURCE_BUNDLE;
  }

  /**
   * Each field's name is the key NLS looks up, so renaming a field without renaming its key leaves
   * the field without its text.
   */
  public static String AbstractMultiPageSQLEditor_0;

  public static String AbstractMultiPageSQLEditor_1;

  public static String EditorPage_title;

  public static String SQLEditorExecution_0;

  public static String ResultsPage_title;

  public static String ETMultiPageSQLEditor_2;

  public static String ETMultiPageSQLEditor_3;

  public static String ETMultiPageSQLEditor_4;

  public static String ETMultiPageSQLEditor_5;

  public static String ETMultiPageSQLEditor_6;

  public static String ETMultiPageSQLEditor_7;

  public static String ETMultiPageSQLEditor_8;

  public static String ETMultiPageSQLEditor_9;

  public static String ETMultiPageSQLEditor_10;

  public static String ETMultiPageSQLEditor_11;

  public static String ETMultiPageSQLEditor_12;

  public static String ETMultiPageSQLEditor_13;

  public static String ETToggleCommentAction_label;

  public static String ETToggleCommentAction_description;

  public static String ETToggleCommentAction_tooltip;

  public static String ETAddBlockCommentAction_label;

  public static String ETAddBlockCommentAction_description;

  public static String ETAddBlockCommentAction_tooltip;

  public static String ETRemoveBlockCommentAction_label;

  public static String ETRemoveBlockCommentAction_description;

  public static String ETRemoveBlockCommentAction_tooltip;

  public static String ETInlineOutlineAction_label;

  public static String ETInlineOutlineAction_description;

  public static String ETInlineOutlineAction_tooltip;

  public static String ContentAssistProposal_label;

  public static String ContentAssistProposal_tooltip;

  public static String ContentAssistProposal_description;

  public static String ETSQLHyperlinkCommandAction_label;

  public static String ETTBDropEditorAction_label;

  public static String ETTBCompileEditorAction_label;

  public static String UntitledSQLEditorSaveOperation_0;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
}
