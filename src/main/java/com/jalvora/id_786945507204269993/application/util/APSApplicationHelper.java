/*
 * Reads the cached JSON text for one application from a private directory named after the
 * application ID, from the file "<applicationID>_json.json" (e.g. ID "abc" gives "abc_json.json").
 * It returns null when the file does not exist or when reading throws an IOException.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class APSApplicationHelper {
    public static String getAppString(Context context, String applicationID) {
        String appJson = null;
        // Context.getDir creates the private directory if it is absent, so this call alone never
        // leaves the cache lookup without a directory.
        File cacheDir = context.getDir(applicationID, Context.MODE_PRIVATE);
        File cacheFile = new File(cacheDir, applicationID + "_json.json");
        if (cacheFile.exists()) {
            try {
                FileReader fr = new FileReader(cacheFile);
                BufferedReader br = new BufferedReader(fr);
                StringBuilder str = new StringBuilder();
                String received = "";
                // readLine drops line terminators, so the lines are joined with no newlines
                // between them.
                while ((received = br.readLine()) != null) {
                    str.append(received);
                }
                fr.close();
                br.close();
                appJson = str.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return appJson;
    }
}
