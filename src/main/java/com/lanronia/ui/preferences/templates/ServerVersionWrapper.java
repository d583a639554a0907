/*
 * Holds a server version label together with the server type it belongs to; both fields are set
 * only by the constructor and have no setters.
 */
package com.lanronia.ui.preferences.templates;

import com.lanronia.dbconnection.EnumServerType;

/**
 * 
 * Wrapper for a server version and its parent server type.
 *
 */
public class ServerVersionWrapper {

    private String serverVersion; //e.g MySQL 5.0... MySQL 6.0
    private EnumServerType parentServerType;
    
    public ServerVersionWrapper(String serverVersion, EnumServerType parentServerType) {
        this.serverVersion = serverVersion;
        this.parentServerType = parentServerType;
    }
    
    public String getServerVersion() {
        return serverVersion;
    }
    
    public EnumServerType getParentServerType() {
        return parentServerType;
    }
    
    @Override
    public String toString() {
        // Returns only the version label, without the server type, so text built from this object
        // shows just the version; a null version gives null.
        return serverVersion;
    }
}
