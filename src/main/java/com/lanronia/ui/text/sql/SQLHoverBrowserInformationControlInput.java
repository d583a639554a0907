/*
 * Holds the HTML for a SQL hover and the width of its leading image for a browser information
 * control. The constructor links each input to the one before it through the superclass, and the
 * getters return the stored values unchanged.
 */
package com.lanronia.ui.text.sql;

import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;

/**
 * Browser hover input holding the HTML text and the width of its leading image.
 */
public class SQLHoverBrowserInformationControlInput extends BrowserInformationControlInput
{
	  private final String fHtml;
	  private final int fLeadingImageWidth;

	  public SQLHoverBrowserInformationControlInput(SQLHoverBrowserInformationControlInput previousInput, String html, int leadingImageWidth)
	  {
	    // Passes the earlier input, which may be null, so the superclass can chain inputs.
	    super(previousInput);

	    fHtml= html;
	    fLeadingImageWidth = leadingImageWidth;
	  }

	  /*
	   * @see org.eclipse.jface.internal.text.html.BrowserInformationControlInput#getHtml()
	   */
	  public String getHtml()
	  {
	    return fHtml;
	  }

	  /*
	   * @see org.eclipse.jface.internal.text.html.BrowserInformationControlInput#getInputElement()
	   */
	  public Object getInputElement()
	  {
	    // The HTML string also serves as the input element, so no separate model object is kept.
	    return fHtml;
	  }

	  /*
	   * @see org.eclipse.jface.internal.text.html.BrowserInformationControlInput#getInputName()
	   */
	  public String getInputName()
	  {
	    return "";
	  }
	  
	  
	  /**
	   * Returns the width exactly as the constructor received it, with no range check.
	   */
	  public int getLeadingImageWidth()
	  {
	    return fLeadingImageWidth;
	  }
}
