package com.lanronia.ui.text.sql;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.ui.SQLEditorPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public final class SQLHoverUtils {

    protected enum EnumHoverImageName {
        QUICK_FIX_ADD("correction_add.gif"), //$NON-NLS-N$
        QUICK_FIX_REPLACE("correction_change.gif"), //$NON-NLS-N$
        OBJECT_TYPE_ALIAS("object_type_alias.gif"), //$NON-NLS-N$
        OBJECT_TYPE_TABLE("object_type_table.gif"), //$NON-NLS-N$
        OBJECT_TYPE_VIEW("object_type_view.gif"), //$NON-NLS-N$
        OBJECT_TYPE_SCHEMA("object_type_schema.gif"), //$NON-NLS-N$
        OBJECT_TYPE_DATABASE("object_type_database.gif"), //$NON-NLS-N$
        OBJECT_TYPE_FUNCTION("object_type_function.gif"), //$NON-NLS-N$
        OBJECT_TYPE_PROCEDURE("object_type_procedure.gif"), //$NON-NLS-N$
        OBJECT_TYPE_COLUMN("object_type_column.gif"), //$NON-NLS-N$
        OBJECT_TYPE_PACKAGE("object_type_package.gif"), //$NON-NLS-N$
        NONE("");

        private String value;

        private EnumHoverImageName(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }
    }

    private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLHoverUtils.class);
    private static final String HOVER_STYLE_DIR = "hover_styles/"; //$NON-NLS-1$
    private static final String SQL_HOVER_STYLE_CSS = "SQLHoverStyle.css"; //$NON-NLS-1$
    private static final String DEFAULT_HOVER_STYLE_CSS = "DefaultHoverStyle.css"; //$NON-NLS-1$
    private static final String WARNING_HOVER_STYLE_CSS = "WarningHoverStyle.css"; //$NON-NLS-1$
    private static final String HOVER_ICONS_DIR = "icons/hover/"; //$NON-NLS-1$

    private static String sqlHoverStyle = null;
    private static String defaultHoverStyle = null;
    private static String warningHoverStyle = null;

    private SQLHoverUtils() {
    }

    /**
     * get the style for hover window for displaying SQL code
     * 
     * @return the style
     */
    public static String getSQLHoverStyle() {
        if (sqlHoverStyle == null) {
            sqlHoverStyle = getHoverStyle(SQL_HOVER_STYLE_CSS);
        }
        return sqlHoverStyle;
    }

    /**
     * get the default hover window style
     * 
     * @return the style
     */
    public static String getDefaultHoverStyle() {
        if (defaultHoverStyle == null) {
            defaultHoverStyle = getHoverStyle(DEFAULT_HOVER_STYLE_CSS);
        }
        return defaultHoverStyle;
    }

    /**
     * get the hover window style for problem rulers
     * 
     * @return the style
     */
    public static String getWarningHoverStyle() {
        if (warningHoverStyle == null) {
            warningHoverStyle = getHoverStyle(WARNING_HOVER_STYLE_CSS);
        }
        return warningHoverStyle;
    }

    /**
     * get the image file URL by image type
     * 
     * @param imageType image type
     * @return image file URL, or an empty string if there is no such image
     */
    public static String getHoverImagePath(EnumHoverImageName imageType) {
        IPath stateLocation = SQLEditorPlugin.getDefault().getStateLocation();
        // check if current images location already exists
        if (!stateLocation.append(HOVER_ICONS_DIR).toFile().exists()) {
            copyImages();
        }

        File tempDir = stateLocation.append(HOVER_ICONS_DIR).toFile();
        // create file
        File image = null;
        URL url = null;
        // create an object type image URL
        if (imageType != EnumHoverImageName.NONE) {
            image = new File(tempDir, imageType.value);
            if (image != null && image.exists()) {
                try {
                    url = image.toURI().toURL();
                } catch (MalformedURLException e) {
                    // ignored, an empty path is returned
                }
            }
        }
        return url == null ? "" : url.toString(); //$NON-NLS-N$
    }

    private static void copyImages() {
        IPath stateLocation = SQLEditorPlugin.getDefault().getStateLocation();
        // create a directory for the hover images
        stateLocation.append(HOVER_ICONS_DIR).toFile().mkdirs();
        // set the bundle
        Bundle bundle = SQLEditorPlugin.getDefault().getBundle();
        // set the path
        Path iconsDirPath = new Path(HOVER_ICONS_DIR);
        // iterate over enum
        for (EnumHoverImageName imageName : EnumHoverImageName.values()) {
            // set the path
            Path imagePath = new Path(iconsDirPath.toString() + imageName.value);
            // find the file
            URL imageURL = FileLocator.find(bundle, imagePath, null);
            // create streams
            InputStream in = null;
            FileOutputStream fileOut = null;
            try {
                // open the stream
                in = imageURL.openStream();
                // set the output
                fileOut = new FileOutputStream(stateLocation.append(HOVER_ICONS_DIR + imageName.value).toFile());
                // loop byte array
                int n = 0;
                byte[] buffer = new byte[1024];
                while ((n = in.read(buffer)) > 0) {
                    // write buffer
                    fileOut.write(buffer, 0, n);
                }
                // flush the buffer
                fileOut.flush();
            } catch (IOException e) {
                // log the error
                log.debug(e.getLocalizedMessage());
            } finally {
                // close streams
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (fileOut != null) {
                        fileOut.close();
                    }
                } catch (IOException e) {
                    // log the error
                    log.debug(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * read the file and return the contents as String
     * 
     * @param fileName name of the file to read
     * @return the value read from the file
     */
    private static String getHoverStyle(String fileName) {
        String css = ""; //$NON-NLS-1$
        InputStream inputStream = SQLHoverUtils.class.getClassLoader().getResourceAsStream(HOVER_STYLE_DIR + fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                css = css + line;
            }
        } catch (IOException e) {
            // log the exception
            log.debug(e.getLocalizedMessage());
        }
        return css;
    }

}
