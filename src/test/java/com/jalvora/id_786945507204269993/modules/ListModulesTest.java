/*
 * Robolectric tests that open the gallery, news, RSS feed and topics modules inside the shell that
 * ShellCase's setup starts, then check the rows each module shows and what a tap brings up.
 * shownArgument checks that a fragment of the expected class is visible under a tag made of the
 * module id plus a suffix, and returns its "html" or "url" argument. Loading is asynchronous, so
 * each step is followed by idle() or by a loop that polls until a view is filled.
 */
package com.jalvora.id_786945507204269993.modules;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.PushChannelHelper;
import com.jalvora.id_786945507204269993.modules.mGallery.MGallery;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;
import com.jalvora.id_786945507204269993.modules.mRSSFeed.MRSSFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M5-M8: gallery, news, RSS feed and topics modules opened from the shell with the sample app. */
@RunWith(RobolectricTestRunner.class)
public class ListModulesTest extends ShellCase {

    @Test
    public void galleryShowsItsImagesAndOpensOne() throws Exception {
        Fragment gallery = open("786945507204270801", "208476396299748509");
        assertTrue(gallery instanceof MGallery);
        RecyclerView grid = find(gallery.getView(), RecyclerView.class);
        assertEquals(3, grid.getChildCount());
        // The picture loads asynchronously, so idle() batches repeat until the second cell's
        // ImageView has a drawable or 10 s of wall time pass; the assertion below supplies the
        // message on timeout.
        for (long end = System.currentTimeMillis() + 10000; ((ImageView) grid.getChildAt(1)).getDrawable() == null && System.currentTimeMillis() < end; ) idle();
        assertNotNull("the picture was not loaded", ((ImageView) grid.getChildAt(1)).getDrawable());

        // Tapping the second cell shows a detail fragment tagged with the module id plus
        // "_picture", whose "html" argument holds the picture's title and image.
        grid.getChildAt(1).performClick();
        idle();
        String html = shownArgument("786945507204270801_picture", GenericContentFragment.class, "html");
        assertEquals("<h1>Green</h1><img src=\"http://api.jalvora.com:8090/images/gallery_green.png\"/>", html);
    }

    @Test
    public void newsListsNewestFirstAndOpensAnItem() throws Exception {
        Fragment news = open("786945507204270802", "208476396173919384");
        assertTrue(news instanceof MNews);
        ListView list = find(news.getView(), ListView.class);
        // rowTitles waits for the adapter to fill and takes each row's first text, so this
        // compares the rows in display order.
        assertEquals(Arrays.asList("Summer sale", "New team member", "We are open"), rowTitles(list));

        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("<h1>Summer sale</h1><img src=\"http://api.jalvora.com:8090/images/message.png\"/><p>Everything at half price.</p>",
                shownArgument("786945507204270802_content", GenericContentFragment.class, "html"));
    }

    @Test
    public void rssFeedListsTheFeedsItemsAndOpensThem() throws Exception {
        Fragment feed = open("786945507204270803", "253318527589549292");
        assertTrue(feed instanceof MRSSFeed);
        ListView list = find(feed.getView(), ListView.class);
        assertEquals(Arrays.asList("Office closed on Friday", "Spring update", "Winter recap"), rowTitles(list));

        // An item with a link opens the link; one without shows its description.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals("http://api.jalvora.com:8090/feeds/spring.html", shownArgument("786945507204270803_item", GenericWebFragment.class, "url"));
        // Going back returns to the list, so the next tap shows a new item fragment under the same
        // tag; the list view found earlier is reused.
        shell.onBackPressed();
        idle();
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("<h1>Office closed on Friday</h1><p>We are closed on Friday.</p>",
                shownArgument("786945507204270803_item", GenericContentFragment.class, "html"));
    }

    @Test
    public void aFeedItemsPageTakesAPhoneLinkWithoutDialerAndATurnOfTheDevice() throws Exception {
        ListView list = find(open("786945507204270803", "253318527589549292").getView(), ListView.class);
        // The titles are not needed; the call waits for rows and lays them out so that row 1 can
        // be clicked.
        rowTitles(list);
        shadowOf(list).performItemClick(1);
        idle();
        Fragment page = shell.getFragmentManager().findFragmentByTag("786945507204270803_item");
        WebView web = find(page.getView(), WebView.class);
        // A device without a dialer.
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves fails; the
        // page's client must still report the tel: link as handled and toast intent_fail with the
        // link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5551234"));
        assertEquals(app.getString(R.string.intent_fail, "tel:5551234"), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // rotate recreates the shell activity; the item page must come back as the same retained
        // instance.
        rotate();
        // The kept page holds no screen that is gone.
        assertSame(page, shell.getFragmentManager().findFragmentByTag("786945507204270803_item"));
        Context held = find(page.getView(), WebView.class).getContext();
        // The WebView's context may be the application or a live activity, but not the activity
        // that the turn destroyed.
        assertFalse(held instanceof Activity && ((Activity) held).isDestroyed());
    }

    @Test
    public void subscribingToATopicFetchesItsMessagesAndUnsubscribingDropsThem() throws Exception {
        Fragment topics = open("786945507204270003", "208476396257805467");
        ListView messages = find(topics.getView(), ListView.class);
        // Nothing is subscribed yet, so the topic picker opens by itself.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertNotNull(picker);
        ListView topicList = find(picker.getContentView(), ListView.class);
        // populateItems lays out the picker rows so the checkbox can be found by its tag, built
        // from "topics_", the module id and the topic name.
        shadowOf(topicList).populateItems();
        CheckBox news = (CheckBox) topicList.findViewWithTag("topics_786945507204270003_news");

        news.performClick();
        assertEquals(Arrays.asList("A new app", "New opening hours"), rowTitles(messages));

        // A second click unsubscribes; after idle() the message list is empty and no push channel
        // is left stored for the app.
        news.performClick();
        idle();
        assertEquals(0, messages.getAdapter().getCount());
        assertEquals(Collections.emptyList(), new PushChannelHelper(app, APP).getChannelList());
    }
}
