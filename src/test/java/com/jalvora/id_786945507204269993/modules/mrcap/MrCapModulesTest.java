/*
 * Opens three modules from the shell through ShellCase and checks each. The news and service
 * program modules show titled rows, and clicking a row shows a GenericContentFragment with that
 * item's HTML as its "html" argument. The offer module shows its text and starts LoginActivity;
 * the test builds that activity from the started intent and walks its fragments by clicking
 * buttons found by label, ending on the skip path that sets a preference and starts the grid-menu
 * shell.
 */
package com.jalvora.id_786945507204269993.modules.mrcap;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppGridMenu;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.ShellCase;
import com.jalvora.id_786945507204269993.modules.mrcap.login.LoginActivity;
import com.jalvora.id_786945507204269993.modules.mrcap.login.MMrCAPConfirmCustomer;
import com.jalvora.id_786945507204269993.modules.mrcap.login.MMrCapInfoStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M18-M20: MrCap news, service program and the offer module's login flow, opened from the shell. */
@RunWith(RobolectricTestRunner.class)
public class MrCapModulesTest extends ShellCase {

    @Test
    public void newsListsItsItemsNewestFirstAndOpensOne() throws Exception {
        Fragment news = open("786945507204270804", "208476396316525726");
        ListView list = find(news.getView(), ListView.class);
        // Rows are expected newest first, so clicking position 0 opens the newest item.
        assertEquals(Arrays.asList("New workshop opened", "Service days in May", "Winter tyres"), rowTitles(list));

        shadowOf(list).performItemClick(0);
        idle();
        // The item's HTML is its title as h1, then an image, then its body paragraph.
        assertEquals("<h1>New workshop opened</h1><img src=\"http://api.jalvora.com:8090/images/message.png\"/><p>Our second workshop is open.</p>",
                shownArgument("786945507204270804_content", GenericContentFragment.class, "html"));
    }

    @Test
    public void serviceProgramListsItsItemsAndOpensOne() throws Exception {
        Fragment program = open("786945507204270805", "208476396341691551");
        ListView list = find(program.getView(), ListView.class);
        assertEquals(Arrays.asList("Oil change", "Brake check", "Pick-up service"), rowTitles(list));

        // Position 2 is the last row, "Pick-up service"; its content fragment is tagged
        // serviceStuff.
        shadowOf(list).performItemClick(2);
        idle();
        assertEquals("<h1>Pick-up service</h1><img src=\"http://api.jalvora.com:8090/images/message.png\"/><p>We fetch your car from home.</p>",
                shownArgument("serviceStuff", GenericContentFragment.class, "html"));
    }

    @Test
    public void offerLeadsIntoTheLoginFlowAndSkippingOpensTheApp() throws Exception {
        Fragment offer = open("786945507204270806", "208476396366857376");
        // Opening the offer also starts LoginActivity, read back from the application's started
        // intents.
        assertTrue(texts(offer.getView(), new ArrayList<String>()).contains("10% off your next service"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Robolectric records a started intent without running it, so the test builds
        // LoginActivity from that intent to go on.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.fragment_basic_layout);
        assertTrue(shown instanceof MMrCapInfoStart);
        // click() compares exact text, so the label is upper-cased to match what the button shows.
        click(shown.getView(), activity.getString(R.string.mrcap_info_continue).toUpperCase());
        shown = activity.getFragmentManager().findFragmentById(R.id.fragment_basic_layout);
        assertTrue(shown instanceof MMrCAPConfirmCustomer);

        click(shown.getView(), activity.getString(R.string.mrcap_button_menu).toUpperCase());
        // Skipping stores mrcap_has_skipped_login as true and starts the grid-menu shell.
        assertTrue(app.getSharedPreferences("jalvora", Context.MODE_PRIVATE).getBoolean("mrcap_has_skipped_login", false));
        assertEquals(MainViewAppGridMenu.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * findViewsWithText matches substrings ignoring case, so the first hit's text is asserted to
     * equal text exactly before it is clicked; idle() then runs what the click posts.
     */
    private static void click(View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, ((TextView) found.get(0)).getText().toString());
        found.get(0).performClick();
        idle();
    }
}
