/*
 * Pairs a module's fragment class with its entry-class string; ModulesList holds one of these for
 * each type ID.
 */
package com.jalvora.id_786945507204269993.modules;

/**
 * just a tuple
 */
public class Module {
    private Class<?> clazz;
    private String entryClass;

    public Module(Class<?> clazz,String entryClass) {
        this.clazz = clazz;
        this.entryClass = entryClass;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getEntryClass() {
        return entryClass;
    }
}
