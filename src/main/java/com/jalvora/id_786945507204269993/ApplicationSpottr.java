/*
 * Opens a private preferences store at startup and lazily loads the app's configuration from a
 * JSON file kept in a private per-app directory, parsing it with Gson into a JSON helper, its
 * design part, a filtered module list and e-commerce settings. The app id comes from the stored
 * "app_id" preference, falling back to the app_id resource in non-viewer builds. Each getter
 * caches its result in a field, so a file is read only while that field is null. The getters use
 * prefs, so onCreate must run first, and getSettingsModules has data only after the module list is
 * loaded.
 */
package com.jalvora.id_786945507204269993;

import android.app.Application;
import android.content.SharedPreferences;

import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.modules.ModulesList;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationSpottr extends Application {

    private JsonHelper.DesignHelper designHelper;
    private JsonHelper helper;
    private List<ModuleHelper.Modules> moduleHelper;
    private EcommerceSettings ecommerceSettings;
    private SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance. It is rebuilt on each checkModules call and stays
     * null until the first one.
     */
    private static List<ModuleHelper.Modules> settingsMenuItems;

    @Override
    public void onCreate() {
        super.onCreate();

        // Viewer builds use one fixed preferences name, while other builds use a store named by
        // the app_id resource.
        if (!getResources().getBoolean(R.bool.is_viewer)){
            prefs = getSharedPreferences(getString(R.string.app_id), MODE_PRIVATE);
        } else {
            prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
        }

    }

    // Drops modules unknown to ModulesList and moves settings items into settingsMenuItems
    private ArrayList<ModuleHelper.Modules> checkModules(List<ModuleHelper.Modules> modules) {
        ModulesList modulesList = ModulesList.getInstance();
        // A new list replaces the old one, so settings items from an earlier load are dropped.
        settingsMenuItems = new ArrayList<>();

        // Removing through the iterator lets entries leave the caller's list during traversal
        // without a ConcurrentModificationException. For example, [known A, unknown B, settings C]
        // leaves [A] here and puts C in settingsMenuItems.
        Iterator<ModuleHelper.Modules> iter = modules.iterator();

        while (iter.hasNext()) {
            ModuleHelper.Modules m = iter.next();
            if (modulesList.getModuleForTypeID(m.getMod_type()) == null) {

                Log.e(ApplicationSpottr.class.toString(), "Could not find module in : '" + m.getMod_type() + "' in <ModulesList>, removing from list");

                iter.remove();
            } else if (m.isFlag_settings_item()) {
                settingsMenuItems.add(m);
                iter.remove();
            }
        }

        // The input list is changed in place, and the caller gets a new ArrayList copy of what
        // remains.
        return new ArrayList<>(modules);
    }

    public JsonHelper.DesignHelper getDesignHelper() {
        if (designHelper == null) {
            String appID = prefs.getString("app_id", "");
            // In a viewer build an empty id is kept as is.
            if (appID.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    appID = getString(R.string.app_id);
            }
            File file = getAppFile(appID);
            String jsonString = getStringFromFile(file);
            Gson gson = new Gson();
            // Going through setHelper also replaces the cached helper, so getHelper will not read
            // the file again.
            setHelper(gson.fromJson(jsonString, JsonHelper.class));
            if (getHelper() != null)
                designHelper = getHelper().getDesign();
        }
        return designHelper;
    }

    public EcommerceSettings getEcommerceSettings() {
        if (ecommerceSettings == null) {
            String appID = prefs.getString("app_id", "");
            if (appID.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    appID = getString(R.string.app_id);
            }
            File file = Util.getFile(this, appID, FileNames.ecommerceFileName(appID));
            // If the file is missing or empty, the field stays null and the next call tries the
            // read again.
            if (file.exists() && file.length() > 0) {
                String jsonString = Util.getStringFromFile(file);
                Gson gson = new Gson();
                setEcommerceSettings(gson.fromJson(jsonString, EcommerceSettings.class));
            }

        }

        return ecommerceSettings;
    }

    private File getAppFile(String appID) {
        File dir = this.getDir(appID, MODE_PRIVATE);
        // For id "abc" the file is "abc_json.json" inside the private directory that getDir
        // returns for "abc".
        File file = new File(dir, appID + "_json" + ".json");
        return file;
    }

    public JsonHelper getHelper() {
        if (helper == null) {
            String appID = prefs.getString("app_id", "");
            if (appID.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    appID = getResources().getString(R.string.app_id);
            }
            File file = getAppFile(appID);
            String jsonString = getStringFromFile(file);
            Gson gson = new Gson();
            // Gson returns null for null input, so an unreadable file leaves helper null and a
            // later call retries.
            setHelper(gson.fromJson(jsonString, JsonHelper.class));
        }
        return helper;
    }

    public List<ModuleHelper.Modules> getModuleHelper() {
        if (moduleHelper == null) {
            String appID = prefs.getString("app_id", "");
            if (appID.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    appID = getString(R.string.app_id);
            }
            File file = getAppFile(appID);
            String jsonString = getStringFromFile(file);
            Gson gson = new Gson();
            // The same file is parsed again, this time as a ModuleHelper, to get the module list.
            setModuleHelper(gson.fromJson(jsonString, ModuleHelper.class));
        }
        return moduleHelper;
    }

    /**
     * Lines are joined with no separator. The method returns null if the file is missing or cannot
     * be read.
     */
    private String getStringFromFile(File file) {
        try {
            FileReader fileReader = null;
            fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            String results = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            fileReader.close();
            results = stringBuilder.toString();
            bufferedReader.close();
            return results;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setHelper(JsonHelper helper) {
        this.helper = helper;

        // A null helper leaves any earlier designHelper in place.
        if (helper != null)
            designHelper = helper.getDesign();
    }

    public void setModuleHelper(ModuleHelper moduleHelper) {
        // A null helper (no readable app file) gives an empty module list.
        List<ModuleHelper.Modules> modules = moduleHelper != null ? moduleHelper.getModules() : new ArrayList<ModuleHelper.Modules>();
        this.moduleHelper = checkModules(modules);
    }

    public void setEcommerceSettings(EcommerceSettings ecommerceSettings){
        this.ecommerceSettings = ecommerceSettings;
    }

    /**
     * Clearing the cache makes the next getEcommerceSettings call read the file again.
     */
    public void destroyEcommerceSettings(){
        this.ecommerceSettings = null;
    }

    public ArrayList<ModuleHelper.Modules> getSettingsModules() {
        // The cast works because checkModules always stores an ArrayList. The result is null until
        // a module list has been loaded.
        return (ArrayList<ModuleHelper.Modules>) settingsMenuItems;
    }
}
