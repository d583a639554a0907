/*
 * Builds the HTML page shown when the pointer hovers over SQL problem annotations in an editor.
 * getContent sorts the annotations by their quick-fix label and writes one paragraph per
 * annotation message. It then adds a separator and a block of quick-fix hyperlinks built by
 * insertQuickFixLinks. Each link carries the annotation's hash code, so a click handler can tell
 * which annotation to fix. The annotation list and editor given to the constructor are the only
 * shared state, and sorting replaces the list field with a reordered copy.
 */
package com.lanronia.ui.text.sql;

import com.lanronia.ui.sqleditor.internal.corrections.IMarkerAnnotationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.SQLTransformationResolutionGenerator;
import com.lanronia.ui.sqleditor.internal.corrections.TransformationMarkerAnnotationResolution;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.ITextEditor;

public class SQLProblemHoverLabelCreator {

    private List<Annotation> annotations;
    private ITextEditor sqlEditor;

    /**
     * Placeholder that is swapped for the image path in RESOLUTION_WITH_IMAGE before MessageFormat
     * fills {0}.
     */
    private static final String IMAGE_TAG = "^image^"; //$NON-NLS-1$

    // problem description wrapped in <p> tag
    private static final String LINE_INFO = "<p>{0}"; //$NON-NLS-1$

    // if there is no resolution image, forming content starts with this pattern
    private static final String RESOLUTION_WITHOUT_IMAGE = "<p>{0}"; //$NON-NLS-1$

    // pattern to create hyperlinks
    private static final String LINK = "<a href=\"fix:annotation_id={0};\">{1}</a>"; //$NON-NLS-1$
    // if there is a resolution image, forming content starts with this pattern
    // the image tag is replaced by the image path, the {0} placeholder by the link
    private static final String RESOLUTION_WITH_IMAGE = "<p><!--[if lte IE 6]><![if gte IE 5.5]><span style=\"filter:progid:DXImageTransform." + //$NON-NLS-1$
            "Microsoft.AlphaImageLoader(src='^image^')\"></span>{0}<![endif]><![endif]-->" + //$NON-NLS-1$
            "<!--[if !IE]>--><img src=\"^image^\"/>{0}<!--<![endif]-->" + //$NON-NLS-1$
            "<!--[if gte IE 7]><img src=\"^image^\"/>{0}<![endif]-->"; //$NON-NLS-1$

    public SQLProblemHoverLabelCreator(List<Annotation> annotations, ITextEditor sqlEditor) {
        this.annotations = annotations;
        this.sqlEditor = sqlEditor;
    }

    /**
     * Each call re-sorts the annotations and rebuilds the whole page from scratch.
     */
    public String getContent() {
        StringBuffer html = new StringBuffer();
        // set page layout
        HTMLPrinter.insertPageProlog(html, 0, SQLHoverUtils.getWarningHoverStyle());
        html.append("<font>"); //$NON-NLS-1$
        // Sorting must come before the message loop so the messages appear in the same order as
        // the fix links built later from the same field.
        sortAnnotations();
        // add hover content
        for (Annotation annotation : annotations) {
            html.append(MessageFormat.format(LINE_INFO, annotation.getText()));
        }
        // add separator line
        html.append("<hr/>"); //$NON-NLS-1$
        // append quick fixes if any
        insertQuickFixLinks(html);
        html.append("<p>"); //$NON-NLS-1$
        // set the epilog
        HTMLPrinter.addPageEpilog(html);

        return html.toString();
    }

    /**
     * Annotations with no resolution sort first, and the rest sort by resolution label ignoring
     * case, so labels "Wrap" and "add" come out as "add", "Wrap". The result goes into a new
     * ArrayList, so the list passed to the constructor keeps its own order.
     */
    private void sortAnnotations() {
        Comparator<Annotation> annoComparator = new Comparator<Annotation>() {
            // One generator serves every comparison, and each compare asks it for both resolutions
            // afresh.
            private SQLTransformationResolutionGenerator resGen = new SQLTransformationResolutionGenerator();

            @Override
            public int compare(Annotation o1, Annotation o2) {
                int retVal = 0;
                TransformationMarkerAnnotationResolution res1 = (TransformationMarkerAnnotationResolution) resGen
                        .getResolution(o1, sqlEditor);
                TransformationMarkerAnnotationResolution res2 = (TransformationMarkerAnnotationResolution) resGen
                        .getResolution(o2, sqlEditor);
                if (res1 == null && res2 == null)
                    retVal = 0;
                else if (res1 == null)
                    retVal = -1;
                else if (res2 == null)
                    retVal = 1;
                else
                    retVal = res1.getLabel().compareToIgnoreCase(res2.getLabel());
                return retVal;
            }
        };
        Annotation[] annoArray = new Annotation[annotations.size()];
        // toArray fills annoArray itself because that array is exactly the list's size, so sorting
        // the returned array sorts annoArray.
        Arrays.sort(annotations.toArray(annoArray), annoComparator);
        annotations = new ArrayList<Annotation>(Arrays.asList(annoArray));
    }

    /**
     * Only TransformationMarkerAnnotationResolution results become links. Their count picks the
     * heading: more than one uses the several-fixes message with the count filled in, and any
     * other count uses the single-fix message.
     */
    private void insertQuickFixLinks(StringBuffer buffer) {
        // create buffer
        StringBuffer fixLinks = new StringBuffer();
        // create resolution generator
        SQLTransformationResolutionGenerator resGenerator = new SQLTransformationResolutionGenerator();
        // forming link content
        int resolutionsCount = 0;
        for (Annotation annotation : annotations) {
            IMarkerAnnotationResolution resolution = resGenerator.getResolution(annotation, sqlEditor);
            if (resolution != null && resolution instanceof TransformationMarkerAnnotationResolution) {
                resolutionsCount++;
                TransformationMarkerAnnotationResolution res = (TransformationMarkerAnnotationResolution) resolution;

                // get image path
                String imagePath = ""; //$NON-NLS-1$
                // Type 1 selects the QUICK_FIX_ADD image and type 2 the QUICK_FIX_REPLACE image.
                // Any other type leaves the path empty, so addResolution uses the pattern without
                // an image.
                if (res.getType() == 1) {
                    imagePath = SQLHoverUtils.getHoverImagePath(SQLHoverUtils.EnumHoverImageName.QUICK_FIX_ADD);
                } else if (res.getType() == 2) {
                    imagePath = SQLHoverUtils.getHoverImagePath(SQLHoverUtils.EnumHoverImageName.QUICK_FIX_REPLACE);
                }

                // if there is an image for the element -> first pattern will be used, otherwise - second one
                addResolution(fixLinks, imagePath, getLink(res.getLabel(), annotation));
            }
        }

        if (resolutionsCount > 1) {
            buffer.append(MessageFormat.format(LINE_INFO,
                    MessageFormat.format(Messages.SQLProblemHooverLabelCreator_SeveralQuickFixes, resolutionsCount)));
        } else {
            buffer.append(MessageFormat.format(LINE_INFO, Messages.SQLProblemHooverLabelCreator_OneQuickFix));
        }

        // The heading has to precede the links even though the links were built first, which is
        // why the links are collected in a separate buffer.
        buffer.append(fixLinks);
    }

    private String getLink(String label, Annotation annotation) {
        // The hash code becomes a String before formatting so MessageFormat applies no locale
        // grouping. Passed as an Integer, 1234567 would appear as "1,234,567" inside the href.
        return MessageFormat.format(LINK, Integer.valueOf(annotation.hashCode()).toString(), label);
    }

    private void addResolution(StringBuffer buffer, String imagePath, String resolution) {
        // An empty path gives a plain paragraph. Otherwise every ^image^ in the
        // conditional-comment markup is replaced, and the link fills all three {0} placeholders.
        if (StringUtils.isEmpty(imagePath)) {
            buffer.append(MessageFormat.format(RESOLUTION_WITHOUT_IMAGE, resolution));
        } else {
            String resolutionWithImagePath = StringUtils.replace(RESOLUTION_WITH_IMAGE, IMAGE_TAG, imagePath);
            buffer.append(MessageFormat.format(resolutionWithImagePath, resolution));
        }
    }
}
