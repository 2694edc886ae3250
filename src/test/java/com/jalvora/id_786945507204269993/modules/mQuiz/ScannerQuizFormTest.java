/*
 * Robolectric tests that store the sample app's data through Rest and ModuleHandler, start the
 * sliding-menu shell, and open the scanner, quiz and form modules by tapping their drawer entries.
 * The scanner is driven by painting a generated code into a synthetic preview frame and reading
 * the activity the app starts next. The quiz is driven by clicking answer cards in its popup and
 * reading the results list. The form is filled in, and the toasts and the records kept by
 * StubServer are read. A module update is simulated by editing the module's JSON and passing it to
 * onModuleDownloaded, and settle() runs between steps so that posted work finishes before the
 * assertions.
 */
package com.jalvora.id_786945507204269993.modules.mQuiz;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSlidingMenu;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.jalvora.id_786945507204269993.scanner.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner, quiz and form modules of the sample app, opened from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class ScannerQuizFormTest {
    /**
     * APP is the sample app's id; SCANNER is the scanner module's id, used both in its JSON path
     * on the StubServer and in onModuleDownloaded.
     */
    private static final String APP = "786945507204269993", SCANNER = "786945507204270111";
    private final Application context = RuntimeEnvironment.getApplication();
    private ActivityController<MainViewAppSlidingMenu> controller;
    private MainViewAppSlidingMenu activity;

    /** Caches the sample app as the loader does and opens the sliding menu shell on it. */
    @Before
    public void openApp() throws Exception {
        StubServer.ensureStarted();
        String api = context.getString(R.string.api_url);
        // The app record is requested from api_url plus api_app_url plus "/" and the id, with
        // saveData(APP) set on the builder.
        new Rest.Builder(context, api + context.getString(R.string.api_app_url) + "/" + APP, APP).saveData(APP).build().call();
        // The batch reply is read as a JSON array of module objects, each stored under its own
        // "id", which getString requires to be present.
        JSONArray modules = new JSONArray(new Rest.Builder(context, api + context.getString(R.string.api_modules_url)
                + context.getString(R.string.api_batch) + "/" + APP, APP).build().call().getBody());
        for (int i = 0; i < modules.length(); i++) {
            ModuleHandler.saveModule(context, APP, modules.getJSONObject(i).getString("id"), modules.getJSONObject(i));
        }
        // commit writes synchronously, so the app id is in place before the shell is created.
        context.getSharedPreferences("jalvora", 0).edit().putString("app_id", APP).commit();
        controller = Robolectric.buildActivity(MainViewAppSlidingMenu.class,
                new Intent(context, MainViewAppSlidingMenu.class).putExtra("dl_url", APP)).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    /**
     * Thirty rounds each advance the main looper by 100 ms and sleep 20 ms of real time, so work
     * done off the main thread can post back and be run: about 3 s of looper time in 0.6 s.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Finds the drawer entry whose MenuItems name equals the given one, skipping null items, taps
     * it, and returns the fragment then in the sliding-pane container; an unknown name fails with
     * an AssertionError.
     */
    private MainFragment open(String name) throws InterruptedException {
        AdapterView<?> menu = (AdapterView<?>) activity.findViewById(R.id.listViewDrawer);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item != null && name.equals(((MenuItems) item).getItemName())) {
                // performItemClick needs a row view, so the adapter makes a fresh one rather than
                // one being taken from the list's children.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
                settle();
                return (MainFragment) activity.getFragmentManager().findFragmentById(R.id.container_slidingpane);
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** The first view under root showing exactly this text. */
    private static View find(View root, String text) {
        // The search is depth-first and pre-order with an exact match, so a parent is checked
        // before its children, and null comes back when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent scan(ZXingScannerView scanner, String text) throws Exception {
        return scan(scanner, BarcodeFormat.QR_CODE, text);
    }

    /** Shows the camera a frame with a code of text and returns the activity the app then starts. */
    private Intent scan(ZXingScannerView scanner, BarcodeFormat format, String text) throws Exception {
        // The frames come at one preview size (the shadow camera shares its parameters).
        Camera camera = Camera.open();
        // The size is set and then read back, because the frame built below must match the size
        // the camera reports.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame holds width*height luminance bytes plus half that again for
        // colour: 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, a white picture; only the luminance part then gets dark code
        // pixels.
        Arrays.fill(frame, (byte) 255);
        // The code is centred in the scanner's framing rectangle in preview coordinates and is as
        // large as that rectangle's shorter side.
        Rect finder = scanner.getFramingRectInPreview(size.width, size.height);
        int side = Math.min(finder.width(), finder.height());
        BitMatrix code = new MultiFormatWriter().encode(text, format, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // The pixel for module (x, y) sits at row centerY - side/2 + y and column centerX
                // - side/2 + x; with centre (320, 240) and side 200, module (0, 0) is byte 140*640
                // + 220 = 89820.
                if (code.get(x, y)) frame[(finder.centerY() - side / 2 + y) * size.width + finder.centerX() - side / 2 + x] = 0;
            }
        }
        // The frame goes straight to the scanner's preview callback, in the way the camera would
        // deliver it.
        scanner.onPreviewFrame(frame, camera);
        camera.release();
        settle();
        // getNextStartedActivity removes the intent it returns, so each scan sees only what its
        // own code started, or null if nothing was started.
        Intent started = shadowOf(context).getNextStartedActivity();
        if (started != null) {
            // Back from the other app: the scanner resumes.
            controller.pause().resume();
            settle();
        }
        return started;
    }

    @Test
    public void scannedCodeOfAnAllowedTypeStartsItsIntentAndOthersAreRefused() throws Exception {
        // Camera permission and a back-facing camera at index 0 are put in place before the module
        // opens.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainFragment scannerModule = open("Scanner");
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) scannerModule.getView()).getChildAt(0);

        Intent web = scan(scanner, "https://www.example.com/menu");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/menu", web.getDataString());

        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, with
        // recipient, subject and body taken from the MATMSG fields.
        Intent mail = scan(scanner, "MATMSG:TO:info@example.com;SUB:Table;BODY:For two;;");
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("info@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Table", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("For two", send.getStringExtra(Intent.EXTRA_TEXT));

        Intent dial = scan(scanner, "tel:+4930123456");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4930123456", dial.getDataString());

        // The SMSTO prefix comes out as the sms scheme, with the number and the text kept.
        Intent sms = scan(scanner, "SMSTO:+4930123456:Hello");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+4930123456:Hello", sms.getDataString());

        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Anna Berg\nTEL:+4930123456\nEND:VCARD";
        Intent contact = scan(scanner, vcard);
        // A vCard is handed over as text/vcard behind a content URI, with read permission granted
        // to the receiving app.
        assertEquals("text/vcard", contact.getType());
        assertEquals("content", contact.getData().getScheme());
        assertTrue((contact.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The editor narrows the module to web links: a phone number is refused from then on.
        JSONObject module = new JSONObject(StubServer.ensureStarted().read("modules/" + SCANNER + ".json").toString());
        // Only the first "qr" entry's allowedTypes is replaced, and the edited module is applied
        // as a fresh download.
        module.getJSONObject("classes").getJSONArray("qr").getJSONObject(0).put("allowedTypes", new JSONArray("[\"web\"]"));
        scannerModule.onModuleDownloaded(SCANNER, module.toString());
        settle();
        // A refused code starts nothing and toasts unknown_qr_code with the scanned text appended.
        assertNull(scan(scanner, "tel:+4930123456"));
        assertEquals(context.getString(R.string.unknown_qr_code) + "tel:+4930123456", ShadowToast.getTextOfLatestToast());
        assertNull(scan(scanner, "just some text"));
        assertEquals("https://www.example.com/", scan(scanner, "https://www.example.com/").getDataString());
        // A code of another kind is passed over, and scanning goes on.
        assertNull(scan(scanner, BarcodeFormat.DATA_MATRIX, "https://www.example.com/"));
        assertEquals("https://www.example.com/", scan(scanner, "https://www.example.com/").getDataString());
    }

    /**
     * Answers are cards, so clicks go to the nearest CardView above the found text; the loop
     * climbs parents until it reaches one.
     */
    private static View card(View view) {
        while (!(view instanceof CardView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void quizAnsweredInThePopupShowsScoreLevelAndFeedback() throws Exception {
        MQuiz quiz = (MQuiz) open("Quiz");
        card(find(quiz.getView(), "Start the quiz")).performClick();
        settle();
        assertTrue(quiz.popupWindowQuiz.isShowing());
        View popup = quiz.popupWindowQuiz.getContentView();
        // Questions come in their "index" order, not the order of the data.
        for (String[] step : new String[][]{{"When is the summer fair?", "In July"}, {"How many bridges cross the river?", "Two"},
                {"What colour is the town hall?", "Red"}}) {
            assertTrue(step[0], find(popup, step[0]).isShown());
            // Each answer click moves on to the next question, and after the last one the popup
            // shows its results.
            card(find(popup, step[1])).performClick();
            settle();
        }

        RecyclerView results = (RecyclerView) ((ViewGroup) popup).getChildAt(1);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Of In July, Two and Red, only Two is wrong, since the bridges answer is Three, so 2 of 3
        // are right, and that score gives the range titled Local.
        assertEquals("2/3", ((TextView) results.findViewById(R.id.mquiz_result_number_correct)).getText().toString());
        assertEquals("Local", ((TextView) results.findViewById(R.id.mquiz_result_range_title)).getText().toString());
        assertEquals("You know your way around.", ((TextView) results.findViewById(R.id.mquiz_result_range_summary)).getText().toString());
        // The list is scrolled to position 2 so the bridges question's row is laid out and its
        // texts can be found.
        results.scrollToPosition(2);
        settle();
        TextView wrongFeedback = (TextView) find(results, "There is one more.");
        assertTrue(wrongFeedback.isShown());
        assertEquals(Color.parseColor("#C62828"), wrongFeedback.getCurrentTextColor());
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) find(results, "Yes, on the first weekend of July.")).getCurrentTextColor());
        // The right answer not chosen is shown in the correct colour.
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) find(results, "Three")).getCurrentTextColor());
    }

    /**
     * An update whose answer lacks its feedback is not taken: the quiz starts with the questions it had. A result row
     * that showed an answer's feedback, reused for a question where that answer was not chosen, shows none.
     */
    @Test
    public void quizKeepsItsQuestionsOnABrokenUpdateAndReusedResultRowsDropTheirFeedback() throws Exception {
        MQuiz quiz = (MQuiz) open("Quiz");
        JSONObject module = new JSONObject(StubServer.ensureStarted().read("modules/786945507204270112.json").toString());
        // The feedback of the first answer of the first question in the data is removed, and the
        // edited module is passed in as a download before the quiz is taken.
        module.getJSONObject("classes").getJSONArray("questions").getJSONObject(0).getJSONArray("answers").getJSONObject(0).remove("feedback");
        quiz.onModuleDownloaded("786945507204270112", module.toString());
        card(find(quiz.getView(), "Start the quiz")).performClick();
        settle();
        View popup = quiz.popupWindowQuiz.getContentView();
        // In May is a wrong answer to the fair question, so that row shows the chosen answer's
        // feedback.
        for (String answer : new String[]{"In May", "Two", "Red"}) {
            card(find(popup, answer)).performClick();
            settle();
        }
        RecyclerView results = (RecyclerView) ((ViewGroup) popup).getChildAt(1);
        // Position 1 holds the fair question's row, as the feedback text found in it shows.
        RecyclerView.ViewHolder fair = results.findViewHolderForAdapterPosition(1);
        View feedback = find(fair.itemView, "That is the flower market.");
        assertEquals(View.VISIBLE, feedback.getVisibility());
        // The row is bound again, as the list does with a row scrolled away, to the bridges question.
        results.getAdapter().bindViewHolder(fair, 2);
        // The same view object is checked after rebinding, so the bind itself must reset what the
        // row showed before.
        assertEquals(View.GONE, feedback.getVisibility());
    }

    private static EditText input(View form, String label) {
        // A field's label and its forms_input share a parent, so the input is looked up next to
        // the label.
        View field = (View) find(form, label).getParent();
        return (EditText) field.findViewById(R.id.forms_input);
    }

    private JsonArray keptForms() throws Exception {
        JsonElement kept = StubServer.ensureStarted().read("forms/" + APP + ".json");
        // A null read, as happens before any form is kept, counts as an empty array.
        return kept == null ? new JsonArray() : kept.getAsJsonArray();
    }

    @Test
    public void formIsRefusedUntilRequiredFieldsAndLimitsHoldThenReachesTheServer() throws Exception {
        View form = open("Contact form").getView();
        // Counting before and after keeps the check valid whatever earlier runs left on the
        // server.
        int before = keptForms().size();
        input(form, "Name *").setText("Anna Berg");
        input(form, "E-mail *").setText("anna@example.com");
        input(form, "Subject").setText("Booking");
        ((CheckBox) find(form, "Events")).setChecked(true);
        // Message is still empty, so sending is refused with a toast that names that field.
        find(form, "Send").performClick();
        settle();
        assertEquals("Please fill in \"Message\".", ShadowToast.getTextOfLatestToast());

        input(form, "Message *").setText("A table for two, please.");
        ((CheckBox) find(form, "News")).setChecked(true);
        ((CheckBox) find(form, "Offers")).setChecked(true);
        // Events, News and Offers make three ticked interests, one more than the limit of 2 that
        // the toast names.
        find(form, "Send").performClick();
        settle();
        assertEquals("Please choose between 1 and 2 options of \"Interests\".", ShadowToast.getTextOfLatestToast());
        assertEquals(before, keptForms().size());

        ((CheckBox) find(form, "Offers")).setChecked(false);
        find(form, "Send").performClick();
        settle();
        assertEquals(context.getString(R.string.forms_sent), ShadowToast.getTextOfLatestToast());
        JsonArray kept = keptForms();
        assertEquals(before + 1, kept.size());
        // The newest record is the one just sent, and its "from" and "subject" repeat what was
        // typed.
        JsonObject sent = kept.get(kept.size() - 1).getAsJsonObject();
        assertEquals("info@example.com", sent.get("to").getAsString());
        assertEquals("anna@example.com", sent.get("from").getAsString());
        assertEquals("Booking", sent.get("subject").getAsString());
        assertFalse(sent.get("app_id").getAsString().isEmpty());
        // Fields keep their form order: index 0 is the name, index 1 a field left at its value
        // "question", 4 the interests as a JSON array of lower-case option values, and 5 the
        // message.
        JsonArray fields = sent.getAsJsonArray("form");
        assertEquals("Name", fields.get(0).getAsJsonObject().get("label").getAsString());
        assertEquals("Anna Berg", fields.get(0).getAsJsonObject().get("values").getAsString());
        assertEquals("question", fields.get(1).getAsJsonObject().get("values").getAsString());
        assertEquals("[\"events\",\"news\"]", fields.get(4).getAsJsonObject().get("values").toString());
        assertEquals("A table for two, please.", fields.get(5).getAsJsonObject().get("values").getAsString());
    }
}
