/*
 * Shows the offer module's first offer and leads users toward registration. onCreateView keeps one
 * retained page. At most once per fragment instance, it opens LoginActivity for a user who has
 * neither registered nor skipped. onRedrawView fills the page from the module data and adds a
 * register button while no customer number is stored.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer module: shows the offer (classes.offer[0] {title, text}). A user who has neither
 * registered nor skipped the login is led into the login flow (LoginActivity) when it opens;
 * until registered, a button leads there again.
 */
public class MMrCapNotRegistered extends MainFragment {

    JsonHelper.Content content;
    ScrollView scrollView;
    LinearLayout linearLayout;
    /**
     * Set once LoginActivity has been opened, so recreating the view (e.g. on rotation, with the
     * retained instance) does not open it again.
     */
    boolean loginOffered = false;

    public MMrCapNotRegistered() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, before onRedrawView needs it for fonts and colours.
        content = getLayoutHelper().getContent();
        if (scrollView == null) {
            setRetainInstance(true);
            linearLayout = MMrCapInfoStart.createPage(getActivity(), content);
            scrollView = (ScrollView) linearLayout.getParent();
        } else {
            ViewGroup vg = (ViewGroup) scrollView.getParent();
            if (vg != null) {
                vg.removeView(scrollView);
            }
        }
        // The skip flag counts as false when it was never written.
        boolean skipped = getActivity().getSharedPreferences("jalvora", Context.MODE_PRIVATE).getBoolean("mrcap_has_skipped_login", false);
        if (!loginOffered && !skipped && !MMrCapRegister.isRegistered(getActivity())) {
            loginOffered = true;
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return scrollView;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        JSONArray array = MNews.getClassArray(moduleData, "offer");
        // Nothing is drawn without offer data or before the page exists.
        if (array == null || linearLayout == null) return;
        // Falls back to an empty object, for which optString gives empty strings, so an empty
        // offer array shows blank texts rather than failing.
        JSONObject offer = array.optJSONObject(0) != null ? array.optJSONObject(0) : new JSONObject();
        // Cleared first so repeated redraws replace the content instead of stacking it.
        linearLayout.removeAllViews();
        linearLayout.addView(MMrCapInfoStart.createText(getActivity(), content.getFonts().getTitle(), content.getColors().getTitle(), offer.optString("title")));
        linearLayout.addView(MMrCapInfoStart.createText(getActivity(), content.getFonts().getText(), content.getColors().getText(), offer.optString("text")));
        // Registration is checked at redraw time, so the button is left out on the first redraw
        // after a customer number is saved.
        if (!MMrCapRegister.isRegistered(getActivity())) {
            linearLayout.addView(MMrCapInfoStart.createButton(getActivity(), content, getString(R.string.mrcap_register_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }));
        }
        setScreenShotReady();
    }
}
