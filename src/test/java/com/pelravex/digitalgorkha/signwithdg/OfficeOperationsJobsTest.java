/*
 * Drives the office kiosk screens end to end under Robolectric and checks what each flow leaves on
 * the test server: employee QR attendance, vendor and delivery check-ins, event guests toggling
 * between IN and OUT, and visitor checkout from the home dialog or the live list. Each test opens
 * a screen from the hub or home screen, types or picks values, and clicks submit. It then polls
 * with waitFor until a server table reaches a size or state before it asserts the toast text and
 * the fields of the held record. The Callable factories at the end supply those polling
 * conditions: held and notLive read the shared server, and buttonReads reads a list row.
 * mediaPhoto runs before a form is filled, because it answers the camera request the screen opened
 * and waits for the upload that the record later names.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.main.MainActivity;
import com.syrator.EmpCheckinActivity;
import com.sysafen.Deliveries;
import com.sysafen.EmployeeListActivity;
import com.sysafen.GuestListActivity;
import com.sysafen.LiveOfficeVisitor;
import com.sysafen.RelationOfficeActivity;
import com.sysafen.show_Events;
import com.sysafen.vendor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Office jobs: employee QR attendance, vendor, delivery, event guests and visitor checkout. */
public class OfficeOperationsJobsTest extends AppTest {
    /**
     * The same code with office_id 8 is refused in employeeQrOfAnotherOfficeIsRefused, so only the
     * office part of this payload decides acceptance.
     */
    private static final String EMP_QR = "{code:OEMP31,office_id:7}"; // seeded Priya Nair, office 7

    // --- employee QR check-in, then check-out

    @Test
    public void employeeQrChecksInThenOut() throws Exception {
        EmpCheckinActivity scanner = hubTile(hub(false), R.id.imageViewEmployee, EmpCheckinActivity.class);
        // The first scan uses a code with no employee record. The screen only toasts and stays
        // open, so the same scanner instance takes the valid badge right after.
        showQr(scanner, "{code:OEMP99,office_id:7}");
        assertEquals("Employee record not found.", toast());
        showQr(scanner, EMP_QR); // the next badge is read
        // One scan gives one attendance row here, and its check_out stays the empty string until
        // the badge is scanned a second time.
        waitFor("check-in", held("attendance", 1));
        waitForToast("Employee check-in successful");
        JSONObject in = server.held("attendance").getJSONObject(0);
        assertEquals("OEMP31", in.getString("emp_id"));
        assertEquals("", in.getString("check_out"));

        // After check-in the app returns to the hub. Scanning the same badge from a fresh scanner
        // closes the open row instead of adding a second one, which the length-1 assertion below
        // confirms.
        RelationOfficeActivity hub = next(RelationOfficeActivity.class);
        showQr(hubTile(hub, R.id.imageViewEmployee, EmpCheckinActivity.class), EMP_QR);
        // Polls the first row instead of a count, because check-out updates the existing record in
        // place.
        waitFor("check-out", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !server.held("attendance").getJSONObject(0).getString("check_out").isEmpty();
            }
        });
        waitForToast("Employee checkout successful");
        assertEquals(1, server.held("attendance").length());
        next(RelationOfficeActivity.class);
    }

    @Test
    public void employeeQrOfAnotherOfficeIsRefused() throws Exception {
        // Code OEMP31 exists, but the payload names office 8. The app stays on the scanner screen
        // and writes no attendance row.
        showQr(hubTile(hub(false), R.id.imageViewEmployee, EmpCheckinActivity.class), "{code:OEMP31,office_id:8}");
        assertEquals("This QR code does not belong to this office", toast());
        next(EmpCheckinActivity.class);
        assertEquals(0, server.held("attendance").length());
    }

    // --- vendor check-in

    @Test
    public void vendorChecksIn() throws Exception {
        vendor v = hubTile(hub(false), R.id.imageViewVendor, vendor.class);
        mediaPhoto(v);
        type(v, R.id.editTextVendorName, "Ivan Petrov");
        type(v, R.id.editTextVendorMobile, "9812345678");
        type(v, R.id.editTextVendorCompanyName, "CoolAir Services");
        ((Spinner) v.findViewById(R.id.spinnerVendor)).setSelection(1);
        // Spinner position 1 is stored as the purpose Service. The host picked from the employee
        // list is sent as her id 31 in empIdToMeet, not as her name.
        pickHost(v, R.id.editTextEmployeeName, EmployeeListActivity.class, "Priya Nair");
        click(v, R.id.buttonVendorSubmit);
        // The wait expects exactly one vendor record after this single submit.
        waitFor("vendor held", held("vendors", 1));
        waitForToast("Check-in successful");
        next(MainActivity.class);
        JSONObject held = server.held("vendors").getJSONObject(0);
        assertEquals("Ivan Petrov", held.getString("name"));
        assertEquals("9812345678", held.getString("mobile"));
        assertEquals("CoolAir Services", held.getString("deliveryCompanyName"));
        assertEquals("Service", held.getString("purpose"));
        assertEquals("31", held.getString("empIdToMeet"));
        // imagename must equal the name the upload received, which ties the record to the photo
        // that mediaPhoto sent before the form was filled.
        assertEquals(server.held("uploads").getJSONObject(0).getString("name"), held.getString("imagename"));
    }

    @Test
    public void vendorWithShortMobileIsRefused() throws Exception {
        vendor v = hubTile(hub(false), R.id.imageViewVendor, vendor.class);
        mediaPhoto(v);
        type(v, R.id.editTextVendorName, "Ivan Petrov");
        // Five digits fail the mobile check. The toast lists only Mobile, and nothing reaches the
        // vendors table.
        type(v, R.id.editTextVendorMobile, "98123");
        type(v, R.id.editTextVendorCompanyName, "CoolAir Services");
        ((Spinner) v.findViewById(R.id.spinnerVendor)).setSelection(1);
        pickHost(v, R.id.editTextEmployeeName, EmployeeListActivity.class, "Priya Nair");
        click(v, R.id.buttonVendorSubmit);
        assertEquals("Please fill the following details:\nMobile \n", toast());
        assertEquals(0, server.held("vendors").length());
    }

    @Test
    public void vendorScreenTurnedAfterThePickAsksForTheEmployeeAgain() throws Exception {
        home(false);
        // The screen is built with an ActivityController instead of from a hub tile, so the test
        // can call recreate() on the same screen.
        ActivityController<vendor> screen = Robolectric.buildActivity(vendor.class).setup();
        type(screen.get(), R.id.editTextVendorName, "Ivan Petrov");
        type(screen.get(), R.id.editTextVendorMobile, "9812345678");
        type(screen.get(), R.id.editTextVendorCompanyName, "CoolAir Services");
        ((Spinner) screen.get().findViewById(R.id.spinnerVendor)).setSelection(1);
        pickHost(screen.get(), R.id.editTextEmployeeName, EmployeeListActivity.class, "Priya Nair");
        screen.recreate(); // the tablet is turned: the typed texts stay, the pick's tags are gone
        click(screen.get(), R.id.buttonVendorSubmit);
        // The employee name text survives the recreation, yet submit still reports it missing.
        // Validation therefore depends on the data from the pick, not on the visible text.
        assertEquals("Please fill the following details:\nEmployee name \n", toast());
    }

    // --- delivery check-in

    @Test
    public void deliveryChecksIn() throws Exception {
        MainActivity main = home(false);
        click(main, R.id.imageViewDelivery);
        Deliveries d = next(Deliveries.class);
        mediaPhoto(d);
        type(d, R.id.editTextDeliveryName, "Ravi Courier");
        type(d, R.id.editTextDeliveryMobile, "9876500011");
        type(d, R.id.editTextDeliveryCompanyName, "FastParcel");
        ((Spinner) d.findViewById(R.id.spinnerDeleivery)).setSelection(3);
        // Spinner position 3 is stored as the deliveryType Parcel, and host Daniel Brooks is sent
        // as empIdToMeet 32.
        pickHost(d, R.id.editTextEmployeeName, EmployeeListActivity.class, "Daniel Brooks");
        click(d, R.id.buttonDeliverySubmit);
        // The deliveries table already holds one record (the refusal test below still sees 1). A
        // successful submit therefore raises the count to 2, and the new record is read at index
        // 1.
        waitFor("delivery held", held("deliveries", 2));
        waitForToast("Check-in successful");
        next(MainActivity.class);
        JSONObject held = server.held("deliveries").getJSONObject(1);
        assertEquals("Ravi Courier", held.getString("name"));
        assertEquals("9876500011", held.getString("mobile"));
        assertEquals("FastParcel", held.getString("deliveryCompanyName"));
        assertEquals("Parcel", held.getString("deliveryType"));
        assertEquals("32", held.getString("empIdToMeet"));
        assertEquals("", held.getString("check_out"));
        assertEquals(server.held("uploads").getJSONObject(0).getString("name"), held.getString("imagename"));
    }

    @Test
    public void deliveryWithEmptyFieldsIsRefused() throws Exception {
        MainActivity main = home(false);
        click(main, R.id.imageViewDelivery);
        Deliveries d = next(Deliveries.class);
        mediaPhoto(d);
        type(d, R.id.editTextDeliveryName, "Ravi Courier");
        // Only the name is typed. The toast lists each missing field in form order, one per line,
        // and the deliveries count stays at its starting 1.
        click(d, R.id.buttonDeliverySubmit);
        assertEquals("Please fill the following details:\nSelect delivery type\nDelivery company name\nEmployee name \n", toast());
        assertEquals(1, server.held("deliveries").length());
    }

    @Test
    public void deliveryAsksForTheCameraWhenNotYetGranted() throws Exception {
        MainActivity main = home(false);
        // Camera permission is denied before the tile is clicked, so Deliveries has to request it
        // when it opens. The assertion checks that the last request names CAMERA alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.imageViewDelivery);
        Deliveries d = next(Deliveries.class);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(d).getLastRequestedPermission().requestedPermissions);
    }

    // --- event guest check-in and check-out

    @Test
    public void eventGuestChecksInAndOut() throws Exception {
        show_Events events = hubTile(hub(false), R.id.imageViewEvent, show_Events.class);
        ListView eventList = events.findViewById(R.id.listView);
        // The event row is found by its visible title, and its View button opens the guest list
        // for that event.
        row(eventList, "Annual Partner Meet").findViewById(R.id.buttonView).performClick();
        GuestListActivity guests = next(GuestListActivity.class);
        ListView list = guests.findViewById(R.id.lvEvent);
        row(list, "Lena Fischer");
        assertTrue(visibleText(list).contains("Omar Haddad"));
        assertEquals("IN", guestButton(list).getText().toString());

        // Each click sends one guest_checkins request. The first uses method
        // events_members_checkin with guest id 401 and flips the label to OUT; the second sends
        // events_members_checkout and flips it back to IN.
        guestButton(list).performClick();
        waitFor("guest check-in", held("guest_checkins", 1));
        // Waits on the label instead of asserting once, because the row changes only after the
        // server replies.
        waitFor("row shows OUT", buttonReads(list, "OUT"));
        waitForToast("Check-in successful");
        assertEquals("events_members_checkin", server.held("guest_checkins").getJSONObject(0).getString("method"));
        assertEquals("401", server.held("guest_checkins").getJSONObject(0).getString("guest_id"));

        guestButton(list).performClick();
        waitFor("guest check-out", held("guest_checkins", 2));
        waitFor("row shows IN", buttonReads(list, "IN"));
        waitForToast("Checkout successful");
        assertEquals("events_members_checkout", server.held("guest_checkins").getJSONObject(1).getString("method"));
    }

    // --- checkout by mobile from the home screen

    @Test
    public void checkoutByMobile() throws Exception {
        // custom_checkout is set to 0 before the home screen is opened. With this value the live
        // tile opens a mobile dialog (see askCheckout) instead of the live list.
        server.site("office").getJSONObject("login").put("custom_checkout", 0);
        askCheckout(home(false), "9855555602");
        // The dialog holding btnReCheckIn1 shows the visitor found for that mobile. Clicking the
        // button removes record 602 from the live table.
        Dialog out = dialogWith(R.id.btnReCheckIn1);
        assertTrue(visibleText(out.getWindow().getDecorView()).contains("Tom Becker"));
        out.findViewById(R.id.btnReCheckIn1).performClick();
        waitFor("checked out", notLive("602"));
        waitForToast("Checkout successful");
        next(MainActivity.class);
    }

    @Test
    public void checkoutByMobileSendsCollegeFeedback() throws Exception {
        // With college 1 the checkout dialog adds a feedback form whose inputs use the view ids
        // 201, 202 and 203.
        server.site("office").getJSONObject("login").put("custom_checkout", 0).put("college", 1);
        askCheckout(home(false), "9855555602");
        Dialog out = dialogWith(R.id.btnReCheckIn1);
        String form = visibleText(out.getWindow().getDecorView());
        assertTrue(form, form.contains("Feedback Form") && form.contains("Visit again"));
        ((EditText) out.findViewById(201)).setText("Friendly desk");
        ((Spinner) out.findViewById(202)).setSelection(1);
        RadioGroup again = out.findViewById(203);
        ((RadioButton) again.getChildAt(0)).setChecked(true);
        out.findViewById(R.id.btnReCheckIn1).performClick();
        waitFor("checked out", notLive("602"));
        waitForToast("Checkout successful");
        next(MainActivity.class);
        JSONObject visit = find(server.held("checkins"), "602");
        JSONArray feedback = new JSONArray(visit.getString("feedback"));
        // The feedback is sent as a JSON string of ID/VALUE pairs in field order: the text as
        // typed, spinner position 1 as Good, and the first radio button as Yes.
        assertEquals("[{\"ID\":201,\"VALUE\":\"Friendly desk\"},{\"ID\":202,\"VALUE\":\"Good\"},{\"ID\":203,\"VALUE\":\"Yes\"}]",
                feedback.toString());
    }

    @Test
    public void checkoutOfUnknownMobileIsRefused() throws Exception {
        server.site("office").getJSONObject("login").put("custom_checkout", 0);
        askCheckout(home(false), "9800011122");
        waitForToast("Visitor does not exist");
        // live still holds its two starting visitors, so the unknown number removed nothing.
        assertEquals(2, server.held("live").length());
    }

    // --- checkout from the live list

    @Test
    public void checkoutFromLiveList() throws Exception {
        MainActivity main = home(false);
        click(main, R.id.imgLive);
        LiveOfficeVisitor live = next(LiveOfficeVisitor.class);
        ListView list = live.findViewById(R.id.lvLive);
        // Tom Becker's Checkout button is clicked. After the server drops 602, the screen reopens
        // and the new list keeps Vikram Singh but no longer shows Tom.
        View tom = row(list, "Tom Becker");
        assertTrue(visibleText(list).contains("Vikram Singh"));
        tom.findViewById(R.id.btnCheckout).performClick();
        waitFor("checked out", notLive("602"));
        waitForToast("Checkout successful");
        ListView again = next(LiveOfficeVisitor.class).findViewById(R.id.lvLive);
        row(again, "Vikram Singh");
        assertTrue(!visibleText(again).contains("Tom Becker"));
    }

    // --- steps

    private static <T extends Activity> T hubTile(Activity hub, int tile, Class<T> screen) throws Exception {
        // Clicks a tile on the given screen and returns the next started screen of the requested
        // class.
        click(hub, tile);
        return next(screen);
    }

    /** Types the mobile into the home screen's checkout dialog and sends it. */
    private static void askCheckout(MainActivity main, String mobile) {
        // With custom_checkout 0 this tile opens the mobile dialog, taken here as the latest
        // dialog. checkoutFromLiveList leaves the flag alone and gets the live list instead.
        click(main, R.id.imgLive);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edtDialogueMobile)).setText(mobile);
        ask.findViewById(R.id.btnDialogueOk).performClick();
    }

    /** The camera app writes the photo into the file behind the MediaStore entry that the screen made; the screen uploads it. */
    private static void mediaPhoto(Activity a) throws Exception {
        // peek leaves the camera request queued for takePhoto. EXTRA_OUTPUT is the content Uri of
        // the MediaStore row the screen inserted, and its DATA column gives the path where the
        // JPEG must appear.
        ShadowActivity.IntentForResult request = shadowOf(a).peekNextStartedActivityForResult();
        assertNotNull("a camera request", request);
        Cursor entry = a.getContentResolver().query((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        assertTrue("a MediaStore entry", entry != null && entry.moveToFirst());
        File file = new File(entry.getString(entry.getColumnIndex(MediaStore.Images.Media.DATA)));
        entry.close();
        // The parent folder is created before writing. An 8x8 bitmap is enough to give the upload
        // a real JPEG.
        file.getParentFile().mkdirs();
        FileOutputStream jpeg = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        jpeg.close();
        takePhoto(a);
        // The wait expects exactly one upload, so it holds only when no photo had been uploaded
        // before this one.
        waitFor("photo upload", held("uploads", 1));
    }

    private static Button guestButton(ListView list) throws Exception {
        // Looks up the Lena Fischer row again on every call, so each read gets the row as the list
        // currently shows it.
        return row(list, "Lena Fischer").findViewById(R.id.btnCheckIn);
    }

    private static Callable<Boolean> buttonReads(final ListView list, final String text) {
        // The polling condition for the guest button label. It reads through guestButton on every
        // call to see the current row.
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text.equals(guestButton(list).getText().toString());
            }
        };
    }

    private static Callable<Boolean> held(final String table, final int count) {
        // True once the named server table holds exactly count records. A count above the target
        // never satisfies it.
        return new Callable<Boolean>() {
            public Boolean call() {
                return server.held(table).length() == count;
            }
        };
    }

    private static Callable<Boolean> notLive(final String id) {
        // True once no live record has the given id, that is, once the visitor is checked out.
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return find(server.held("live"), id) == null;
            }
        };
    }

    private static JSONObject find(JSONArray records, String id) throws Exception {
        // A linear search on the string id field that returns null when nothing matches, which
        // notLive relies on. A record without an id makes getString throw a JSONException.
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("id").equals(id)) return records.getJSONObject(i);
        }
        return null;
    }
}
