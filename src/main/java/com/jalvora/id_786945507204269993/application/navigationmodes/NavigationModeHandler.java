package com.jalvora.id_786945507204269993.application.navigationmodes;

public class NavigationModeHandler {
    /**
     * "gridmenu" and "swipetabs" pick their modes; any other value falls back to the sliding menu;
     * a null navMode throws NullPointerException.
     */
    public static Class getClassForNavMode(String navMode) {
        Class clazz;
        switch (navMode) {
            case "gridmenu":
                clazz = MainViewAppGridMenu.class;
                break;
            case "swipetabs":
                clazz = MainViewAppSwipeTabs.class;
                break;
            case "slideright":
            default:
                clazz = MainViewAppSlidingMenu.class;
                break;
        }
        return clazz;
    }
}
