/*
 * Shows a set of places from module JSON both as a list, ordered once a location is known, and as
 * map markers, and opens the module linked to a place when its row or its marker's info window is
 * tapped. onRedrawView parses the data into pOIs, the list adapter and modMap. The map arrives
 * through onMapReady and the device location through the Play services client connected in
 * onResume. The nested MapState gathers the readiness flags these callbacks set in any order; once
 * the map is ready, the data is parsed and the user has opened the map tab, it asks for fine
 * location if needed, draws the markers and fits the camera. Several fields are static, so every
 * instance of the fragment shares them.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.hereweare;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.ScreenSize;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.locationhandling.LocationCheck;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.ModulesList;
import com.jalvora.id_786945507204269993.modules.modulehelpers.MapHandlers;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services connection and location callbacks itself, so the same instance is
 * passed as listener to the client builder, to requestLocationUpdates, to getMapAsync and to the
 * map's my-location button.
 */
public class MMrCapHereWeAre extends MainFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    /**
     * A value on a 0..100 scale, not a map zoom level; zoomToMyLocation maps it onto the zoom
     * range the map reports.
     */
    private static final int ACQUIRED_ZOOM_MAX_ZOOM = 20;
    /**
     * In dp; converted to pixels before being handed to newLatLngBounds as the padding around the
     * fitted points.
     */
    private static final int PADDING_BETWEEN_POINTS = 50;
    /**
     * Share of the screen height left out of the fitted area: on a screen 1920 px tall, 480 px are
     * taken off and the bounds are fitted into 1440 px.
     */
    private static final float MARGIN_PERCENTAGE = 0.25f;
    /**
     * Tilt in degrees, and a bearing of 0 degrees, which points the camera north, for the camera
     * that zoomToMyLocation animates to.
     */
    private static final int ACQUIRED_ZOOM_MAX_TILT = 30;
    private static final int ACQUIRED_ZOOM_MAX_BEARING = 0;
    /**
     * Request code passed to requestPermissions by MapState and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 254;
    /**
     * Milliseconds between location updates; enableLocationRequests sets the fastest accepted
     * interval separately, to 16 ms.
     */
    private static final int LOCATION_REQUEST_INTERVAL = 5000;
    /**
     * Flag ids for MapState.setState, one per readiness flag; SWITCH_TO_MAP_ONCE has no case on
     * the failure path, so it is only ever set.
     */
    private static final int MAP_STATE_MAP_READY = 9891;
    private static final int MAP_STATE_LOCATION_READY = 9892;
    private static final int MAP_STATE_NO_LOCATION = 9893;
    private static final int MAP_STATE_PARSE_READY = 9894;
    private static final int MAP_STATE_SWITCH_TO_MAP_ONCE = 9895;
    /**
     * Static fields belong to the class, so every instance of this fragment shares the same
     * request, marker maps, state object and marker list, and they outlive any one instance.
     */
    private static LocationRequest REQUEST;
    /**
     * Maps each marker position to its POI for the info window adapter; setupMap(true) replaces it
     * with an empty map and addMarkersToMap fills it.
     */
    private static HashMap<LatLng, MapHandlers.POI> mapMarkers;

    private static MapState mapState;
    /**
     * One MarkerOptions per parsed place, keyed by its POI; built by initializeHereWeAre and
     * turned into markers by addMarkersToMap.
     */
    private static HashMap<MapHandlers.POI, MarkerOptions> pOIs;
    final ModulesList modulesList = ModulesList.getInstance();
    /**
     * The markers currently on the map, kept so the next redraw can remove them first.
     */
    static ArrayList<Marker> markers;
    /**
     * Maps the first position of a place to the module it opens. Places whose target is not a
     * module get no entry, so taps on them do nothing, and a later place with the same first
     * position replaces the earlier entry.
     */
    HashMap<LatLng, ModuleSwitch> modMap;
    ListView lv;
    IonIconsTextView buttonList;
    IonIconsTextView buttonMap;
    FrameLayout rootView;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap map;
    private MapView mapView;
    private Location myLocation;
    private JsonHelper.DesignHelper designHelper;
    private AlertDialog requestGPSDialog;
    /**
     * Toggles between the list and the map, giving the chosen button the design's button-text
     * colour and the other the link colour. Color.parseColor throws IllegalArgumentException on a
     * colour string it cannot read.
     */
    View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int colSelected = Color.parseColor(designHelper.getContent().getColors()
                    .getButtonText());
            int colUnselected = Color.parseColor(designHelper.getContent().getColors()
                    .getLink());
            switch (v.getId()) {
                case R.id.mrcap_rb_near:
                    buttonList.setTextColor(colSelected);
                    buttonMap.setTextColor(colUnselected);
                    mapView.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    break;
                case R.id.mrcap_rb_map:
                    buttonList.setTextColor(colUnselected);
                    buttonMap.setTextColor(colSelected);
                    lv.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    // Only the first switch to the map counts; later ones return early in
                    // MapState, so the map setup that waits on this flag is triggered by the first
                    // tap on the map button.
                    mapState.setState(true, MAP_STATE_SWITCH_TO_MAP_ONCE);
                    break;
            }
        }
    };

    /**
     * Draws nothing while pOIs or mapMarkers is null. When called from onMapReady before
     * setupMap(true) has created mapMarkers, the map stays empty until that later call redraws it.
     */
    private void addMarkersToMap() {
        if (pOIs != null) {
            if (mapMarkers != null) {
                if (markers == null) {
                    markers = new ArrayList<>();
                }
                // setupMap(true) runs again on later flags and redraws, so the pins placed before
                // are taken off first.
                for (Marker marker : markers) {
                    marker.remove();
                }
                markers.clear();
                // Each marker position is recorded against its POI so the info window adapter can
                // look it up; two places at the same first position leave only the last one in
                // mapMarkers.
                for (Map.Entry<MapHandlers.POI, MarkerOptions> entry : pOIs.entrySet()) {
                    mapMarkers.put(entry.getValue().getPosition(), entry.getKey());
                    markers.add(map.addMarker(entry.getValue()));
                }
                // The adapter is handed the myLocation value current at this call; reassigning the
                // field afterwards does not change the reference it holds.
                MapHandlers.APSMapInfoWindowAdapter infoWindowAdapter = MapHandlers
                        .getAPSMapInfoWindowAdapter(getActivity(), getHelper(), mapMarkers,
                                myLocation);
                map.setInfoWindowAdapter(infoWindowAdapter);
                map.setOnInfoWindowClickListener(onInfoClick);
            }
        }
    }
    /**
     * Opens the module linked to the tapped row, using the row's position as the key into modMap;
     * rows without an entry are ignored.
     */
    AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            MrCapHereWeAreItems mItem = (MrCapHereWeAreItems) adapterView.getAdapter().getItem(
                    position);
            LatLng latLng = mItem.getPos();
            ModuleSwitch ms = modMap.get(latLng);
            if (ms != null) {
                // When the module's file is not on disk yet a download is started, and the switch
                // below runs straight after in either case.
                if (!Util.getFile(getActivity(), getAppId(), ms.getId())
                        .exists()) {
                    startModuleDownload(new String[]{ms.getId()},
                            new String[]{
                                    modulesList.getModuleForTypeID(ms.getType())
                                            .getEntryClass()});
                }

                switchFragmentInContainer(ms.getId(), ms.getType());
            }
        }
    };
    /**
     * Same lookup, download and switch as onListClick, keyed by the marker's position; this relies
     * on LatLng comparing by its latitude and longitude values.
     */
    GoogleMap.OnInfoWindowClickListener onInfoClick = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            if (modMap.get(marker.getPosition()) != null) {
                ModuleSwitch ms = modMap.get(marker.getPosition());

                if (!Util.getFile(getActivity(),
                        getAppId(),
                        ms.getId()).exists()) {
                    startModuleDownload(new String[]{ms.getId()},
                            new String[]{
                                    modulesList.getModuleForTypeID(ms.getType())
                                            .getEntryClass()});
                }

                switchFragmentInContainer(ms.getId(), ms.getType());
            }
        }
    };

    /**
     * Sets on every item its formatted straight-line distance in metres from mPos, then sorts the
     * same list in place by the items' natural ordering and returns it, so callers get back the
     * list they passed in.
     */
    private ArrayList<MrCapHereWeAreItems> calculateDistancesFromUser(
            ArrayList<MrCapHereWeAreItems> list, Location mPos) {
        for (int i = 0; i < list.size(); i++) {
            Location locationTo = new Location("custom");
            locationTo.setLatitude(list.get(i).getPos().latitude);
            locationTo.setLongitude(list.get(i).getPos().longitude);
            float distanceMeters = mPos.distanceTo(locationTo);
            String distance = Util.getDistanceFormatted(distanceMeters);
            list.get(i).setDistance(distance);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Only reports whether fine location is already granted; asking for it is left to MapState
     * through requestPermissions.
     */
    private boolean checkLocationPermission() {
        return Util.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * When device location is off, shows a dialog that back or an outside touch cannot dismiss. OK
     * opens the system location settings through the activity, and Cancel records that there is no
     * location.
     */
    private void checkLocationSetup() {
        if (!Util.isLocationEnabled(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.mdirection_no_gps))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // The dialog can outlive the fragment's attachment, so each
                                    // button checks the fragment before it touches the activity or
                                    // the state.
                                    if (!isDetached() && getActivity() != null) {
                                        getActivity().startActivityForResult(intent, 1919);
                                    }
                                }
                            })
                    .setNegativeButton(getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if (!isDetached()) {
                                        // Setting NO_LOCATION stops setupMap from enabling the
                                        // my-location layer and makes onConnected skip location
                                        // updates; clearing LOCATION_READY lets a later success
                                        // count as new.
                                        mapState.setState(true, MAP_STATE_NO_LOCATION);
                                        mapState.setState(false, MAP_STATE_LOCATION_READY);
                                        noLocationToast();
                                    }
                                }
                            });
            requestGPSDialog = builder.create();
            requestGPSDialog.show();
        } else {
            checkLocationPermission();
        }
    }

    /**
     * Builds the shared request used by initiateLocationServices: updates every 5 s, accepted as
     * often as every 16 ms, at balanced power accuracy.
     */
    private void enableLocationRequests() {
        REQUEST = LocationRequest.create()
                .setInterval(LOCATION_REQUEST_INTERVAL)
                .setFastestInterval(16)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * The bounds cover every marker plus the user's location when it is known. The didIncludePoint flag keeps
     * build() from running on an empty builder, which throws.
     */
    private void fitMapBetweenPoints() {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        boolean didIncludePoint = false;
        // Only the keys of mapMarkers are used, so each distinct marker position is included once.
        for (Map.Entry<LatLng, MapHandlers.POI> entry : mapMarkers.entrySet()) {
            latLngBoundsBuilder.include(entry.getKey());
            didIncludePoint = true;
        }
        if (myLocation != null) {
            latLngBoundsBuilder.include(new LatLng(myLocation.getLatitude(),
                    myLocation.getLongitude()));
            didIncludePoint = true;
        }
        // Example: on a 1080 x 1920 px screen the bounds are fitted into 1080 x 1440 px with 50 dp
        // of padding. The four-argument newLatLngBounds takes these sizes directly, so it does not
        // need the map view to have been measured.
        if (getActivity() != null && didIncludePoint) {
            ScreenSize sSize = Units.getScreenSize(getActivity());
            int mapWidth = sSize.getX();
            int navHeight = (int) (sSize.getY() * MARGIN_PERCENTAGE);
            int mapHeight = sSize.getY() - navHeight;
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(),
                    mapWidth, mapHeight, Units.dpToPx(getActivity(), PADDING_BETWEEN_POINTS)));
        }
    }

    /**
     * Background for the list button in landscape. A StateListDrawable uses the first entry whose
     * states match, so the checked and pressed entries must come before the empty catch-all set,
     * which has to stay last.
     */
    private StateListDrawable getBottomDrawable() {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable gradientDrawableBottomPressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_bottom_pressed);
        GradientDrawable gradientDrawableBottomUnpressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_bottom_unpressed);
        gradientDrawableBottomPressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getButtonBackground()));
        gradientDrawableBottomUnpressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getForeground()));
        // A 1 dp border in the design's detail colour on both states, so only the fill colour
        // changes when the button is pressed.
        int borderThickness = Units.dpToPx(getActivity(), 1);
        gradientDrawableBottomUnpressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        gradientDrawableBottomPressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        states.addState(new int[]{android.R.attr.state_checked},
                gradientDrawableBottomPressed);
        states.addState(new int[]{android.R.attr.state_pressed},
                gradientDrawableBottomPressed);
        states.addState(new int[]{},
                gradientDrawableBottomUnpressed);
        return states;
    }

    /**
     * Background for the list button in portrait; unlike the other three drawables it also shows
     * the pressed shape when the button is selected.
     */
    private StateListDrawable getLeftDrawable() {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable gradientDrawableLeftPressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_left_pressed);
        GradientDrawable gradientDrawableLeftUnpressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_left_unpressed);
        gradientDrawableLeftPressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getButtonBackground()));
        gradientDrawableLeftUnpressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getForeground()));
        int borderThickness = Units.dpToPx(getActivity(), 1);
        gradientDrawableLeftUnpressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        gradientDrawableLeftPressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        states.addState(new int[]{android.R.attr.state_checked},
                gradientDrawableLeftPressed);
        states.addState(new int[]{android.R.attr.state_pressed},
                gradientDrawableLeftPressed);
        states.addState(new int[]{android.R.attr.state_selected},
                gradientDrawableLeftPressed);
        states.addState(new int[]{},
                gradientDrawableLeftUnpressed);
        return states;
    }

    /**
     * Background for the map button in portrait, built like the left one but without the selected
     * state.
     */
    private StateListDrawable getRightDrawable() {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable gradientDrawableRightPressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_right_pressed);
        GradientDrawable gradientDrawableRightUnpressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_right_unpressed);
        gradientDrawableRightPressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getButtonBackground()));
        gradientDrawableRightUnpressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getForeground()));
        int borderThickness = Units.dpToPx(getActivity(), 1);
        gradientDrawableRightUnpressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        gradientDrawableRightPressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        states.addState(new int[]{android.R.attr.state_checked},
                gradientDrawableRightPressed);
        states.addState(new int[]{android.R.attr.state_pressed},
                gradientDrawableRightPressed);
        states.addState(new int[]{},
                gradientDrawableRightUnpressed);
        return states;
    }

    /**
     * Returns the module target of a place, or null when the place has no target object or its
     * type is not module. For a module type, a missing value object or a missing mod_type, name or
     * id throws JSONException out of initializeHereWeAre, and a field that is not a string throws
     * ClassCastException.
     */
    private MapHandlers.TargetValue getTargetValue(JSONObject currentLocation) throws JSONException {
        MapHandlers.TargetValue value = null;
        Target target = new Target();
        MapHandlers.TargetValue targetValue = null;
        boolean hasTarget;

        // The type must equal "module" exactly, so any other spelling or case leaves the place
        // without a target.
        if (currentLocation.has("target") &&
                currentLocation.get("target") instanceof JSONObject &&
                currentLocation.getJSONObject("target").has("type") &&
                currentLocation.getJSONObject("target").getString("type")
                        .equals("module")) {
            hasTarget = true;
        } else {
            hasTarget = false;
        }

        if (hasTarget) {
            JSONObject jsTarget = currentLocation.getJSONObject("target");
            target.setType(jsTarget.getString("type"));
            if (jsTarget.length() > 0 &&
                    target.getType().equalsIgnoreCase("module")) {
                JSONObject jsTargetValue = jsTarget.getJSONObject("value");
                targetValue = MapHandlers.instantiateTargetValue(
                        (String) jsTargetValue.get("mod_type"),
                        (String) jsTargetValue.get("name"),
                        (String) jsTargetValue.get("id"));
            }
            value = targetValue;
        }
        return value;
    }

    /**
     * Background for the map button in landscape, built like the bottom drawable.
     */
    private StateListDrawable getTopDrawable() {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable gradientDrawableTopPressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_top_pressed);
        GradientDrawable gradientDrawableTopUnpressed = (GradientDrawable) getResources()
                .getDrawable(R.drawable.mrcap_top_unpressed);
        gradientDrawableTopPressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getButtonBackground()));
        gradientDrawableTopUnpressed.setColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getForeground()));
        int borderThickness = Units.dpToPx(getActivity(), 1);
        gradientDrawableTopUnpressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        gradientDrawableTopPressed.setStroke(borderThickness,
                Color.parseColor(designHelper.getContent()
                        .getColors()
                        .getDetail()));
        states.addState(new int[]{android.R.attr.state_checked},
                gradientDrawableTopPressed);
        states.addState(new int[]{android.R.attr.state_pressed},
                gradientDrawableTopPressed);
        states.addState(new int[]{},
                gradientDrawableTopUnpressed);
        return states;
    }

    /**
     * For each entry of the content array it builds a POI with a marker at its first position, a
     * list row, and a modMap entry when the place targets a module, then shows the rows, ordered
     * by distance if a location is already known. A missing content, pos, title or description
     * throws JSONException out of the method, leaving pOIs partly filled.
     */
    private void initializeHereWeAre(JSONObject module, JSONObject entryClass) throws JSONException {
        JSONArray locationObjects = entryClass.getJSONArray("content");
        pOIs = new HashMap<>();
        ArrayList<MrCapHereWeAreItems> listItems = new ArrayList<>();
        for (int i = 0; i < locationObjects.length(); i++) {
            JSONObject currentLocation = locationObjects.getJSONObject(i);
            JSONArray jsonArrayPos = currentLocation.getJSONArray("pos");

            LatLng[] positions = new LatLng[jsonArrayPos.length()];

            // A pos entry whose lat or lng cannot be read is logged and skipped, leaving null in
            // its slot of the positions array.
            for (int y = 0; y < jsonArrayPos.length(); y++) {
                try {
                    JSONObject pos = jsonArrayPos.getJSONObject(y);
                    positions[y] = new LatLng(pos.getDouble("lat"), pos.getDouble("lng"));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            String title = currentLocation.getString("title");
            MapHandlers.POI poi = MapHandlers.instantiatePOI(
                    positions,
                    null,
                    null,
                    null,
                    title,
                    currentLocation.getString("description"),
                    getTargetValue(currentLocation));
            // Only the first position becomes the marker, the list row and the modMap key; any
            // further positions go only into the POI.
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(poi.getTitle());
            markerOptions.position(positions[0]);
            pOIs.put(poi, markerOptions);

            listItems.add(new MrCapHereWeAreItems(title, positions[0]));

            MapHandlers.TargetValue targetValue = getTargetValue(currentLocation);
            if (targetValue != null) {
                modMap.put(poi.getPositions()[0], new ModuleSwitch(targetValue.getId(),
                        targetValue.getModType()));
            }
        }
        // Without a location the rows stay in JSON order; sortListByDistance reorders them once a
        // location arrives.
        if (myLocation != null) {
            listItems = calculateDistancesFromUser(listItems, myLocation);
        }
        updateList(listItems);
    }

    /**
     * Runs only with fine location granted, which the fused location calls require. The last known
     * location may be null, and then the sort and zoom calls below do nothing until
     * onLocationChanged supplies one.
     */
    private void initiateLocationServices() {
        if (Util
                .checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableLocationRequests();
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, REQUEST, MMrCapHereWeAre.this);
            myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            sortListByDistance();
            zoomToMyLocation();
        }
    }

    /**
     * The list is parsed before the client connects, so it gets its distances and order once a
     * location is known.
     */
    private void sortListByDistance() {
        if (myLocation != null && lv.getAdapter() != null) {
            // Rows are copied out of the adapter into a new list first, because updateList clears
            // that adapter before installing the replacement.
            ArrayList<MrCapHereWeAreItems> items = new ArrayList<>();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                items.add((MrCapHereWeAreItems) lv.getAdapter().getItem(i));
            }
            updateList(calculateDistancesFromUser(items, myLocation));
        }
    }

    /**
     * Shows a long toast with a custom layout, centred vertically, to report that no position is
     * available.
     */
    private void noLocationToast() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View toastView = layoutInflater
                .inflate(R.layout.toast_no_position,
                        getActivity().findViewById(
                                R.id.toast_no_position_group));
        int offset = 0;
        // On a tablet in landscape with the slideright menu layout, the toast's x offset is half
        // the sidebar width; with a 320 px sidebar the offset is 160 px.
        if (getResources().getBoolean(R.bool.is_tablet) &&
                getLayoutHelper().getMenu().getLayout().equals("slideright") &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            offset = (int) (Units.getSideBarWidth(getActivity()) / 2.0f);
        }
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, offset, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Enables the my-location layer when location is allowed and, with setupNew, rebuilds the
     * markers from pOIs and fits the camera over them. setMyLocationEnabled needs the fine
     * location permission, so it stays inside the check, while the marker redraw runs either way.
     */
    private void setupMap(boolean setupNew) {
        if (map != null) {
            if (mapState != null && !mapState.isNoLocation()) {
                if (checkLocationPermission()) {
                    map.setOnMyLocationButtonClickListener(this);
                    // Before the client has connected, onConnected reads the last location instead.
                    if (mGoogleApiClient.isConnected()) {
                        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    }
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                }
            }
        }
        if (setupNew) {
            // A fresh marker map, so positions from an earlier parse stay out of both the fitted
            // bounds and the info window lookup.
            mapMarkers = new HashMap<>();
            addMarkersToMap();
            fitMapBetweenPoints();
        }
    }

    /**
     * Creates the objects the callbacks rely on: the location client, the MapView whose map is
     * delivered to onMapReady, and a new MapState with every flag false. designHelper must be set
     * before this runs, because updateButtons reads its colours.
     */
    private View setupUI(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, Configuration newConfig) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.mrcap_hereweare, container, false);
        markers = new ArrayList<>();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mapView = v.findViewById(R.id.mrcap_hereweare_mapview);
        mapView.getMapAsync(this);
        // The MapView gets a null bundle, so no saved map state is restored here; its other
        // lifecycle calls are forwarded from onResume, onPause, onLowMemory, onSaveInstanceState
        // and onDestroy.
        mapView.onCreate(null);
        mapState = new MapState();
        lv = v.findViewById(R.id.mrcap_hereweare_list);
        LinearLayout buttonContainer = v.findViewById(R.id.hereweare_button_container);
        buttonList = buttonContainer.findViewById(R.id.mrcap_rb_near);
        buttonMap = buttonContainer.findViewById(R.id.mrcap_rb_map);
        buttonList.setOnClickListener(onSwitchClickListener);
        buttonMap.setOnClickListener(onSwitchClickListener);
        lv.setOnItemClickListener(onListClick);
        // Any orientation other than landscape, including undefined, is treated as portrait.
        int orientation = getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE :
                Configuration.ORIENTATION_PORTRAIT;
        updateButtons(orientation);
        updateLayout(v.findViewById(R.id.llHereWeAreRoot), orientation);
        return v;
    }

    /**
     * Portrait uses left and right shapes for buttons in a row, landscape bottom and top shapes
     * for stacked buttons. Padding and margins swap axes: portrait has 30 dp horizontal and 10 dp
     * vertical padding with a 10 dp vertical margin, landscape 10 dp horizontal and 30 dp vertical
     * padding with a 20 dp horizontal margin.
     */
    private void updateButtons(int orientation) {
        StateListDrawable stateListDrawableList;
        StateListDrawable stateListDrawableMap;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            stateListDrawableList = getLeftDrawable();
            stateListDrawableMap = getRightDrawable();
        } else {
            stateListDrawableList = getBottomDrawable();
            stateListDrawableMap = getTopDrawable();
        }
        // setBackground is available from API 16, the first level above ICE_CREAM_SANDWICH_MR1;
        // older versions take setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            buttonList.setBackground(stateListDrawableList);
            buttonMap.setBackground(stateListDrawableMap);
        } else {
            buttonList.setBackgroundDrawable(stateListDrawableList);
            buttonMap.setBackgroundDrawable(stateListDrawableMap);
        }
        int pButtonLeftRight = 0;
        int pButtonTopBottom = 0;
        int mButtonLeftRight = 0;
        int mButtonTopBottom = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            pButtonTopBottom = Units.dpToPx(getActivity(), 10);
            pButtonLeftRight = Units.dpToPx(getActivity(), 30);
            mButtonLeftRight = 0;
            mButtonTopBottom = Units.dpToPx(getActivity(), 10);
        } else {
            pButtonTopBottom = Units.dpToPx(getActivity(), 30);
            pButtonLeftRight = Units.dpToPx(getActivity(), 10);
            mButtonLeftRight = Units.dpToPx(getActivity(), 20);
            mButtonTopBottom = 0;
        }
        buttonList.setPadding(pButtonLeftRight, pButtonTopBottom, pButtonLeftRight,
                pButtonTopBottom);
        buttonMap.setPadding(pButtonLeftRight, pButtonTopBottom, pButtonLeftRight,
                pButtonTopBottom);
        // The layout params are changed in place, and the cast requires each button's parent to be
        // a LinearLayout.
        LinearLayout.LayoutParams rlpButtonList = (LinearLayout.LayoutParams) buttonList.getLayoutParams();
        rlpButtonList.setMargins(mButtonLeftRight, mButtonTopBottom, mButtonLeftRight,
                mButtonTopBottom);
        LinearLayout.LayoutParams rlpButtonMap = (LinearLayout.LayoutParams) buttonMap.getLayoutParams();
        rlpButtonMap.setMargins(mButtonLeftRight, mButtonTopBottom, mButtonLeftRight,
                mButtonTopBottom);
    }

    /**
     * Portrait stacks the root's children vertically and puts the two buttons in a row; landscape
     * lays the children side by side and stacks the buttons. The map, list and button container
     * get 0 along the root's axis and MATCH_PARENT across it, and in a LinearLayout a zero length
     * leaves the child's size to its layout weight. The button drawables are rebuilt for the new
     * orientation at the end.
     */
    private void updateLayout(LinearLayout llRootHereWeAre, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            llRootHereWeAre.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llMap = (LinearLayout.LayoutParams) mapView.getLayoutParams();
            llMap.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llMap.height = 0;
            LinearLayout.LayoutParams llList = (LinearLayout.LayoutParams) lv.getLayoutParams();
            llList.height = 0;
            llList.width = ViewGroup.LayoutParams.MATCH_PARENT;
            LinearLayout llButtonContainer = (LinearLayout) llRootHereWeAre
                    .findViewById(R.id.hereweare_button_container);
            llButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llParamsButtonContainer = (LinearLayout.LayoutParams) llButtonContainer.getLayoutParams();
            llParamsButtonContainer.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llParamsButtonContainer.height = 0;
            updateButtons(Configuration.ORIENTATION_PORTRAIT);
        } else {

            llRootHereWeAre.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llMap = (LinearLayout.LayoutParams) mapView.getLayoutParams();
            llMap.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llMap.width = 0;
            LinearLayout.LayoutParams llList = (LinearLayout.LayoutParams) lv.getLayoutParams();
            llList.width = 0;
            llList.height = ViewGroup.LayoutParams.MATCH_PARENT;
            LinearLayout llButtonContainer = (LinearLayout) llRootHereWeAre
                    .findViewById(R.id.hereweare_button_container);
            llButtonContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llParamsButtonContainer = (LinearLayout.LayoutParams) llButtonContainer.getLayoutParams();
            llParamsButtonContainer.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llParamsButtonContainer.width = 0;
            updateButtons(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Installs a new adapter instead of updating the old one, so the list shows exactly the given
     * rows in the given order.
     */
    private void updateList(ArrayList<MrCapHereWeAreItems> list) {
        if (lv.getAdapter() != null) {
            MrCapHereWeAreArrayAdapter adapter = (MrCapHereWeAreArrayAdapter) lv.getAdapter();
            adapter.clear();
        }
        MrCapHereWeAreArrayAdapter adapter = new MrCapHereWeAreArrayAdapter(getActivity(),
                list, designHelper.getContent());
        lv.setAdapter(adapter);
    }

    private void zoomToMyLocation() {
        // Before the map is ready, onMapReady gives the location signal instead.
        if (myLocation != null && map != null) {
            // A newly set LOCATION_READY can run setupMap through MapState, redrawing the markers
            // while this location is held.
            mapState.setState(true, MAP_STATE_LOCATION_READY);
            // Example: with a minimum zoom of 2 and a maximum of 21 the range is 19, so 20 on the
            // 0..100 scale becomes 20 * 19 / 100 + 2 = 5.8.
            float nMax = map.getMaxZoomLevel();
            float nMin = map.getMinZoomLevel();
            float oRange = 100.0f - 0;
            float nRange = nMax - nMin;
            // Maps the value on a 0..100 scale onto the map's zoom range
            float newValue = (((ACQUIRED_ZOOM_MAX_ZOOM - 0) * nRange) / oRange) + nMin;
            CameraPosition cp = new CameraPosition(new LatLng(myLocation.getLatitude(),
                    myLocation.getLongitude()), newValue, ACQUIRED_ZOOM_MAX_TILT,
                    ACQUIRED_ZOOM_MAX_BEARING);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    /**
     * Re-lays out the existing views for the new orientation instead of inflating them again,
     * reading the orientation from the activity's resources rather than from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MMRCapHereWeAre", "configuration Changed");
        LinearLayout ll = rootView.findViewById(R.id.llHereWeAreRoot);
        int orientation = getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE :
                Configuration.ORIENTATION_PORTRAIT;
        updateLayout(ll, orientation);
    }

    /**
     * With location allowed it starts updates; otherwise it still sets LOCATION_READY, which as a
     * newly set flag can run setupMap when the other conditions hold.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (!mapState.isNoLocation() && checkLocationPermission()) {
            initiateLocationServices();
        } else {
            mapState.setState(true, MAP_STATE_LOCATION_READY);
        }
    }

    /**
     * Clearing MAP_READY keeps later flags from running setupMap until MAP_READY is set again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mapState.setState(false, MAP_STATE_MAP_READY);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * rootView is a FrameLayout kept across view recreation; its old children are removed and a
     * freshly inflated tree is added, after designHelper is read because setupUI uses its colours.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        designHelper = getLayoutHelper();
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
        }
        rootView.removeAllViews();
        View v = setupUI(inflater, container, savedInstanceState, null);
        rootView.addView(v);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * MapView needs its host's lifecycle calls forwarded; this and the neighbouring overrides pass
     * them on whenever the view exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Listener updates are stored only while no location is known, and the first one sorts the
     * list. Once one is held, later updates from this listener leave it as it is.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (LocationCheck.isBetterLocation(location, myLocation)) {
            if (myLocation == null) {
                myLocation = location;
                sortListByDistance();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * map is assigned before MAP_READY is set, so setupMap, which MapState may run from that call,
     * finds it non-null. LOCATION_READY is reported first when a location is already held.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        addMarkersToMap();
        if (myLocation != null) {
            mapState.setState(true, MAP_STATE_LOCATION_READY);
        }
        mapState.setState(true, MAP_STATE_MAP_READY);
    }

    /**
     * Returning false lets the map's default behaviour run after this callback, which moves the
     * camera to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * A GPS dialog still showing is dismissed when the fragment pauses; the next call to
     * checkLocationSetup builds a new one if location is still off.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        if (requestGPSDialog != null) {
            if (requestGPSDialog.isShowing()) {
                requestGPSDialog.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * PARSE_READY is cleared before parsing so that setting it after a successful parse is a new
     * change that can run setupMap with the new data. A JSONException leaves it cleared and skips
     * the location setup, and with null moduleData nothing is parsed and it stays cleared.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        designHelper = getLayoutHelper();
        rootView.setBackgroundColor(Color.parseColor(designHelper.getContent()
                .getColors()
                .getForeground()));
        mapState.setState(false, MAP_STATE_PARSE_READY);
        if (moduleData != null) {
            modMap = new HashMap<>();
            try {
                initializeHereWeAre(moduleData.getModuleData(),
                        moduleData.getModuleClasses());
                checkLocationSetup();
                enableLocationRequests();
                mapState.setState(true, MAP_STATE_PARSE_READY);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Re-checks the permission and whether device location is on instead of reading grantResults;
     * if either fails, the state is marked as having no location and the toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSIONS: {
                if (checkLocationPermission() && Util.isLocationEnabled(getActivity())) {
                    mapState.setState(true, MAP_STATE_LOCATION_READY);
                } else {
                    noLocationToast();
                    mapState.setState(false, MAP_STATE_LOCATION_READY);
                    mapState.setState(true, MAP_STATE_NO_LOCATION);
                }
                break;
            }
        }
    }

    /**
     * Connecting here leads to onConnected, which starts location updates when they are allowed.
     */
    @Override
    public void onResume() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Readiness flags set by callbacks in any order. A success sets one flag and returns early if
     * it was already set. A newly set flag checks whether the map is ready, the data parsed and
     * the map tab shown; if so it asks for fine location when location is not ruled out and not
     * yet granted, then runs setupMap(true). A failure only clears its flag.
     */
    private class MapState {
        private boolean didSwitchToMapOnce = false;
        private boolean shouldHandleFailure = false;
        private boolean mapReady = false;
        private boolean locationReady = false;
        private boolean noLocation = false;
        private boolean parseReady = false;

        public boolean isNoLocation() {
            return noLocation;
        }

        public void setState(boolean success, int which) {
            if (success) {
                switch (which) {
                    case MAP_STATE_MAP_READY:
                        if (!mapReady) {
                            mapReady = true;
                        } else {
                            return;
                        }
                        break;
                    case MAP_STATE_LOCATION_READY:
                        if (!locationReady) {
                            locationReady = true;
                        } else {
                            return;
                        }
                        break;
                    case MAP_STATE_NO_LOCATION:
                        if (!noLocation) {
                            noLocation = true;
                        } else {
                            return;
                        }
                        break;
                    case MAP_STATE_PARSE_READY:
                        if (!parseReady) {
                            parseReady = true;
                        } else {
                            return;
                        }
                        break;
                    case MAP_STATE_SWITCH_TO_MAP_ONCE:
                        if (!didSwitchToMapOnce) {
                            didSwitchToMapOnce = true;
                        } else {
                            return;
                        }
                        break;
                }
                // locationReady is not part of this condition; setting it only matters as a
                // trigger once the other three hold.
                if (mapReady && parseReady && didSwitchToMapOnce) {
                    if (!noLocation) {
                        if (!checkLocationPermission()) {
                            // The answer arrives later in onRequestPermissionsResult, while
                            // setupMap runs straight after the request, so this redraw proceeds
                            // without the my-location layer if permission is still missing.
                            requestPermissions(new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSIONS);
                        }
                    }
                    setupMap(true);
                }
            } else {
                switch (which) {
                    case MAP_STATE_MAP_READY:
                        mapReady = false;
                        break;
                    case MAP_STATE_LOCATION_READY:
                        locationReady = false;
                        break;
                    case MAP_STATE_NO_LOCATION:
                        noLocation = false;
                        break;
                    case MAP_STATE_PARSE_READY:
                        parseReady = false;
                        break;
                }
            }
        }
    }

    /**
     * Holds only the target's type string while getTargetValue reads the target object.
     */
    private class Target {
        String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * The module id and type that a place opens, looked up by position when a list row or an info
     * window is tapped.
     */
    private class ModuleSwitch {
        private String id;
        private String type;

        private ModuleSwitch(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
