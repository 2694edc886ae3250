/*
 * Shows each module as a grid cell with its icon and name, styled from the design menu's colours
 * and fonts. onCreateView rebuilds the item list from the module helper and binds it through an
 * inline ArrayAdapter. On a tap it first asks the host activity to switch to the module's
 * fragment, then notifies the GridMenuCallBacks listener that was taken from the context at attach
 * time. The host activity must implement MainFragment.OnActivityInteractionListener, while
 * GridMenuCallBacks is optional.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

import java.util.ArrayList;

/**
 * The grid menu: one cell (icon and name) per module, in the menu colours and fonts. A tap opens
 * the module above the grid and then reports it to the host.
 */
public class GridViewFragment extends Fragment {

    /**
     * Null when the host does not implement GridMenuCallBacks; taps then only switch the module.
     */
    private GridMenuCallBacks mCallbacks;
    /**
     * Backs the adapter and is refilled on each onCreateView; click positions index straight into
     * it.
     */
    private ArrayList<MenuItems> menuItems = new ArrayList<>();

    public interface GridMenuCallBacks {
        /**
         * Called after the module switch has been requested, with the tapped entry.
         */
        void onNavigationHappened(MenuItems m);
    }

    /**
     * Empty public constructor so the platform can recreate the fragment.
     */
    public GridViewFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the platform calls onAttach(Context) as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    private void onAttachToContext(Context context) {
        // Only contexts that implement the interface are stored; any other context leaves
        // mCallbacks as it was.
        if (context instanceof GridMenuCallBacks) {
            mCallbacks = (GridMenuCallBacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gridview_fragment, container, false);
        // The application object must be an ApplicationSpottr; otherwise this cast throws
        // ClassCastException.
        ApplicationSpottr application = (ApplicationSpottr) getActivity().getApplication();
        final JsonHelper.Menu menu = application.getDesignHelper().getMenu();
        final String appId = application.getHelper().getId();

        // Cleared first so that a second onCreateView on the same fragment does not append the
        // modules again; three modules would otherwise show as six cells.
        menuItems.clear();
        for (ModuleHelper.Modules module : application.getModuleHelper()) {
            // A module without an icon gets a null URL, which the cell treats as having no icon.
            menuItems.add(new MenuItems(module.getIcon() != null ? module.getIcon().getUrl() : null,
                    module.getName(), module.getId(), module.getMod_type()));
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
        // design's colours must be valid colour strings.
        rootView.setBackgroundColor(Color.parseColor(menu.getColors().getBackground()));
        GridView gridView = rootView.findViewById(R.id.gridViewMenu);
        gridView.setAdapter(new ArrayAdapter<MenuItems>(getActivity(), R.layout.gridview_cell, menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled, so font, size, colour and text are set again on every bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.gridview_cell, parent, false);
                }
                MenuItems item = getItem(position);
                CustomTextView name = convertView.findViewById(R.id.gridViewCellName);
                name.setFontStyle(menu.getFonts().getText().getName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, menu.getFonts().getText().getSize());
                name.setTextColor(Color.parseColor(menu.getColors().getText()));
                name.setText(item.getItemName());

                APSImageView icon = convertView.findViewById(R.id.gridViewCellIcon);
                if (!TextUtils.isEmpty(item.getIconURL())) {
                    // The icon is square, four times the text size.
                    int size = menu.getFonts().getText().getSize() * 4;
                    // The size is given in dp, so a text size of 14 requests a 56 by 56 dp icon.
                    new ASBmpHandler.Builder(getContext(), appId).withUrl(item.getIconURL()).intoImageView(icon)
                            .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(size, size).build();
                }
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity must implement OnActivityInteractionListener, or the cast on
                // the next line throws when a cell is tapped.
                MenuItems m = menuItems.get(position);
                ((MainFragment.OnActivityInteractionListener) getActivity()).changeFragmentInModule(m.getModuleID(), m.getModuleType());
                // The listener runs only after the module switch has been asked for.
                if (mCallbacks != null) {
                    mCallbacks.onNavigationHappened(m);
                }
            }
        });
        return rootView;
    }
}
