/*
 * Holds one module's ID, type ID, data JSON and classes JSON. The getters return the same
 * JSONObject instances passed to the constructor, so any change made through one holder is seen by
 * all of them.
 */
package com.jalvora.id_786945507204269993.application.util;

import org.json.JSONObject;

public class APSModuleClasses {
    private String moduleID;
    private String moduleTypeID;

    private JSONObject moduleData;
    private JSONObject moduleClasses;

    public APSModuleClasses(String moduleID, String moduleTypeID, JSONObject moduleData, JSONObject moduleClasses) {
        this.moduleID = moduleID;
        this.moduleTypeID = moduleTypeID;
        this.moduleData = moduleData;
        this.moduleClasses = moduleClasses;
    }

    public JSONObject getModuleClasses() {
        return moduleClasses;
    }

    public JSONObject getModuleData() {
        return moduleData;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getModuleTypeID() {
        return moduleTypeID;
    }
}
