/*
 * Opens the here-we-are module through a MapShell with a faked last-known position, waits until
 * its list adapter is filled, and checks the order and distance text of the three entries. It then
 * clicks the map button, waits for three pins in the static markers list and checks which of the
 * list and map is shown. Last, it feeds the module its own JSON again through onModuleDownloaded
 * and checks the pin count.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.hereweare;

import android.view.View;
import android.widget.ListAdapter;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.modules.modulehelpers.MapShell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The MrCap here-we-are module ("Here we are": north, centre and south workshops). */
@RunWith(RobolectricTestRunner.class)
public class MMrCapHereWeAreTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own shell, and
     * close releases it afterwards.
     */
    private final MapShell shell = new MapShell();

    @After
    public void close() {
        shell.close();
    }

    /** Seen from the south, the list runs south, centre, north with distances; the map button shows the pins instead. */
    @Test
    public void listsByDistanceFromTheUserAndTogglesToTheMap() throws Exception {
        // The position is set before open, so it is already there when the module starts.
        shell.lastKnown(MapShell.at(55.59, 12.49));
        final MMrCapHereWeAre hereWeAre = (MMrCapHereWeAre) shell.open("786945507204270903");
        // The wait also requires a distance on the first item, not just three items, so the
        // asserts below never read a list whose distances are still null.
        MapShell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter list = hereWeAre.lv.getAdapter();
                return list != null && list.getCount() == 3 && ((MrCapHereWeAreItems) list.getItem(0)).getDistance() != null;
            }
        });
        ListAdapter list = hereWeAre.lv.getAdapter();
        assertEquals("South workshop", ((MrCapHereWeAreItems) list.getItem(0)).getTitle());
        assertEquals("1.3km", ((MrCapHereWeAreItems) list.getItem(0)).getDistance());
        assertEquals("Centre workshop", ((MrCapHereWeAreItems) list.getItem(1)).getTitle());
        assertEquals("North workshop", ((MrCapHereWeAreItems) list.getItem(2)).getTitle());

        hereWeAre.getView().findViewById(R.id.mrcap_rb_map).performClick();
        MapShell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // markers is static and shared by every instance of the module; the pins appear
                // after the click, so the count is polled.
                return MMrCapHereWeAre.markers.size() == 3;
            }
        });
        assertEquals(View.GONE, hereWeAre.lv.getVisibility());
        assertEquals(View.VISIBLE, hereWeAre.getView().findViewById(R.id.mrcap_hereweare_mapview).getVisibility());

        // A redraw from the editor places the pins again, in place of the old ones.
        hereWeAre.onModuleDownloaded("786945507204270903", StubServer.ensureStarted().read("modules/786945507204270903.json").toString());
        // This is checked straight after the call, with no wait: had the old pins been kept, the
        // count would be 6.
        assertEquals(3, MMrCapHereWeAre.markers.size());
    }
}
