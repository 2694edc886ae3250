/*
 * Checks content modules as the shell shows them: each test opens a module fragment by its two
 * ids, finds a view inside it, and asserts what was loaded into that view or what a link or tap
 * does next. Link handling is driven by calling the WebViewClient's shouldOverrideUrlLoading
 * directly and reading Robolectric's record of started activities and toasts. Two tests change a
 * module's JSON on the StubServer through edit(), wait for the new content to show, and write the
 * saved original back in a finally block so later tests see the module as before. The boilerplate
 * test fetches the same image list itself to know which picture each grid cell should hold.
 */
package com.jalvora.id_786945507204269993.modules;

import android.app.Fragment;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.modules.mBoilerPlate.MBoilerPlate;
import com.jalvora.id_786945507204269993.modules.mContent.MContent;
import com.jalvora.id_786945507204269993.modules.mListview.MListView;
import com.jalvora.id_786945507204269993.modules.mPdfViewer.MPdfViewer;
import com.jalvora.id_786945507204269993.modules.mWeb.MWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1-M4, M16: content, web, PDF, list and boilerplate modules opened from the shell with the sample app. */
@RunWith(RobolectricTestRunner.class)
public class ContentModulesTest extends ShellCase {

    @Test
    public void contentPageShowsItsHtmlAndFollowsAModuleLink() throws Exception {
        Fragment page = open("786945507204270701", "511445716158121685");
        assertTrue(page instanceof MContent);
        WebView web = find(page.getView(), WebView.class);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web).getLastLoadDataWithBaseURL();
        // The HTML is loaded with the app's asset folder as base URL, and the page must carry the
        // module's text, a @font-face rule and the body style with its colours.
        assertEquals("file:///android_asset/", shown.baseUrl);
        assertTrue(shown.data.contains("<h1>Our services</h1><p>We build apps for shops, clubs and events.</p><ul>"));
        assertTrue(shown.data.contains("@font-face"));
        assertTrue(shown.data.contains("body { width:100%; margin:0; background: #FFFFFF; color:#212121;"));

        // A device without a dialer.
        shadowOf(app).checkActivities(true);
        // With activity checking on and no app to take it, the tel: link is still consumed (true)
        // and the intent_fail toast names the link; checking is turned off again so later steps
        // can start activities.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5551234"));
        assertEquals(app.getString(R.string.intent_fail, "tel:5551234"), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // A sptevent link naming a module id switches the shell to that module once the looper has
        // run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sptevent://module.event?id=786945507204270704");
        idle();
        Fragment list = shell.getFragmentByModId("786945507204270704");
        assertTrue(list instanceof MListView);
        assertTrue(list.isVisible());
    }

    @Test
    public void webModuleLoadsItsUrl() throws Exception {
        Fragment web = open("786945507204270702", "208476396232639642");
        assertTrue(web instanceof MWeb);
        assertEquals("http://www.jalvora.com/services", shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void webModuleTakesAnEditedPageAndHandsPhoneAndSmsLinksToOtherApps() throws Exception {
        // Changed in the editor since the app was opened, with a navigation value this app does not know.
        JsonObject before = edit("786945507204270702", classes -> {
            classes.getAsJsonArray("web").get(0).getAsJsonObject().addProperty("url", "www.jalvora.com/contact");
            classes.getAsJsonArray("web").get(0).getAsJsonObject().addProperty("navigation", "inline");
        });
        WebView page;
        try {
            page = find(open("786945507204270702", "208476396232639642").getView(), WebView.class);
            // Polls for up to 10 seconds, idling the looper, to allow the edited module data to be
            // fetched and applied after the fragment opens.
            for (long end = System.currentTimeMillis() + 10000; !"http://www.jalvora.com/contact".equals(shadowOf(page).getLastLoadedUrl()) && System.currentTimeMillis() < end; ) idle();
            assertEquals("http://www.jalvora.com/contact", shadowOf(page).getLastLoadedUrl());
        } finally {
            // Runs even when the assertions fail, so other tests see the module unchanged.
            StubServer.ensureStarted().write("modules/786945507204270702.json", before);
        }
        WebViewClient links = shadowOf(page).getWebViewClient();
        // An smsto: link is consumed and handed to another app as an sms: intent with the same
        // number.
        assertTrue(links.shouldOverrideUrlLoading(page, "smsto:5551234"));
        assertEquals(Uri.parse("sms:5551234"), shadowOf(app).getNextStartedActivity().getData());
        // A device without a dialer.
        shadowOf(app).checkActivities(true);
        assertTrue(links.shouldOverrideUrlLoading(page, "tel:5551234"));
        assertEquals(app.getString(R.string.intent_fail, "tel:5551234"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfModuleLoadsTheViewerWithTheFileUrl() throws Exception {
        Fragment pdf = open("786945507204270703", "243119060529710743");
        assertTrue(pdf instanceof MPdfViewer);
        // The PDF is shown through an online viewer page, with the file URL percent-encoded by
        // Uri.encode as its url parameter.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode("http://www.jalvora.com/files/price-list.pdf"),
                shadowOf(find(pdf.getView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void listIsSortedAndATapOpensItsTarget() throws Exception {
        Fragment list = open("786945507204270704", "208476396106810519");
        ListView rows = find(list.getView(), ListView.class);
        // populateItems creates the list's child views so their texts can be read; the first text
        // in each row is its title, expected in alphabetical order.
        shadowOf(rows).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(texts(rows.getChildAt(i), new ArrayList<String>()).get(0));
        assertEquals("[Apps, Price list, Website]", names.toString());

        // The third row, Website, opens the web module in the shell.
        shadowOf(rows).performItemClick(2);
        idle();
        Fragment web = shell.getFragmentByModId("786945507204270702");
        assertTrue(web instanceof MWeb);
        assertTrue(web.isVisible());
    }

    @Test
    public void listChangedInTheEditorWhileTheAppWasAwayShowsItsRowsSorted() throws Exception {
        ListView rows = find(open("786945507204270704", "208476396106810519").getView(), ListView.class);
        awayAndBack();
        // A row with an empty name and "Untitled" as description; the expected titles put Untitled
        // first, ahead of Apps, though that word alone would sort last, which ties its place to
        // the empty name.
        JsonObject untitled = new JsonObject();
        untitled.addProperty("name", "");
        untitled.addProperty("description", "Untitled");
        untitled.addProperty("icon", "");
        JsonObject before = edit("786945507204270704", classes -> {
            JsonArray list = new JsonArray();
            // Copies the rows in order and inserts the new row right after the first one, so it
            // does not already sit at the top in the data.
            for (JsonElement row : classes.getAsJsonArray("list")) {
                list.add(row);
                if (list.size() == 1) list.add(untitled);
            }
            classes.add("list", list);
        });
        try {
            // Waits up to 10 seconds for the adapter to hold the added fourth row.
            for (long end = System.currentTimeMillis() + 10000; rows.getAdapter().getCount() < 4 && System.currentTimeMillis() < end; ) idle();
            assertEquals("[Untitled, Apps, Price list, Website]", rowTitles(rows).toString());
        } finally {
            StubServer.ensureStarted().write("modules/786945507204270704.json", before);
        }
    }

    @Test
    public void boilerplateFillsItsGridFromTheModuleDataAndTheImageService() throws Exception {
        Fragment grid = open("786945507204270705", "823133920072566289");
        assertTrue(grid instanceof MBoilerPlate);
        RecyclerView cells = find(grid.getView(), RecyclerView.class);
        // The module data holds three items, so the grid has three cells.
        assertEquals(3, cells.getAdapter().getItemCount());
        // The pictures: the image service's answer for three items, taken by each item at its index.
        List<String> urls = new ArrayList<>();
        // Fetches the image service's XML for three results and collects each url element's text
        // in order; the \A delimiter makes the Scanner return the whole stream as one token.
        Matcher url = Pattern.compile("<url>(.*?)</url>").matcher(new Scanner(new URL("https://thecatapi.com/api/images/get?format=xml&size=med&results_per_page=3").openStream(), "UTF-8").useDelimiter("\\A").next());
        while (url.find()) urls.add(url.group(1));
        assertEquals(3, urls.size());
        idle();
        // Measuring and laying out the RecyclerView at 1080 by 1920 makes it bind its cells, which
        // findViewHolderForAdapterPosition and texts() need.
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 1920);
        List<String> shown = texts(cells, new ArrayList<String>());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Bakery", "Orders and opening hours", "Festival")));
        for (int i = 0; i < 3; i++) {
            APSImageView picture = find(cells.findViewHolderForAdapterPosition(i).itemView, APSImageView.class);
            // Waits up to 20 seconds per cell for a RoundedBitmapDrawable, then its bitmap must
            // match the locally stored file for the URL at the same index.
            for (long end = System.currentTimeMillis() + 20000; !(picture.getDrawable() instanceof RoundedBitmapDrawable) && System.currentTimeMillis() < end; ) idle();
            assertTrue(urls.get(i), ((RoundedBitmapDrawable) picture.getDrawable()).getBitmap().sameAs(ASBmpHandler.getBitmapLocallyFromFile(app, urls.get(i), APP)));
        }
    }

    /** The editor saves a module with a change to its classes; returns the module as it was. */
    private static JsonObject edit(String modId, Consumer<JsonObject> change) throws IOException {
        JsonObject before = StubServer.ensureStarted().read("modules/" + modId + ".json").getAsJsonObject();
        // The change is made on a deep copy so before stays as read and can be written back;
        // updated_at is overwritten too, marking the module as changed.
        JsonObject after = before.deepCopy();
        change.accept(after.getAsJsonObject("classes"));
        after.addProperty("updated_at", "2030-01-01T00:00:00.000+0000");
        StubServer.ensureStarted().write("modules/" + modId + ".json", after);
        return before;
    }
}
