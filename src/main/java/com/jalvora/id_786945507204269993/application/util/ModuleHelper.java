/*
 * Holds a parsed module list in which each Modules entry carries a name, ID, icon URL, module type
 * and settings flag. With no setters, values reach these fields only through deserialization.
 */
package com.jalvora.id_786945507204269993.application.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/***
 * ModuleHelper is used as a container for parsing the list of modules with their name, id, icon, type and settings flag.
 */
public class ModuleHelper {

    /**
     * Stays null until filled; getModules hands out this list itself.
     */
    private List<Modules> modules;


    public List<Modules> getModules() {
        return modules;
    }


    public class Modules {
        private String name;
        private String id;
        private Icon icon;
        private boolean flag_settings_item;
        private String mod_type;

        public Icon getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getMod_type() {
            return mod_type;
        }

        public String getName() {
            return name;
        }

        public boolean isFlag_settings_item() {
            return flag_settings_item;
        }

        public class Icon implements JsonDeserializer<Icon> {
            private String url;


            public String getUrl() {
                return url;
            }

            /**
             * Ignores its input and always returns null.
             */
            @Override
            public Icon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return null;
            }
        }
    }
}
