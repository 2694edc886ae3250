package com.jalvora.id_786945507204269993.application.navigationmodes;

public class NavigationModeHandler {
    /**
     * Any value other than "gridmenu" falls back to the sliding menu; a null navMode throws
     * NullPointerException.
     */
    public static Class getClassForNavMode(String navMode) {
        Class clazz;
        switch (navMode) {
            case "gridmenu":
                clazz = MainViewAppGridMenu.class;
                break;
            case "slideright":
            default:
                clazz = MainViewAppSlidingMenu.class;
                break;
        }
        return clazz;
    }
}
