/*
 * Shows a map with the route from the device's location to a destination taken from the module's
 * "directions" JSON. An inner MapState object gathers three readiness signals: the map from
 * onMapReady, a position from the fused location client or the permission result, and the
 * directions data from onRedrawView. Once the map and the data are present, it places the
 * destination marker and, given a location, asks for a route with request code 345. The REST
 * answer is parsed on a worker thread, and the polyline is added back on the UI thread through
 * mapView.post. The route points and the camera are saved to the instance state and redrawn from
 * there once all three signals are ready again.
 */
package com.jalvora.id_786945507204269993.modules.mDirections;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.Network;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.GoogleMapDirection;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.locationhandling.LocationCheck;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.graphics.LoadingView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDirections extends MainFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {

    /**
     * Kept across view recreations because the fragment retains its instance; onCreateView reuses
     * it instead of inflating again.
     */
    View rootView;
    Polyline polyline;
    Marker marker;
    /**
     * Latest accepted fix, set from getLastLocation and from onLocationChanged; doInitialSetup
     * reads it to start the route download and handleFailure reads it to center the camera.
     */
    Location myLocation;
    JsonHelper.DesignHelper designHelper;
    /**
     * Built in onPrepareView as a centered overlay inside mapView; each end of the route flow,
     * success or failure, hides it.
     */
    LinearLayout linearLayoutLoading;
    /**
     * Static, so every instance shares one request; initiateLocationServices subscribes with it.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    private GoogleMap map;
    /**
     * Route points; written by the parsing thread in getMapPointsAsync, restored from saved state
     * in onPrepareView and saved in onSaveInstanceState. Null means no route is known yet.
     */
    private ArrayList<LatLng> polyPoints = null;
    private MapState mapState;
    private AlertDialog requestGPSDialog;
    private MapView mapView;
    /**
     * Non-null only when a camera was restored from saved state; it then suppresses the automatic
     * fit to the route.
     */
    private APSCameraPosition apsCameraPosition;
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    /**
     * Destination from the first directions entry; null until doInitialSetup parses it or after a
     * parse error, and handleFailure only centers on it when it is set.
     */
    private LatLng toPos = null;
    /**
     * Builds the polyline options on a new thread, then adds them on the UI thread through
     * mapView.post, where map objects are touched. The old polyline is removed first, so repeated
     * calls after each download or setUpMap leave one route on the map.
     */
    private void addPolylineAsync(final ArrayList<LatLng> polyPoints) {

        Runnable addPolyline = new Runnable() {
            @Override
            public void run() {
                PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.BLUE);
                for (int i = 0; i < polyPoints.size(); i++) {
                    rectLine.add(polyPoints.get(i));
                }

                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (polyline != null) {
                            polyline.remove();
                        }
                        polyline = map.addPolyline(rectLine);
                        polyline.setGeodesic(true);
                        linearLayoutLoading.setVisibility(View.GONE);
                        // A restored camera wins; otherwise the camera fits every route point.
                        if (apsCameraPosition == null) {
                            fitCameraToPoints(polyPoints);
                        }

                    }
                });
            }
        };
        Thread thread = new Thread(addPolyline);
        thread.start();
    }

    /**
     * Prefers the context stored in onAttachToContext and only falls back to getActivity while
     * that field is null.
     */
    private boolean checkLocationPermission() {
        Context cxt = context != null ? context : getActivity();
        return Util.checkPermission(cxt, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Places the destination pin from the first directions entry and requests the route when a
     * location is already known. MapState calls it on every successful setState once map and data
     * are ready, so the old marker is removed before a new one is added. With no location yet, the
     * first fix later reaches here again through setState(true, POSITION_KEY) and starts the
     * download then.
     */
    private void doInitialSetup(JSONArray directionsData) {

        //Set destination pin
        if (marker != null) {
            marker.remove();
        }
        if (directionsData != null){
            try {
                JSONObject data = directionsData.getJSONObject(0);
                toPos = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Without a destination there is no pin and no route to wait for.
                toPos = null;
                linearLayoutLoading.setVisibility(View.GONE);
                return;
            }
            // Hue 60 is BitmapDescriptorFactory.HUE_YELLOW.
            MarkerOptions markerOptions = new MarkerOptions().position(toPos).icon(BitmapDescriptorFactory.defaultMarker(60));
            marker = map.addMarker(markerOptions);
            if (myLocation != null){
                downloadRouteData(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), toPos);
            }
        }

    }

    /**
     * Request code 345 ties this call to onRestRequestCallback, which only parses answers carrying
     * that code.
     */
    private void downloadRouteData(LatLng start, LatLng end) {
        if (Network.isUserConnected(getActivity())) { // Perform a check to see whether the user is connected
            String url = GoogleMapDirection.getDirectionURL(getActivity(), start, end);
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId());
            super.restRequest(restBuilder, getTag(), 345);
        } else { // If there is not internet connection tell the user
            Toast.makeText(getActivity(), getString(R.string.alert_no_internet_connection), Toast.LENGTH_LONG).show();
            // Without a connection no route will arrive, so the loading overlay is hidden here.
            linearLayoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the camera to the bounds of every given point with a padding of 50 converted by
     * Units.dpToPx. The getActivity() check skips the move when the fragment is no longer
     * attached.
     */
    private void fitCameraToPoints(ArrayList<LatLng> latLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        if (getActivity() != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Units.dpToPx(getActivity(), 50)));
        }
    }

    /**
     * Parses the directions answer off the UI thread. Only the first route and its first leg are
     * read; each step's encoded "points" string is collected in step order and the whole list is
     * passed to getPolyPoints, whose result becomes polyPoints. For example, three steps give a
     * list of three strings and one point list for addPolylineAsync.
     */
    private void getMapPointsAsync(final String result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GoogleMapDirection gmDirection = new GoogleMapDirection();
                ArrayList<String> encodedpolys = new ArrayList<>();
                JSONObject jsonObjectBaseResponse;
                try {
                    jsonObjectBaseResponse = new JSONObject(result);
                    // A status of ZERO_RESULTS, compared ignoring case, means no route was found.
                    if (!jsonObjectBaseResponse.getString("status")
                            .equalsIgnoreCase("ZERO_RESULTS")) {
                        JSONArray steps = jsonObjectBaseResponse
                                .getJSONArray("routes").getJSONObject(0)
                                .getJSONArray("legs").getJSONObject(0)
                                .getJSONArray("steps");

                        for (int i = 0; i < steps.length(); i++) {
                            String polypoint = steps.getJSONObject(i)
                                    .getJSONObject("polyline")
                                    .getString("points");
                            encodedpolys.add(polypoint);
                        }
                        polyPoints = gmDirection.getPolyPoints(encodedpolys);
                        addPolylineAsync(polyPoints);
                    } else {
                        // The toast and view change are posted to the UI thread. The isAdded check
                        // skips them if the fragment has left its activity by then, since
                        // getString and getActivity need an attached fragment.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.direction_fail), Toast.LENGTH_LONG).show();
                                    linearLayoutLoading.setVisibility( View.INVISIBLE );
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed answer or another error status fails like ZERO_RESULTS.
                    mapView.post(() -> {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.direction_fail), Toast.LENGTH_LONG).show();
                            linearLayoutLoading.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Subscribes this fragment to fused updates with REQUEST, then seeds myLocation from the last
     * known fix, so a cached location marks the position ready without waiting for the first
     * update. The caller checks the permission first, as onConnected does.
     */
    private void initiateLocationServices() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);  // LocationListener
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (myLocation != null){
            mapState.setState(true, MapState.POSITION_KEY);
        }
    }

    /**
     * Disconnects the client, forwards onPause to the MapView, as MapView needs its host's
     * lifecycle calls, and dismisses the GPS dialog if it is showing. Shared by onPause and
     * onFocusLost.
     */
    private void pauseMap() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        if (mapView != null) {
            mapView.onPause();
        }
        stopLocationUpdates();
        if (requestGPSDialog != null && requestGPSDialog.isShowing()) {
            requestGPSDialog.dismiss();
        }
    }

    /**
     * Reconnecting the client leads to onConnected, which starts location updates when the
     * permission is held.
     */
    private void resumeMap() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Redraws a route that is already known, such as points restored from saved state;
     * isMapStateReady calls it once map, position and data are all ready.
     */
    private void setUpMap() {
        if (polyPoints != null) {
            if (apsCameraPosition == null) {
                fitCameraToPoints(polyPoints);
            }
            addPolylineAsync(polyPoints);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1919 is the code used when the OK button of the GPS dialog opens the location settings.
        if(requestCode == 1919 /*requestCode*/) {
            Handler handler = new Handler();
            // Runs 4000 ms after the result. If the fragment is still added, location is still off
            // and the permission is held, the position is reported as failed; with location on,
            // nothing happens here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()) {
                        //Permission previously allowed
                        if (!Util.isLocationEnabled(getActivity())
                                && checkLocationPermission()) {
                            mapState.setState(false, MapState.POSITION_KEY);
                        }
                    }
                }
            }, 4000);
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Kept for checkLocationPermission.
        this.context = context;
        super.onAttachToContext(context);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (checkLocationPermission()) {
            initiateLocationServices();
        }
    }

    /**
     * A failed client connection is reported under MAP_KEY; handleFailure then only acts if a
     * location failure text was already set.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mapState.setState(false, MapState.MAP_KEY);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Retains the instance so fields such as mapState, polyPoints and rootView survive activity
     * recreation. An existing rootView is detached from its old parent before being returned,
     * because a view that already has a parent cannot be added to another one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        Log.d("MDirections.class", "In mdirections oncreateview");

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mdirections_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        
        return rootView;
    }

    /**
     * MapView needs each host lifecycle call forwarded; onDestroy, onLowMemory, onPause through
     * pauseMap and onResume through resumeMap do so.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onFocusLost() {
        pauseMap();
    }

    /**
     * Only the first accepted fix changes MapState; later better fixes just replace myLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (LocationCheck.isBetterLocation(location, myLocation)) {
            if (myLocation != null) {
                myLocation = location;
            } else {
                myLocation = location;
                mapState.setState(true, MapState.POSITION_KEY);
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
     * mGoogleApiClient is built in onPrepareView before getMapAsync is called, so it is not null
     * here. setMyLocationEnabled needs the location permission, hence the check.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (checkLocationPermission()) {
            map.setMyLocationEnabled(true);
            map.setOnMyLocationButtonClickListener(this);
            // Before the client has connected, onConnected reads the last location instead.
            if (mGoogleApiClient.isConnected()) {
                myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        }
        // The map counts as ready even without the permission; position readiness then comes from
        // the permission result or the location client.
        mapState.setState(true, MapState.MAP_KEY);
        if (myLocation != null){
            mapState.setState(true, MapState.POSITION_KEY);
        }
    }

    /**
     * Returning false keeps the default behavior of moving the camera to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onPause() {
        pauseMap();
        super.onPause();
    }

    /**
     * Builds the screen in order: MapState once per retained instance, a GPS prompt when location
     * is off, the permission request, the API client, the MapView with its loading overlay, and
     * any route restored from saved state. resumeMap at the end connects the client, so
     * onConnected follows this setup.
     */
    @Override
    protected void onPrepareView(APSModuleClasses m) {
        designHelper = getLayoutHelper();

        // The retained instance keeps its MapState, so flags gathered before a view recreation are
        // not lost.
        if (mapState == null){
            mapState = new MapState();
        }
        //Check so the device if GPS is turned on
        if (!Util.isLocationEnabled(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.mdirection_no_gps))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            if (!isDetached() && getActivity() != null) {
                                getActivity().startActivityForResult(intent, 1919);  // Calls FragmentActivity onActivityResult.
                            }
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (!isDetached()) {  // Only log the fail when the dialog is canceled, not if GPS is turned off
                                mapState.setState(false, MapState.POSITION_KEY);
                            }
                        }
                    });
            requestGPSDialog = builder.create();
            requestGPSDialog.show();
        }

        // Request permission on app works over 6.0
        if (!checkLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 234 is matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 234 /*requestCode*/);
        }

        // Lets the runnable pass the fragment itself as the connection listeners.
        final MDirections directions = this;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Create an instance of GoogleAPIClient.
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(directions)
                        .addOnConnectionFailedListener(directions)
                        .build();
            }
        };

        // The runnable runs on the current thread, so mGoogleApiClient is set before getMapAsync
        // below.
        r.run();

        mapView = rootView.findViewById(R.id.mdirections_map);
        mapView.getMapAsync(this);
        mapView.onCreate(mSavedInstanceState);
        linearLayoutLoading = new LinearLayout(getActivity());
        linearLayoutLoading.setOrientation(LinearLayout.VERTICAL);
        linearLayoutLoading.setLayoutParams(new FrameLayout.LayoutParams(
                Units.dpToPx(getActivity(), 100),
                Units.dpToPx(getActivity(), 100),
                Gravity.CENTER
        ));
        // The "#44" prefix adds an alpha byte to the background color; for example "#FFFFFF"
        // becomes "#44FFFFFF", white at 0x44 (68 of 255) opacity.
        linearLayoutLoading.setBackgroundColor(Color.parseColor("#44" + (designHelper.getContent().getColors().getBackground().replace("#", ""))));
        linearLayoutLoading.setGravity(Gravity.CENTER);
        int newColor = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
        ProgressWheel progressBar = LoadingView.getLoadingView(getActivity(), newColor);
        linearLayoutLoading.setPadding(10, 10, 10, 10);
        CustomTextView customTextViewLoading = new CustomTextView(getActivity());
        customTextViewLoading.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 lets the text take the space left below the progress wheel.
        customTextViewLoading.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                1.0f));
        customTextViewLoading.setText(getString(R.string.calculating_route));
        customTextViewLoading.setFontStyle(designHelper.getContent().getFonts().getTitle().getName());

        customTextViewLoading.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        customTextViewLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        linearLayoutLoading.addView(progressBar);
        linearLayoutLoading.addView(customTextViewLoading);

        mapView.addView( linearLayoutLoading );

        // These keys must match those written in onSaveInstanceState, spelling included. Latitudes
        // and longitudes are paired by index and read up to the latitude array's length.
        if (mSavedInstanceState != null && mSavedInstanceState.getDoubleArray("array_latitude") != null) {
            double[] latitude = mSavedInstanceState.getDoubleArray("array_latitude");
            double[] longitude = mSavedInstanceState.getDoubleArray("array_longitude");
            if (latitude != null && longitude != null) {
                polyPoints = new ArrayList<>();
                for (int i = 0; i < latitude.length; i++) {
                    polyPoints.add(new LatLng(latitude[i], longitude[i]));
                }
                apsCameraPosition = new APSCameraPosition(new LatLng(mSavedInstanceState.getDouble("target_latitude"), mSavedInstanceState.getDouble("target_longitue")),
                        mSavedInstanceState.getFloat("zoom_level"),
                        mSavedInstanceState.getFloat("camera_bearing"),
                        mSavedInstanceState.getFloat("camera_tilt"));
            }
        }
        resumeMap();
        super.onPrepareView(m);
    }

    @Override
    public void onRedrawView(APSModuleClasses m) {
        super.onRedrawView(m);
        if(m == null){
            linearLayoutLoading.setVisibility(View.GONE);
        }else {
            try {
                mapState.setDirectionsData(m.getModuleClasses().getJSONArray("directions"));
                mapState.setState(true, MapState.JSON_KEY);
                setScreenShotReady();
            } catch (JSONException e) {
                e.printStackTrace();
                linearLayoutLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A grant marks the position ready before any fix exists; a denial or an empty result runs
     * handleFailure with POSITION_KEY, which shows the location failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 234) {// If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapState.setState(true, MapState.POSITION_KEY);
            } else {
                mapState.setState(false, MapState.POSITION_KEY);
            }
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        if (requestCode == 345 && responses.get(0).getResponseCode() == 200) {
            getMapPointsAsync(responses.get(0).getBody());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewPrepared()){
            resumeMap();
        }
    }

    /**
     * The route is saved as two parallel double arrays plus the current camera target, zoom,
     * bearing and tilt; nothing is saved while polyPoints is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (polyPoints != null) {
            double[] latitude = new double[polyPoints.size()];
            double[] longitude = new double[polyPoints.size()];
            for (int i = 0; i < polyPoints.size(); i++) {
                latitude[i] = polyPoints.get(i).latitude;
                longitude[i] = polyPoints.get(i).longitude;
            }
            outState.putDoubleArray("array_latitude", latitude);
            outState.putDoubleArray("array_longitude", longitude);
            CameraPosition cameP = map.getCameraPosition();
            double lat = cameP.target.latitude;
            double lng = cameP.target.longitude;
            outState.putDouble("target_latitude", lat);
            outState.putDouble("target_longitue", lng);
            outState.putFloat("zoom_level", cameP.zoom);
            outState.putFloat("camera_bearing", cameP.bearing);
            outState.putFloat("camera_tilt", cameP.tilt);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Removal is skipped when the client is null or not connected.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Holds a restored camera; only whether apsCameraPosition is null is read, by setUpMap and
     * addPolylineAsync.
     */
    private class APSCameraPosition {

        private LatLng latLng;
        private float zoomLevel;
        private float bearing;
        private float tilt;

        private APSCameraPosition(LatLng latlng, float zoomLevel, float bearing, float tilt) {
            this.latLng = latlng;
            this.zoomLevel = zoomLevel;
            this.bearing = bearing;
            this.tilt = tilt;
        }

    }

    /**
     * Collects the three readiness flags and the directions data, and drives setup once enough has
     * arrived. Example: the data arrives first, then onMapReady sets mapReady and doInitialSetup
     * places the pin; the first location fix sets positionReady, doInitialSetup runs again and
     * requests the route, and isMapStateReady calls setUpMap.
     */
    private class MapState {
        /**
         * Distinct ids passed as which to setState and handleFailure.
         */
        private static final int MAP_KEY = 9891;
        private static final int POSITION_KEY = 9892;
        private static final int JSON_KEY = 9893;
        /**
         * -1 until a location failure picks the toast text; handleFailure only centers on the
         * destination once it is set.
         */
        int resFailText = -1;
        /**
         * Once any failure has happened, each later successful setState that leaves the state
         * incomplete calls handleFailure(-1).
         */
        private boolean shouldHandleFailure = false;
        private boolean mapReady = false,
                positionReady = false,
                parseReady = false;
        private JSONArray directionsData;

        /**
         * A which of -1 matches neither branch, so only the final check runs: with a location
         * failure recorded and a destination known, the camera centers on the destination and the
         * overlay is hidden. Example: the permission is denied, then the data arrives with the map
         * ready, doInitialSetup sets toPos, and the following handleFailure(-1) centers on the
         * pin.
         */
        private void handleFailure(int which) {
            shouldHandleFailure = true;
            //If we failed to get location
            if (which == MapState.POSITION_KEY) {
                resFailText = R.string.mdirection_location_fail;
                Toast.makeText(getActivity(), getString(resFailText), Toast.LENGTH_SHORT).show();
                //If we failed to load data and the location is set, set the camera position without any route data
            } else if (which == MapState.JSON_KEY && myLocation != null) {
                // With a location but no route data, the camera centers on the device.
                ArrayList<LatLng> latLng = new ArrayList<>();
                latLng.add(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                fitCameraToPoints(latLng);
            }

            if (resFailText != -1 && toPos != null) {
                ArrayList<LatLng> arrToPos = new ArrayList<>();
                arrToPos.add(toPos);
                fitCameraToPoints(arrToPos);
                linearLayoutLoading.setVisibility( View.INVISIBLE );
            }
        }

        /**
         * Returns true, and sets up the map - if all credentials necessary to proceed is present
         */
        private boolean isMapStateReady(){
            boolean isReady = false;
            if (mapReady && parseReady && positionReady){
                setUpMap();
                isReady = true;
            }
            return isReady;
        }

        public void setDirectionsData(JSONArray directionsData){
            this.directionsData = directionsData;
        }

        /**
         * A success sets its flag and retries setup; a failure goes straight to handleFailure with
         * the same key.
         */
        public void setState(boolean success, int which){
            if (success){
                switch (which){
                    case MAP_KEY:
                        mapReady = true;
                        break;
                    case POSITION_KEY:
                        positionReady = true;
                        break;
                    case JSON_KEY:
                        parseReady = true;
                        break;
                }

                // Runs on every success while map and data are ready, not only the first, which is
                // why doInitialSetup removes the old marker.
                if (mapReady && parseReady && directionsData != null){
                    doInitialSetup(directionsData);
                }

                if (!isMapStateReady() && shouldHandleFailure){
                    handleFailure(-1);
                }

            } else {
                handleFailure(which);
            }
        }
    }

}
