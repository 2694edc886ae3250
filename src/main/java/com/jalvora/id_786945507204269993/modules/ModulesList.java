/*
 * Maps module type IDs to a Module naming the fragment class and entry-class string, and records
 * which fragment classes count as product modules. The single instance is made on the first
 * getInstance call and then returned each time. The constructor fills both collections, and no
 * method here changes them later. The mapping is many-to-one: several IDs share a class, for
 * example three IDs map to MContent. Unknown IDs give null.
 */
package com.jalvora.id_786945507204269993.modules;

import com.jalvora.id_786945507204269993.modules.mBoilerPlate.MBoilerPlate;
import com.jalvora.id_786945507204269993.modules.mContent.MContent;
import com.jalvora.id_786945507204269993.modules.mDirections.MDirections;
import com.jalvora.id_786945507204269993.modules.mForms.MForm;
import com.jalvora.id_786945507204269993.modules.mGallery.MGallery;
import com.jalvora.id_786945507204269993.modules.mListview.MListView;
import com.jalvora.id_786945507204269993.modules.mLocation.MLocations;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;
import com.jalvora.id_786945507204269993.modules.mPdfViewer.MPdfViewer;
import com.jalvora.id_786945507204269993.modules.mProductList.MProductList;
import com.jalvora.id_786945507204269993.modules.mQRScanner.MQRScanner;
import com.jalvora.id_786945507204269993.modules.mQuiz.MQuiz;
import com.jalvora.id_786945507204269993.modules.mRSSFeed.MRSSFeed;
import com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed.MSocialFeedFragment;
import com.jalvora.id_786945507204269993.modules.mTopics.MTopics;
import com.jalvora.id_786945507204269993.modules.mWeb.MWeb;
import com.jalvora.id_786945507204269993.modules.mrcap.hereweare.MMrCapHereWeAre;
import com.jalvora.id_786945507204269993.modules.mrcap.login.MMrCapNotRegistered;
import com.jalvora.id_786945507204269993.modules.mrcap.news.MMrCapNews;
import com.jalvora.id_786945507204269993.modules.mrcap.serviceprogram.MMrCapServiceProgram;

import java.util.ArrayList;
import java.util.HashMap;

public final class ModulesList {
    private static ModulesList instance = null;
    /**
     * Keyed by the type ID string; each value holds the fragment class and its entry-class string.
     */
    private final HashMap<String,Module> modulesList;
    /**
     * isFragmentProductModule matches by Class equality, so only the exact listed classes count,
     * not their subclasses.
     */
    private final ArrayList<Class> productModules;

    private ModulesList() {
        modulesList = new HashMap<>();
        modulesList.put("208476396064867478", new Module(MContent.class, "content"));
        modulesList.put("511445716158121685", new Module(MContent.class, "content"));
        modulesList.put("511429284477273786", new Module(MContent.class, "content"));
        modulesList.put("208476396106810519", new Module(MListView.class, "listitem"));
        modulesList.put("208476396232639642", new Module(MWeb.class, "content"));
        modulesList.put("511438215601718978", new Module(MWeb.class, "content"));
        modulesList.put("208476396299748509", new Module(MGallery.class, "gallery"));
        modulesList.put("208476396274582684", new Module(MDirections.class, "destination"));
        modulesList.put("208476396207473817", new Module(MQRScanner.class, "qr"));
        modulesList.put("208476396173919384", new Module(MNews.class, "newsitem"));
        modulesList.put("208476396257805467", new Module(MTopics.class, "topics"));
        modulesList.put("243119060529710743", new Module(MPdfViewer.class, "content"));
        modulesList.put("253318527589549292", new Module(MRSSFeed.class, "content"));
        modulesList.put("310633664285247485", new Module(MQuiz.class, "settings"));
        modulesList.put("537494044066973289", new Module(MForm.class, "forms"));
        modulesList.put("506958707108611651", new Module(MLocations.class, "marker"));
        modulesList.put("726550094077232798", new Module(MProductList.class, "product"));
        modulesList.put("759893955188885223", new Module(MSocialFeedFragment.class, "feed"));
        modulesList.put("823133920072566289", new Module(MBoilerPlate.class, "boilerplate"));
        modulesList.put("208476396392023201", new Module(MMrCapHereWeAre.class, "location"));
        modulesList.put("208476396341691551", new Module(MMrCapServiceProgram.class, "service"));
        modulesList.put("208476396316525726", new Module(MMrCapNews.class, "newsitem"));
        modulesList.put("208476396366857376", new Module(MMrCapNotRegistered.class, "offer"));

        // MProductList is the only class added here.
        productModules = new ArrayList<>();
        productModules.add(MProductList.class); //add other product modules as well
    }

    public static ModulesList getInstance() {
        // The first call builds the instance, and every later call returns that same object.
        if (instance == null) {
            instance = new ModulesList();
        }
        return instance;
    }

    public Module getModuleForTypeID(String typeID) {
        // Returns null for a type ID that is not in the map, so callers must check the result
        // before using it.
        if (modulesList.containsKey(typeID)) {
            return modulesList.get(typeID);
        } else
            return null;
    }

    public boolean isFragmentProductModule(Class fragment) {
        // Example: passing MProductList.class returns true, and passing MContent.class returns
        // false.
        return productModules.contains(fragment);
    }
}
