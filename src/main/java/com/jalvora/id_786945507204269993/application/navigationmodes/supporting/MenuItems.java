package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

/**
 * One entry of a navigation menu: a module (id and type) or, for the terms entry, an HTML page.
 * equals/hashCode stay those of Object: the hashCode is the id of the entry in the settings popup.
 */
public class MenuItems {
    private String iconURL;
    private String itemName;
    private String moduleID;
    private String moduleType;
    private String htmlString;

    public MenuItems(String iconURL, String itemName, String moduleID, String moduleType) {
        this.iconURL = iconURL;
        this.itemName = itemName;
        this.moduleID = moduleID;
        this.moduleType = moduleType;
    }

    public MenuItems(String iconURL, String itemName, String htmlString) {
        this.iconURL = iconURL;
        this.itemName = itemName;
        this.htmlString = htmlString;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getItemName() {
        return itemName;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getHtmlString() {
        return htmlString;
    }
}
