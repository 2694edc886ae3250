package com.jalvora.id_786945507204269993.modules.mLocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSLinkHandler;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.locationhandling.LocationCheck;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLocations extends MainFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

	private static HashMap<LatLng, MapHandlers.POI> mapMarkers;
	private static LocationRequest REQUEST;
	private static HashMap<MapHandlers.POI, MarkerOptions> pOIs;
	static ArrayList<Marker> markers;
	View rootView;
	MapSettings mapSettings;
	ProgressBar progressBar;
	private GoogleApiClient mGoogleApiClient;
	private MapView mapView;
	private GoogleMap map;
	private Location myLocation;
	private AlertDialog requestGPSDialog;
	private MapState mapState;
	private MainFragment self;

	/**
	 * Navigate to the target module of the clicked marker
	 */
	GoogleMap.OnInfoWindowClickListener onInfoClick = new GoogleMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(final Marker marker) {
			marker.hideInfoWindow();

			try {
				Handler handler = new Handler();
				// Navigation runs 50 ms later, on a Handler bound to the current thread's looper,
				// after the info window has been hidden. A missing POI or target does nothing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// POIs are looked up by marker position, so markers sharing a position
						// resolve to whichever POI was stored last.
						MapHandlers.POI poi = mapMarkers.get(marker.getPosition());

						ModulesList.getInstance();

						if (poi != null && poi.getTargetValue() != null) {
							APSLinkHandler.navigationHappened(self, poi.getTargetValue().getId(),
									poi.getTargetValue().getModType(), getAppId());
						}
					}
				}, 50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * add all the marker's added to the list of pins that should be added to the map
	 */
	private void addMarkersToMap() {
		// mapMarkers is only created by setupMap(true), so a call from onMapReady before that adds
		// no markers.
		if (pOIs != null && mapMarkers != null) {

			// Markers
			if (markers == null) markers = new ArrayList<>();
			// A redraw places the pins again, so the ones placed before are taken off first.
			for (Marker marker : markers) marker.remove();
			markers.clear();

			for (Map.Entry<MapHandlers.POI, MarkerOptions> pOI : pOIs.entrySet()) {
				// Positions are the keys here, so two POIs at the same coordinates leave only the
				// later one in mapMarkers.
				mapMarkers.put(pOI.getValue().getPosition(), pOI.getKey());
				markers.add(map.addMarker(pOI.getValue()));
			}

			MapHandlers.APSMapInfoWindowAdapter infoWindowAdapter = MapHandlers.getAPSMapInfoWindowAdapter(getActivity(),
					getHelper(), mapMarkers, myLocation);
			map.setInfoWindowAdapter(infoWindowAdapter);
			map.setOnInfoWindowClickListener(onInfoClick);
		}
	}

	/**
	 * Make sure the user has given the app permission to use location
	 *
	 * @return boolean
	 */
	private boolean checkLocationPermission() {
		return Util.checkPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * checks if locationServices is set up
	 * <p/>
	 * if not, asks the user to enable them in the location settings
	 */
	private void checkLocationSetup() {
		if (!Util.isLocationEnabled(getActivity())) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(
					getString(R.string.mdirection_no_gps))
					.setCancelable(false)
					.setPositiveButton(
							getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									final Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// Request code 1919 is handled in onActivityResult. The
									// fragment must still be attached to start the activity.
									if (!isDetached() && getActivity() != null)
										getActivity().startActivityForResult(intent, 1919);
								}
							}).setNegativeButton(getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
							if (!isDetached()) {
								// Cancelling falls back to no location: the no-location flag is
								// set and the location flag cleared.
								mapState.setState(true, 9893);
								mapState.setState(false, 9892);
								noLocationToast();
							}
						}
					}
			);
			requestGPSDialog = builder.create();
			requestGPSDialog.show();
		} else {
			checkLocationPermission();
		}
	}

	/**
	 * Create the shared location request if it doesn't exist yet
	 */
	private void enableLocationRequests() {
		// One static request is shared by every instance and built only once.
		if (REQUEST == null) {
			// Updates are requested every 5 s. A 16 ms fastest interval lets the fused provider
			// deliver fixes much sooner when they are available.
			REQUEST = LocationRequest.create()
					.setInterval(5000)         // 5 seconds
					.setFastestInterval(16)    // 16ms = 60fps
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}
	}

	/**
	 * set the map to fit all the markers
	 */
	private void fitMapBetweenPoints() {
		LatLngBounds.Builder boundbuilder = new LatLngBounds.Builder();

		boolean didIncludePoint = false;
		for (HashMap.Entry<LatLng, MapHandlers.POI> hm : mapMarkers.entrySet()) {
			boundbuilder.include(hm.getKey());
			didIncludePoint = true;
		}

		if (myLocation != null) {
			boundbuilder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			didIncludePoint = true;
		}

		// LatLngBounds.Builder.build() throws IllegalStateException if no point was included, so
		// the camera only moves when at least one marker or the user's location was added.
		if (getActivity() != null && didIncludePoint) {
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundbuilder.build(),
					Units.dpToPx(getActivity(), 50)));
		}
	}

	/**
	 * Get the target of the locations, will return null if no target is found
	 */
	private MapHandlers.TargetValue getTargetValue(JSONObject currentLocation) throws JSONException {
		MapHandlers.TargetValue targetvalue = null;

		final Target target = new Target();

		// check if the target is a module or other
		boolean targetIsModule = false;
		// A target counts only if "target" is a JSON object whose "type" is "module". Anything
		// else yields null.
		if (currentLocation.has("target") &&
				currentLocation.get("target") instanceof JSONObject && currentLocation
				.getJSONObject("target").has("type") && currentLocation.getJSONObject("target")
				.getString("type")
				.equals("module")) {
			targetIsModule = true;
		}

		// Abort if it isn't a module type
		if (targetIsModule) {
			JSONObject jsTarget = currentLocation.getJSONObject("target");
			target.setType(jsTarget.getString("type"));

			// Check if there is any targetvalues, if so we find the type of the target
			if (jsTarget.length() > 0 && target.getType().equalsIgnoreCase("module")) {
				JSONObject jsTargetValue = jsTarget.getJSONObject("value");
				// mod_type, name and id must be JSON strings. Any other value makes the cast throw
				// ClassCastException, not JSONException.
				targetvalue = MapHandlers.instantiateTargetValue((String) jsTargetValue.get("mod_type"),
						(String) jsTargetValue.get("name"), (String) jsTargetValue.get("id"));
			}
		}
		return targetvalue;
	}

	/**
	 * Parse the components of the object and instantiate new poi's and set datas...
	 *
	 * @param module: Module Object
	 * @param entryClass: Module Entry class
	 * @throws JSONException
	 */
	private void initializeLocations(JSONObject module, JSONObject entryClass)
			throws JSONException {
		// This is used to determine the zoom level and if we should show the current location
		JSONObject modJsonPrefs = module.getJSONObject("settings");

		// This is the array of locations that we should instantiate
		JSONArray locationObjects = entryClass.getJSONArray("locations");

		// Read the map settings if the module defines them
		if (modJsonPrefs.has("show_current_location")) {
			// When show_current_location is present, zoom_level and starts_at_current must be
			// present too, or the JSONException stops parsing before any POI is built. Without it,
			// mapSettings keeps its earlier value, which may be null.
			this.mapSettings = new MapSettings(modJsonPrefs.getBoolean("show_current_location"),
					modJsonPrefs.getInt("zoom_level"), modJsonPrefs.getBoolean("starts_at_current"));
		}

		pOIs = new HashMap<>();

		// go through all the locations
		for (int i = 0; i < locationObjects.length(); i++) {
			JSONArray images = null;
			JSONObject currentLocation = locationObjects.getJSONObject(i);
			JSONArray jsonArrayPos = currentLocation.getJSONArray("pos");

			LatLng[] positions = new LatLng[jsonArrayPos.length()];

			for (int y = 0; y < jsonArrayPos.length(); y++) {
				try {
					// A malformed position is logged and leaves null at that index.
					positions[y] = new LatLng(
							jsonArrayPos.getJSONObject(y).getDouble("lat"),
							jsonArrayPos.getJSONObject(y).getDouble("lng")
					);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			// Check if the current object has images
			if (currentLocation.has("images")) {
				images = currentLocation.getJSONArray("images");
			}


			// Instantiate pin with built data
			MapHandlers.POI poi = MapHandlers.instantiatePOI(
					positions,
					images,
					currentLocation.getString("image"),
					currentLocation.getString("marker_type"),
					currentLocation.getString("title"),
					currentLocation.getString("description"),
					getTargetValue(currentLocation));

			// Create a marker option object with markertemplate defined
			MarkerOptions markerOptions = new MarkerOptions();

			if (poi.getMarkerType().equals("marker")) {
				// Only the "marker" type gets a position, taken from the first entry. An empty
				// "pos" array throws ArrayIndexOutOfBoundsException here.
				markerOptions.position(poi.getPositions()[0]);
			}
			markerOptions.title((poi.getTitle()));

			// Store the two objects in the global map of pOIs
			pOIs.put(poi, markerOptions);
		}

		// If shouldshowcurrentlocation is disabled then we should notify the MapState
		if (this.mapSettings != null && this.mapSettings.isShowLocation()) {
			// When the current location is wanted, the settings dialog may be shown. Otherwise
			// no-location is declared at once, so the gate doesn't wait for a fix.
			checkLocationSetup();
			enableLocationRequests();
		} else {
			this.mapState.setState(true, 9893);
		}

		// The parse signal comes last and may run setupMap(true) immediately.
		this.mapState.setState(true, 9894);
	}

	/**
	 * Get location data
	 */
	private void initiateLocationServices() {
		if (checkLocationPermission()) {
			enableLocationRequests();
			LocationServices.FusedLocationApi
					.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
			// The last known location can be null, in which case zoomToMyLocation does nothing.
			myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			// Set the users blue dot location
			zoomToMyLocation();
		}
	}

	/**
	 * Show toast if no location has been found
	 */
	private void noLocationToast() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_no_position,
				getActivity().findViewById(R.id.toast_no_position_group));

		// The amount of the x axis the toasts should move from started position (center)
		int xMove = 0;

		if (getResources().getBoolean(R.bool.is_tablet)) {

			// Should the view move with the sidebar?
			boolean menuIsSlider = getLayoutHelper().getMenu().getLayout()
					.equals("slideright");

			// Is the device in landscape mode?
			boolean isLandscape = getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			if (menuIsSlider && isLandscape) {
				float width = Units.getSideBarWidth(getActivity());
				// Shifts the toast by half the sidebar width. For example, a 300-wide sidebar
				// moves it 150 to the right of centre.
				xMove = (int) (width / 2);
			}
		}

		final Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, xMove, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Disconnect the mapView
	 */
	private void pauseMap() {
		if (this.mGoogleApiClient != null) {
			this.mGoogleApiClient.disconnect();
		}

		// Dismissed here so the dialog is not left showing while the fragment is paused.
		if (this.requestGPSDialog != null && this.requestGPSDialog.isShowing()) {
			this.requestGPSDialog.dismiss();
		}

		if (this.mapView != null) {
			this.mapView.onPause();
		}
	}

	/**
	 * Resume the mapview
	 */
	private void resumeMap() {
		if (this.mGoogleApiClient != null) {
			this.mGoogleApiClient.connect();
		}

		if (this.mapView != null) {
			this.mapView.onResume();
			// Location setup is redone only if the no-location fallback was not chosen and
			// permission is held.
			if (!this.mapState.isNoLocation() && checkLocationPermission()) {
				enableLocationRequests();
				setupMap(false);
			}
		}
	}

	/**
	 * Setup the map when the map is ready to display
	 */
	private void setupMap(boolean setupNew) {
		// The my-location layer and button are enabled only with permission granted and no
		// fallback active.
		if (this.map != null && this.mapState != null && !this.mapState.isNoLocation()) {
			if (checkLocationPermission()) {
				this.map.setOnMyLocationButtonClickListener(this);
				// Before the client has connected, onConnected reads the last location instead.
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				}

				// Location button should be displayed and user location
				this.map.setMyLocationEnabled(true);
				this.map.getUiSettings().setMyLocationButtonEnabled(true);
			}
		}

		if (setupNew) {
			this.mapMarkers = new HashMap<>();

			this.addMarkersToMap();

			// Zooms to the user only when the map starts at the user, with a zoom level other than
			// -1, location display on, and no fallback. Otherwise it fits all points.
			if (mapSettings != null
					&& this.mapSettings.getZoomLevel() != -1
					&& this.mapSettings.isShowLocation() && this.mapSettings.isStartAtCurrentLocation()
					&& !this.mapState.isNoLocation()) {
				zoomToMyLocation();
			} else {
				fitMapBetweenPoints();
			}
		}
	}

	/**
	 * We zoom to the blue dot if needed
	 */
	private void zoomToMyLocation() {
		if (myLocation != null) {
			// Having a fix counts as the location signal, even when the camera does not move.
			mapState.setState(true, 9892);

			// Before the map is ready, setupMap(true) zooms once the map signal opens the gate.
			if (map != null && mapSettings != null && mapSettings.isStartAtCurrentLocation()) {
				// Rescale the zoom level from 0-100 to the zoom range of the map
				float nMax = map.getMaxZoomLevel();
				float nMin = map.getMinZoomLevel();
				float oValue = mapSettings.getZoomLevel();
				float oMin = (float) 0.0;
				float oMax = (float) 100.0;

				float oRange = (oMax - oMin);
				float nRange = (nMax - nMin);
				// Maps the module's 0–100 zoom setting linearly onto the map's zoom range. For
				// example, with min 2 and max 21, a setting of 50 gives 50 * 19 / 100 + 2 = 11.5.
				float newValue = (((oValue - oMin) * nRange) / oRange) + nMin;

				CameraPosition cp = new CameraPosition(new LatLng(myLocation.getLatitude(),
						myLocation.getLongitude()), newValue, 30, 0);

				// Animate the map camera to the user's location
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1919) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If we havent located the user -- we should display the global map
					if (!isAdded() || (!Util.isLocationEnabled(getActivity()))) {
						mapState.setState(true, 9893);
						progressBar.setVisibility(View.GONE);
					}
				}
			}, 4000);
		}
	}

	@Override
	public void onConnected(final Bundle bundle) {
		if (!mapState.isNoLocation() && checkLocationPermission()) {
			initiateLocationServices();
		} else {
			// With no permission, or with the fallback already chosen, location is still marked
			// ready so the gate is not left waiting.
			this.mapState.setState(true, 9892);
		}
	}

	@Override
	public void onConnectionFailed(final ConnectionResult result) {
		// A failed connection clears the map-ready flag.
		this.mapState.setState(false, 9991);
	}

	@Override
	public void onConnectionSuspended(final int cause) {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.generic_map, container, false);
		} else {
			// A View can have only one parent, so the reused rootView is detached from its old
			// container before being returned.
			ViewParent parent = rootView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(rootView);
			}
		}

		this.self = this;

		super.onCreateView(inflater, container, savedInstanceState);

		return rootView;
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void onFocusLost() {
		this.pauseMap();
	}

	/**
	 * Keep the first usable location
	 */
	@Override
	public void onLocationChanged(final Location location) {
		// The myLocation == null condition keeps only the first accepted fix. Later fixes are
		// ignored even if they are better. The first fix is the location signal of the gate.
		if (LocationCheck.isBetterLocation(location, myLocation) && myLocation == null) {
			myLocation = location;
			zoomToMyLocation();
		}
	}

	@Override
	public void onLowMemory() {
		if (mapView != null) {
			mapView.onLowMemory();
		}

		super.onLowMemory();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;
		addMarkersToMap();

		if (myLocation != null) {
			this.mapState.setState(true, 9892);
		}

		// The map signal is sent after the markers were attempted, and may run setupMap(true).
		this.mapState.setState(true, 9991);
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Make it fall through to auto zoom
		return false;
	}

	@Override
	public void onPause() {
		pauseMap();
		super.onPause();
	}

	@Override
	protected void onPrepareView(final APSModuleClasses modulesData) {
		markers = new ArrayList<>();

		final MLocations mCallbacks = this;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (isAdded() || isRemoving()) {
					// The client is built only while the fragment is added or being removed, before
					// resumeMap connects it. Its callbacks go to this fragment.
					mGoogleApiClient = new GoogleApiClient.Builder(
							getActivity()).addApi(LocationServices.API)
							.addConnectionCallbacks(mCallbacks).addOnConnectionFailedListener(
									mCallbacks).build();
				}
			}
		};
		r.run();
		mapView = rootView.findViewById(R.id.mapViewGenericMap);

		mapView.getMapAsync(this);
		mapView.onCreate(mSavedInstanceState);

		this.mapState = new MapState();

		// Show a progress bar
		this.progressBar = rootView.findViewById(R.id.mapviewProgress);
		String colorCode = Util.findDominantColor(getLayoutHelper());
		progressBar.getIndeterminateDrawable()
				.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN);

		// Remove the progressbar if the device has restored the fragment
		if (mSavedInstanceState != null) {
			// A restored fragment starts without the progress bar.
			progressBar.setVisibility(View.GONE);
		}

		super.onPrepareView(modulesData);
	}

	@Override
	public void onRedrawView(final APSModuleClasses moduleData) {
		super.onRedrawView(moduleData);
		this.resumeMap();

		this.progressBar.setVisibility(View.GONE);
		// Clearing the parse flag before initializeLocations, which sets it again at its end, lets
		// the gate open again and rebuild the markers for the new data.
		this.mapState.setState(false, 9894);

		if (moduleData != null) {
			try {
				this.initializeLocations(moduleData.getModuleData(), moduleData.getModuleClasses());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 254) {
			// 254 matches the request made in MapState. Without permission or enabled location, it
			// falls back to no location.
			if (checkLocationPermission() && Util.isLocationEnabled(getActivity())) {
				this.mapState.setState(true, 9892);
			} else {
				noLocationToast();
				this.mapState.setState(false, 9892);
				this.mapState.setState(true, 9893);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.isViewPrepared()) {
			this.resumeMap();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Handle if the map has spotted a state change.
	 * <p/>
	 * When all relevant information has been loaded we should enable navigation and go to location
	 */
	private class MapState {

		private boolean shouldHandleFailure = false;

		// If the map is ready and the markers have been added -- this is set to true
		private boolean mapReady = false;

		// If the user has found a location -- this is set to true
		private boolean locationReady = false;

		// If we havent received a location -- this is set to true
		private boolean noLocation = false;

		// If we have parsed the module datas, this is set to true
		private boolean parseReady = false;

		public boolean isNoLocation() {
			return noLocation;
		}

		/**
		 * A success for a flag that is already set returns before the readiness check, so repeated
		 * signals never run setupMap(true) twice. A failure clears the flag, and the next success
		 * for that flag can open the gate again.
		 */
		public void setState(final boolean success, final int which) {

			// Determine at what state we should set
			if (success) {
				switch (which) {
					case 9991: // map
						if (!mapReady) {
							mapReady = true;
						} else {
							return;
						}
						break;
					case 9892: // location
						if (!locationReady) {
							locationReady = true;
						} else {
							return;
						}
						break;
					case 9893: // no location
						if (!noLocation) {
							noLocation = true;
						} else {
							return;
						}
						break;
					case 9894: // parse
						if (!parseReady) {
							parseReady = true;
						} else {
							return;
						}
						break;
				}

				// Check if we are ready to show the map, with or without a location
				if (mapReady && parseReady && (locationReady || noLocation)) {
					// Should enable map navigation?
					if (!noLocation && !checkLocationPermission()) {
						// Request code 254 is the one checked in onRequestPermissionsResult.
						requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 254);
					}

					// This runs only when the map is ready, the data is parsed, and either a
					// location or the no-location fallback has been signalled.
					setupMap(true);
					progressBar.setVisibility(View.GONE);
				}
			} else {
				switch (which) {
					case 9991:
						mapReady = false;
						break;
					case 9892:
						locationReady = false;
						break;
					case 9893:
						noLocation = false;
						break;
					case 9894:
						parseReady = false;
						break;
				}
			}
		}
	}

	/**
	 * Contains settings relating to how the map should behave
	 */
	private class MapSettings {
		private boolean showLocation;
		private int zoomLevel;
		private boolean startAtCurrentLocation;

		public MapSettings(boolean showLocation, int zoomLevel, boolean startAtCurrentLocation) {
			this.showLocation = showLocation;
			this.zoomLevel = zoomLevel;
			this.startAtCurrentLocation = startAtCurrentLocation;
		}

		public int getZoomLevel() {
			return this.zoomLevel;
		}

		public boolean isShowLocation() {
			return this.showLocation;
		}

		public boolean isStartAtCurrentLocation() {
			return this.startAtCurrentLocation;
		}
	}

	/**
	 * Target that the location should link too
	 */
	private class Target {
		String type;

		public String getType() {
			return this.type;
		}

		public void setType(final String type) {
			this.type = type;
		}
	}
}
