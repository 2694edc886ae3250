/*
 * Fragment that only inflates the empty-app message layout and keeps no state of its own.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;

/**
 * Placeholder shown while the app has no modules.
 */
public class EmptyAppFragment extends Fragment {

    public EmptyAppFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.empty_app_message, container, false);
    }
}
