/*
 * Exercises push-message handling, dynamic-link bookkeeping, link building and analytics logging
 * against the launched game under Robolectric. The push tests launch the activity and wait for its
 * startup dialog. They then pass a built RemoteMessage through the messaging service and inspect
 * whichever dialog is now newest. The dynamic-link and link-building tests call UnityFirebase's
 * static methods and parse the strings they return. The analytics test reads the measurement SDK's
 * local database by reflection to find the logged events. The base class's test server supplies
 * the icon URL that the push dialog loads.
 */
package com.g6677.android.phairsalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerix.diguo.template.MyFirebaseMessagingService;
import com.dralerix.diguo.template.UnityFirebase;
import com.g6677.game.spread.SpreadDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PushLinksTest extends GameTestBase {

    /**
     * RemoteMessage reads its notification part from the gcm.n.* keys, so getNotification() sees
     * this title and body. The plain keys action, url and icon stay in getData(). The icon points
     * at the test server, so its image load can be awaited.
     */
    private RemoteMessage message(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New game!");
        bundle.putString("gcm.n.body", "Try Pet Vet today.");
        bundle.putString("action", action);
        bundle.putString("url", "https://www.example.com/petvet");
        bundle.putString("icon", server.getBaseUrl() + "/icons/pet_vet.png");
        return new RemoteMessage(bundle);
    }

    private static PendingDynamicLinkData link(String url) {
        // The anonymous subclass is built with zeros and null for the other constructor arguments,
        // which lets handleDynamicLink be fed a chosen URL directly.
        return new PendingDynamicLinkData(url, 0, 0L, null) {
        };
    }

    private Dialog pushed(MaternityDoctor activity, RemoteMessage message) throws Exception {
        // The newest dialog is kept before delivery and compared by identity afterwards, so the
        // result is null when the message opened no new dialog.
        Dialog alert = ShadowDialog.getLatestDialog();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
        // Lets the work the service posted to the main looper run before the dialogs are checked.
        waitForLooper();
        return ShadowDialog.getLatestDialog() == alert ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void aStorePushShowsItsDialogAndConfirmOpensTheUrl() throws Exception {
        MaternityDoctor activity = launch();
        // Waits for the startup dialog first, so pushed() compares against it rather than against
        // no dialog at all.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        Dialog dialog = pushed(activity, message("store"));
        assertTrue(dialog instanceof SpreadDialog);
        assertEquals("New game!", ((TextView) dialog.findViewById(R.id.nameText)).getText().toString());
        assertEquals("Try Pet Vet today.", ((TextView) dialog.findViewById(R.id.descText)).getText().toString());
        // The icon comes from the test server asynchronously, so the test waits for the drawable
        // before clicking.
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.iconTitle)).getDrawable() != null);
        dialog.findViewById(R.id.submitBtn).performClick();
        assertFalse(dialog.isShowing());
        // Confirming dismisses the dialog and starts an ACTION_VIEW intent on the message's url
        // field.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/petvet", browser.getDataString());
    }

    @Test
    public void cancelClosesAStorePushAndOtherActionsShowNothing() throws Exception {
        MaternityDoctor activity = launch();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        Dialog dialog = pushed(activity, message("store"));
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts no activity, and a message whose action is "message" rather than "store"
        // opens no dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(pushed(activity, message("message")));
    }

    @Test
    public void aStorePushWithDataAloneShowsItsDialogToo() throws Exception {
        MaternityDoctor activity = launch();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        // A data-only message has no notification part and so no title or body, yet the store
        // action still yields a dialog whose confirm opens the url.
        Bundle data = new Bundle();
        data.putString("action", "store");
        data.putString("url", "https://www.example.com/petvet");
        Dialog dialog = pushed(activity, new RemoteMessage(data));
        dialog.findViewById(R.id.submitBtn).performClick();
        assertEquals("https://www.example.com/petvet", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dynamicLinksAreStoredOnceListedRemovedAndKeptAcrossARestart() throws Exception {
        launch();
        // With no links handled yet, the listing is an empty JSON object.
        assertEquals("{}", UnityFirebase.getDynamicLinks());
        // Handling the same URL twice keeps it once, so these three calls leave two keys.
        UnityFirebase.handleDynamicLink(link("https://game.example.com/gift"));
        UnityFirebase.handleDynamicLink(link("https://game.example.com/gift"));
        UnityFirebase.handleDynamicLink(link("https://game.example.com/level"));
        JSONObject links = new JSONObject(UnityFirebase.getDynamicLinks());
        assertEquals(2, links.length());
        assertTrue(links.has("https://game.example.com/gift"));

        // Clearing the FirebaseApp instances lets the second launch initialise again. The level
        // link still being listed afterwards shows the links outlive that reset.
        FirebaseApp.clearInstancesForTest();
        launch();
        UnityFirebase.removeDynamicLink("https://game.example.com/gift");
        // JSONObject escapes each slash as a backslash-slash, hence the escaped form of the one
        // remaining key. The value 2 is whatever the store recorded for that link.
        assertEquals("{\"https:\\/\\/game.example.com\\/level\":2}", UnityFirebase.getDynamicLinks());
    }

    @Test
    public void buildLinkReturnsTheLongLink() throws Exception {
        launch();
        // The arguments are the deep link, the link domain, an ibi bundle id, a description and a
        // false flag. The parsed result must carry the domain as its host and the deep link and
        // bundle id as query parameters.
        Uri built = Uri.parse(UnityFirebase.buildLink("https://game.example.com/gift", "maternity.page.link",
                "com.g6677.ios.maternity", "a gift", false));
        assertEquals("maternity.page.link", built.getHost());
        assertEquals("https://game.example.com/gift", built.getQueryParameter("link"));
        assertEquals("com.g6677.ios.maternity", built.getQueryParameter("ibi"));
    }

    /**
     * The context that the measurement SDK's process-wide instance keeps: that of the first app it
     * met in this test process (its class name is that of the pinned 17.4.0 build).
     */
    private static Context measurementContext() throws Exception {
        // The class is loaded by name and scanned twice. The first pass reads the static field
        // typed as the class itself, the singleton, and the last such field wins. The second pass
        // returns that instance's first Context field, or null if it has none.
        Class<?> measurement = Class.forName("com.google.android.gms.measurement.internal.zzfw");
        Object sdk = null;
        for (Field field : measurement.getDeclaredFields()) {
            if (field.getType() == measurement) {
                field.setAccessible(true);
                sdk = field.get(null);
            }
        }
        for (Field field : measurement.getDeclaredFields()) {
            if (field.getType() == Context.class) {
                field.setAccessible(true);
                return (Context) field.get(sdk);
            }
        }
        return null;
    }

    /**
     * Whether the measurement SDK stored an event holding this text: with no Play services to take
     * them, it keeps its events in a local database.
     */
    private static boolean measured(String text) throws Exception {
        // Events are stored as binary blobs, so the text is matched as UTF-8 bytes, not parsed.
        byte[] needle = text.getBytes("UTF-8");
        java.io.File file = measurementContext().getDatabasePath("google_app_measurement_local.db");
        // No database file yet means nothing has been stored, so the answer is false and waitFor
        // can poll again.
        if (!file.exists()) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("select entry from messages", null)) {
            while (rows.moveToNext()) {
                byte[] entry = rows.getBlob(0);
                // Each start offset where the needle still fits is tried. The bound i +
                // needle.length <= entry.length stops before copyOfRange would pad past the end.
                for (int i = 0; i + needle.length <= entry.length; i++) {
                    if (Arrays.equals(Arrays.copyOfRange(entry, i, i + needle.length), needle)) {
                        return true;
                    }
                }
            }
        } catch (SQLiteException notYet) {
            return false;
        } finally {
            db.close();
        }
        return false;
    }

    @Test
    public void analyticsLogsTheEventWithItsParametersAndABadJsonEventWithoutThem() throws Exception {
        launch();
        UnityFirebase.analyticsLogEvent("level_done", "{\"level_number\": 5, \"level_mode\": \"easy\"}");
        // The second payload is not valid JSON. The event is still logged, but without parameters,
        // so bad_param must never appear while the event name does.
        UnityFirebase.analyticsLogEvent("bad_json", "{\"bad_param\": 5, \"mode\" }");
        // Both event names must appear before the parameter checks, since the SDK writes
        // asynchronously.
        waitFor(() -> measured("level_done") && measured("bad_json"));
        assertTrue(measured("level_number"));
        assertTrue(measured("easy"));
        assertTrue(measured("level_mode"));
        assertFalse(measured("bad_param"));
    }
}
