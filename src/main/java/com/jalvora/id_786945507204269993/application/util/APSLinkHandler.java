/*
 * When the page ID is non-empty, this looks up the entry class for the module type and starts the
 * module download for that page. It then calls ModuleHandler.getModule and switches the fragment
 * container to the page. A null or empty page does nothing.
 */
package com.jalvora.id_786945507204269993.application.util;

import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.ModulesList;

public class APSLinkHandler {

    public static void navigationHappened(MainFragment fragment, String page, String type, String applicationID) {
        if (page != null && !page.isEmpty()) {

            String entryClass = ModulesList.getInstance().getModuleForTypeID(type).getEntryClass();
            fragment.startModuleDownload(new String[]{page}, new String[]{entryClass});

            ModuleHandler.getModule(fragment.getActivity(), page, applicationID);

            ModulesList.getInstance().getModuleForTypeID(type).getEntryClass();
            //navigate:
            fragment.switchFragmentInContainer(page, type);
        }
    }
}
