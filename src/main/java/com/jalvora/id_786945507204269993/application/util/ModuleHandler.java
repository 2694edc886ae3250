/*
 * Reads a module's JSON file from the app's private directory into an APSModuleClasses, and saves
 * module data to that file before reading it back, so a save returns the parsed result or null.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleHandler {

    /**
     * Takes the module ID before the app ID, the reverse of saveModule. Returns null when the file
     * is absent or lacks a "classes" object or "mod_type" string.
     */
    public static APSModuleClasses getModule(Context _context, String _modID, String _appID) {

        APSModuleClasses apsMod = null;

        File modFile = Util.getFile(_context, _appID, _modID);
        if (modFile != null && modFile.exists()) {
            String modString = Util.getStringFromFile(modFile);
            try {
                JSONObject jData = new JSONObject(modString);
                JSONObject jsonClasses = jData.getJSONObject("classes");
                String mod_type = jData.getString("mod_type");
                apsMod = new APSModuleClasses(_modID, mod_type, jData, jsonClasses);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return apsMod;
    }

    public static APSModuleClasses saveModule(Context _context, String _appID, String _modID, String _modData) {
        // Reading back from disk means a failed write yields null.
        return Util.saveJson(_context, _appID, _modID, _modData) ? getModule(_context, _modID, _appID) : null;
    }

    public static APSModuleClasses saveModule(Context _context, String _appID, String _modID, JSONObject _modData) {
        return saveModule(_context, _appID, _modID, _modData.toString());
    }
}
