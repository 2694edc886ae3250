package com.jalvora.id_786945507204269993.modules.mLocation;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.modules.modulehelpers.MapShell;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locations module ("Our shops": three shops, the city shop links to the "Welcome" page). */
@RunWith(RobolectricTestRunner.class)
// The module keeps its pins in static fields, so the test that opens it with nothing placed before runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MLocationsTest {
    private final MapShell shell = new MapShell();

    @After
    public void close() {
        shell.close();
    }
    private static final LatLng CITY_SHOP = new LatLng(55.6761, 12.5683);

    /**
     * One pin per entry, placed once the first fix comes (none is known on opening); a tap on a pin's info window
     * (title, distance from the user) opens the entry's target module.
     */
    @Test
    public void putsOnePinPerEntryAndItsInfoWindowOpensTheTarget() throws Exception {
        MLocations locations = (MLocations) shell.open("786945507204270902");
        final int[] rounds = {0};
        MapShell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ++rounds[0] == 10;
            }
        });
        assertTrue(MLocations.markers.isEmpty());

        shell.locations.simulateLocation(MapShell.at(55.6, 12.5));
        MapShell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MLocations.markers.size() == 3;
            }
        });
        HashSet<LatLng> pins = new HashSet<>();
        Marker city = null;
        for (Marker marker : MLocations.markers) {
            pins.add(marker.getPosition());
            if (marker.getPosition().equals(CITY_SHOP)) city = marker;
        }
        assertEquals(3, pins.size());
        assertTrue(pins.contains(new LatLng(55.6596, 12.591)));
        // Not starting at the user, the camera fits the pins and the user (longitudes 12.5 to 12.591).
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) locations.getView().findViewById(R.id.mapViewGenericMap)).getMapAsync(m -> map[0] = m);
        MapShell.waitFor(() -> map[0] != null);
        assertEquals(12.5455, map[0].getCameraPosition().target.longitude, 0.001);

        city.showInfoWindow();
        View bubble = locations.getView().findViewById(R.id.rlBubble);
        assertEquals("City shop", ((TextView) bubble.findViewById(R.id.apsMapViewTitle)).getText().toString());
        assertEquals("9.5km", ((TextView) bubble.findViewById(R.id.mapviewDistance)).getText().toString());
        ((View) bubble.getParent()).performClick();
        shell.shown("786945507204270001");
    }

    /** With approximate location only, the pins come with the first fix; a redraw from the editor puts them in place of the old ones. */
    @Test
    public void withApproximateLocationARedrawKeepsOnePinPerEntry() throws Exception {
        shadowOf(shell.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MLocations locations = (MLocations) shell.open("786945507204270902");
        shell.locations.simulateLocation(MapShell.at(55.6, 12.5));
        MapShell.waitFor(() -> MLocations.markers.size() == 3);

        locations.onModuleDownloaded("786945507204270902", StubServer.ensureStarted().read("modules/786945507204270902.json").toString());
        assertEquals(3, MLocations.markers.size());
    }
}
