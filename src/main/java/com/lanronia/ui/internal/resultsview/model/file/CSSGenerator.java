package com.lanronia.ui.internal.resultsview.model.file;

import com.lanronia.ui.SQLEditorPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.themes.ColorUtil;

/**
 * This class generate a String of a CSS (Cascade Style Sheet) style to be used
 * in the HTML generation class. The style can be generated into a separate .css
 * file or returned as text. Uses System font as the default font 
 * and system colors for the color attributes.
 * 
 */
public final class CSSGenerator {
	private static File cssFile;
	private static Writer writer;
	private static String fontName;
	private static final String ATTRIBUTE = "{0}: {1}; ";
	private static final String RGB = "rgb({0},{1},{2})";
	private static final String GROUP = "{0} {1}";
	private static final String CSS_NAME = "results_style.css";
	private static StringBuffer cssBuffer;
	protected static final String NEW_LINE = System.getProperty("line.separator");
	protected static final String TAB = "\t";
	private static boolean gridStriped = SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("GRID_STRIPED");

	/**
	 * Hidden constructor, cause this class must be used just statically.
	 */
	private CSSGenerator() {
	}

	/**
	 * Creates a file on the machine and writes a generated CSS Style Sheet on it.
	 * @param locationPath Eclipse State Location of the workbench
	 * @return A file containing the created CSS Style Sheet.
	 */	
	private static File createCSSFile(String locationPath) {
		File cssFile = new File(locationPath + File.separator + CSS_NAME);
		
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cssFile)));
			writeln(getBodyGroup());
			writeln(getTHGroup());
			writeln(getTDGroup());
			writeln(getParagraphGroup());
			writeln(getTDForNumericGroup());
			writeln(getColoredTRGroup());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cssFile;
	}

	/**
	 * Creates (or returns a valid) CSS file for the style.
	 * @return The path of the CSS File.
	 */	
	public static String getCSS() {
		 if ((cssFile == null) || (!cssFile.exists()) || (gridStriped != SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("GRID_STRIPED"))) {
			gridStriped = SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("GRID_STRIPED");
			cssFile = createCSSFile(SQLEditorPlugin.getDefault().getStateLocation().toOSString());
			/*
			 * The .css file is created in the Eclipse State Location of the
			 * workbench, so it is deleted when the application exits.
			 */
			cssFile.deleteOnExit();
		}
		return cssFile.getAbsolutePath();
	}

	/**
	 * Returns the generated CSS Style Sheet.
	 * @return The content of the CSS Style Sheet.
	 */	
	public static String getCSSContent() {
		try {
			cssBuffer = new StringBuffer();
			writeInBuffer(getBodyGroup(), 2);
			writeInBuffer(getTHGroup(), 2);
			writeInBuffer(getTDGroup(), 2);
			writeInBuffer(getParagraphGroup(), 2);
			writeInBuffer(getTDForNumericGroup(), 2);
			writeInBuffer(getColoredTRGroup(), 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cssBuffer.toString();
	}

	/**
	 * Returns the body group for the general HTML DOCUMENT.
	 * @return the body group for the general HTML DOCUMENT.
	 * @throws IOException If any error occurs in the process of getting the body
	 *             group.
	 */	
	private static String getBodyGroup() throws IOException {
		StringBuffer bodyGroup = new StringBuffer();
		bodyGroup.append(addMarginLeftAttribute("1pt"));
		bodyGroup.append(addMarginTopAttribute("1pt"));
		return MessageFormat.format(GROUP, HTML.Tag.BODY.toString(), createGroup(bodyGroup.toString()));
		
	}

	/**
	 * Returns the group for the TH tag in the HTML DOCUMENT.
	 * @return the group for the TH tag in the HTML DOCUMENT.
	 * @throws IOException If any error occurs in the process of getting the TH
	 *             group.
	 */	
	private static String getTHGroup() throws IOException {
		StringBuffer thGroup = new StringBuffer();
		RGB white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB();
		RGB bgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		thGroup.append(addFontAttribute("bold 9px \"" + getFont() + "\""));
		thGroup.append(addColorAttribute(white));
		thGroup.append(addBgColorAttribute(bgColor));
		thGroup.append(addBorderRightAttribute("1px"));
		thGroup.append(addBorderBottomAttribute("1px"));
		thGroup.append(addBorderTopAttribute("1px"));
		thGroup.append(addLetterSpacingAttribute("2px"));
		thGroup.append(addTextTransformAttribute("uppercase"));
		thGroup.append(addTextAlignAttribute("center"));
		thGroup.append(addPaddingAttribute("6px"));
		return MessageFormat.format(GROUP, HTML.Tag.TH.toString(), createGroup(thGroup.toString()));
	}

	/**
	 * Returns the TD tag in the HTML DOCUMENT.
	 * @return the TD tag in the HTML DOCUMENT.
	 * @throws IOException If any error occurs in the process of getting the TD
	 *             group.
	 */	
	private static String getTDGroup() throws IOException {
		StringBuffer tdGroup = new StringBuffer();
		RGB bgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		tdGroup.append(addFontAttribute("11px \"" + getFont() + "\""));
		tdGroup.append(addBorderColorAttribute(bgColor));
		tdGroup.append(addBorderRightAttribute("1px solid"));
		tdGroup.append(addBorderBottomAttribute("1px solid"));
		tdGroup.append(addPaddingAttribute("3px"));
		return MessageFormat.format(GROUP, HTML.Tag.TD.toString(), createGroup(tdGroup.toString()));
		
	}

	/**
	 * Returns the P tag in the HTML DOCUMENT or export file.
	 * @return the P tag in the HTML DOCUMENT or export file.
	 * @throws IOException If any error occurs in the process of getting the p
	 *             group.
	 */	
	private static String getParagraphGroup() throws IOException {
		StringBuffer pGroup = new StringBuffer();
		RGB bgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		pGroup.append(addFontAttribute("11px \"" + getFont() + "\""));
		pGroup.append(addMarginAttribute("3px"));
		pGroup.append(addBorderBottomAttribute("1px solid " + MessageFormat.format(RGB, bgColor.red, bgColor.green, bgColor.blue)));
		return MessageFormat.format(GROUP, HTML.Tag.P.toString(), createGroup(pGroup.toString()));
	}

	/**
	 * Returns the TD tag for numeric values in the HTML DOCUMENT.
	 * @return the TD tag for numeric values in the HTML DOCUMENT.
	 * @throws IOException If any error occurs in the process of getting the TD
	 *             tag for numeric values group.
	 */	
	private static String getTDForNumericGroup() throws IOException {
		StringBuffer tdnGroup = new StringBuffer();
		RGB bgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		tdnGroup.append(addFontAttribute("11px \"" + getFont() + "\""));
		tdnGroup.append(addBorderColorAttribute(bgColor));
		tdnGroup.append(addBorderRightAttribute("1px solid"));
		tdnGroup.append(addBorderBottomAttribute("1px solid"));
		tdnGroup.append(addPaddingAttribute("3px"));
		tdnGroup.append(addTextAlignAttribute("right"));
		return MessageFormat.format(GROUP, "td.numeric", createGroup(tdnGroup.toString()));
	}

	/**
	 * Returns the TR tag of the colored section in the HTML DOCUMENT.
	 * @return the TR tag of the colored section in the HTML DOCUMENT.
	 * @throws IOException If any error occurs in the process of getting the
	 *             colored section group.
	 */	
	private static String getColoredTRGroup() throws IOException {
		StringBuffer trGroup = new StringBuffer();
		RGB bgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		RGB white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB();
		RGB rowBg = ColorUtil.blend(bgColor, white, 30);
		if (gridStriped) {
			trGroup.append(addBgColorAttribute(rowBg));
		}
		trGroup.append(addFontAttribute("11px \"" + getFont() + "\""));
		trGroup.append(addBorderColorAttribute(bgColor));
		trGroup.append(addBorderRightAttribute("1px solid"));
		trGroup.append(addBorderBottomAttribute("1px solid"));
		trGroup.append(addPaddingAttribute("3px"));
		return MessageFormat.format(GROUP, "tr.colored td", createGroup(trGroup.toString()));
	}

	/**
	 * Writes some text and a line separator into a file.
	 * @param text the text to write.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static void writeln(String text) throws IOException {
		writer.write(text);
		writer.write(NEW_LINE);
	}

	/**
	 * Writes some text and a line separator into a buffer.
	 * @param text the text to write.
	 * @param indentationLevel the number of tabs written before the text.
	 */	
	private static void writeInBuffer(String text, int indentationLevel) {
		cssBuffer.append(StringUtils.rightPad(TAB, indentationLevel, TAB) + text);
		cssBuffer.append(NEW_LINE);
	}

	/**
	 * Creates a CSS group.
	 * @param groupText any text for the group.
	 * @return a CSS group.
	 */	
	private static String createGroup(String groupText) {
		return "{" + groupText + "}";
	}

	/**
	 * Returns the current system font.
	 * @return the current system font.
	 */	
	private static String getFont() {
		if (StringUtils.isEmpty(fontName)) {
			FontData[] fontData = Display.getCurrent().getSystemFont().getFontData();
			for (FontData fd : fontData) {
				fontName = fd.getName();
			}
		}
		return fontName;
	}

	/**
	 * Adds a text color attribute.
	 * @param rgb the RGB value.
	 * @return the added text color attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addColorAttribute(RGB rgb) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.COLOR.toString(), MessageFormat.format(RGB, rgb.red, rgb.green, rgb.blue));
	}

	/**
	 * Adds a background color attribute.
	 * @param rgb the RGB value.
	 * @return the added background color attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addBgColorAttribute(RGB rgb) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.BACKGROUND_COLOR.toString(), MessageFormat.format(RGB, rgb.red, rgb.green, rgb.blue));
	}

	/**
	 * Adds a border color attribute.
	 * @param rgb the RGB value.
	 * @return the added border color attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addBorderColorAttribute(RGB rgb) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.BORDER_COLOR.toString(), MessageFormat.format(RGB, rgb.red, rgb.green, rgb.blue));
	}

	/**
	 * Adds a font attribute.
	 * @param font the font.
	 * @return the added font attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addFontAttribute(String font) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.FONT.toString(), font);
	}

	/**
	 * Adds a margin left value attribute.
	 * @param marginLeft the margin value left.
	 * @return the added margin left value attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addMarginLeftAttribute(String marginLeft) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.MARGIN_LEFT.toString(), marginLeft);
	}

		/**
	 * Adds a margin top value attribute.
	 * @param marginLeft the margin value top.
	 * @return the added margin top value attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addMarginTopAttribute(String marginLeft) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.MARGIN_TOP.toString(), marginLeft);
	}

	/**
	 * Adds a right border value attribute.
	 * @param border the border value.
	 * @return the added border right attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addBorderRightAttribute(String border) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.BORDER_RIGHT.toString(), border);
	}
	
	/**
	 * Adds a top border value attribute.
	 * @param border the border value.
	 * @return the added border top attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addBorderTopAttribute(String border) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.BORDER_TOP.toString(), border);
	}

	/**
	 * Adds a bottom border value attribute.
	 * @param border the border value.
	 * @return the added border bottom attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addBorderBottomAttribute(String border) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.BORDER_BOTTOM.toString(), border);
	}
	
	/**
	 * Adds a letter spacing attribute.
	 * @param space the letter spacing.
	 * @return the added spacing attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addLetterSpacingAttribute(String space) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.LETTER_SPACING.toString(), space);
	}

	/**
	 * Adds a text transformation attribute.
	 * @param letterCase the case.
	 * @return the added transformation attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addTextTransformAttribute(String letterCase) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.TEXT_TRANSFORM.toString(), letterCase);
	}

	/**
	 * Adds a text position alignment attribute.
	 * @param orientation the text alignment.
	 * @return the added text align attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addTextAlignAttribute(String orientation) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.TEXT_ALIGN.toString(), orientation);
	}

	/**
	 * Adds a padding attribute.
	 * @param padding the padding.
	 * @return the added padding attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addPaddingAttribute(String padding) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.PADDING.toString(), padding);
	}

	/**
	 * Adds a margin attribute.
	 * @param padding the margin.
	 * @return the added margin attribute.
	 * @throws IOException If any I/O error occurs.
	 */	
	private static String addMarginAttribute(String padding) throws IOException {
		return MessageFormat.format(ATTRIBUTE, CSS.Attribute.MARGIN.toString(), padding);
	}
	
	/**
	 * Refresh the export to use the preferences of the table style.
	 * @param isStriped the table style. true indicates a striped style table.
	 */	
	public static void refresh(boolean isStriped) {
		gridStriped = isStriped;
		cssFile = createCSSFile(SQLEditorPlugin.getDefault().getStateLocation().toOSString());
	}
}
