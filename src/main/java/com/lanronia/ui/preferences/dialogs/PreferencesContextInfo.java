package com.lanronia.ui.preferences.dialogs;

import com.lanronia.talon.ui.util.PixelConverter;
import com.lanronia.ui.preferences.dialogs.PreferencesUIFactory.DefaultFocusManager;

import java.util.Map;
import java.util.Observer;

class PreferencesContextInfo {

    private DefaultFocusManager defaultFocusManager;
    private Observer updater;
    private PixelConverter pixelConverter;
    private Map<String, String> workingValues;
    private EditDialog editDialog;

    /**
     * Contains common data context for dialog widgets creation 
     * and listener updating it.
     */
    public PreferencesContextInfo() {
     // do nothing
    }

    /**
     * @return the defaultFocusManager
     */
    public DefaultFocusManager getDefaultFocusManager() {
        return defaultFocusManager;
    }

    /**
     * @param defaultFocusManager the defaultFocusManager to set
     */
    public void setDefaultFocusManager(DefaultFocusManager defaultFocusManager) {
        this.defaultFocusManager = defaultFocusManager;
    }

    /**
     * @return the updater
     */
    public Observer getUpdater() {
        return updater;
    }

    /**
     * @param updater the updater to set
     */
    public void setUpdater(Observer updater) {
        this.updater = updater;
    }

    /**
     * @return the pixelConverter
     */
    public PixelConverter getPixelConverter() {
        return pixelConverter;
    }

    /**
     * @param pixelConverter the pixelConverter to set
     */
    public void setPixelConverter(PixelConverter pixelConverter) {
        this.pixelConverter = pixelConverter;
    }

    /**
     * @return the workingValues
     */
    public Map<String, String> getWorkingValues() {
        return workingValues;
    }

    /**
     * @param workingValues the workingValues to set
     */
    public void setWorkingValues(Map<String, String> workingValues) {
        this.workingValues = workingValues;
    }

    /**
     * @return the editDialog
     */
    public EditDialog getEditDialog() {
        return editDialog;
    }

    /**
     * @param editDialog the editDialog to set
     */
    public void setEditDialog(EditDialog editDialog) {
        this.editDialog = editDialog;
    }
}
