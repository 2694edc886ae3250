package com.jalvora.id_786945507204269993.modules.mDirections;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jalvora.id_786945507204269993.modules.modulehelpers.MapShell;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The directions module ("Find us", destination 55.6761,12.5683 in the sample app). */
@RunWith(RobolectricTestRunner.class)
public class MDirectionsTest {
    private final MapShell shell = new MapShell();

    @After
    public void close() {
        shell.close();
    }

    /** From the user's fix the route asked of the directions service is decoded and drawn up to the yellow destination pin. */
    @Test
    public void drawsTheRouteFromTheUsersPositionToTheDestination() throws Exception {
        shell.lastKnown(MapShell.at(55.6, 12.5));
        final MDirections directions = (MDirections) shell.open("786945507204270901");
        MapShell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.polyline != null;
            }
        });
        assertEquals(new LatLng(55.6761, 12.5683), directions.marker.getPosition());
        List<LatLng> route = directions.polyline.getPoints();
        assertEquals(new LatLng(55.6, 12.5), route.get(0));
        assertTrue(route.contains(new LatLng(55.6, 12.5683)));
        assertEquals(new LatLng(55.6761, 12.5683), route.get(route.size() - 1));
    }

    /** The editor empties the destination while the route waits for a fix: no pin, and the wait ends. */
    @Test
    public void directionsWithoutADestinationEndTheRouteWait() throws Exception {
        final MDirections directions = (MDirections) shell.open("786945507204270901");
        MapShell.waitFor(() -> directions.marker != null);
        assertEquals(View.VISIBLE, directions.linearLayoutLoading.getVisibility());
        JSONObject module = new JSONObject(StubServer.ensureStarted().read("modules/786945507204270901.json").toString());
        module.getJSONObject("classes").put("directions", new JSONArray());
        directions.onModuleDownloaded("786945507204270901", module.toString());
        assertEquals(View.GONE, directions.linearLayoutLoading.getVisibility());
    }
}
