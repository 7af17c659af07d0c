/*
 * Exercises the factory guard's day-to-day screens through the app's own activities: live and
 * expected visitors, employee QR attendance (online and offline), stock entries and deliveries.
 * Each test may seed or change the server's site data first, starts from the home or hub tile and
 * follows the app from screen to screen with next(). It then checks two things: what the screen
 * shows (list rows, toasts, enabled buttons) and what the server's held tables received.
 * Background work is awaited with waitFor, waitForToast or settle. The private helpers at the end
 * read list rows, tap a row's button and pick rows or visitor numbers out of held JSON tables.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.factory.RelationFactoryActivity;
import com.factory.checkin.EmployeeCheckinQrActivity;
import com.factory.delivery.DeliveryFacActivity;
import com.factory.stock.AddStockDetailsActivity;
import com.factory.stock.EditStockActivity;
import com.factory.stock.StockLiveActivity;
import com.factory.visitors.ExpectedActivity;
import com.factory.visitors.LiveFacActivity;
import com.factory.visitors.SearchActivity;
import com.main.MainActivity;
import com.selvotia.ConstantClass;
import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;
import com.syrator.EmpCheckinActivity;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Factory jobs: live visitors, expected visitors, employee QR attendance, stock, deliveries. */
public class FactoryOperationsJobsTest extends AppTest {
    // the seeded employee Meera Shah's QR code: employee code, then the factory id (EmpCheckinActivity)
    static final String MEERA_QR = "{code:FEMP21,factory_id:5}";

    @Test
    public void liveVisitorsSearchAndCheckout() throws Exception {
        // Adds a second open factory check-in (empty check_out) beside the seeded one, so the live
        // list starts with two visitors and checkout can be tested both with and without the last
        // row.
        server.site("tables").getJSONArray("checkins").put(new JSONObject().put("id", "503").put("site", "factory")
                .put("factory_id", "5").put("visitor_name", "Zoya Khan").put("visitor_no", "9844444503")
                .put("visitor_type", "Service").put("check_in", "2024-01-11 09:10:00").put("check_out", ""));
        click(home(true), R.id.imgLive);
        LiveFacActivity live = next(LiveFacActivity.class);
        ListView list = live.findViewById(R.id.lvLive);
        // The list loads in the background, so its rows are polled rather than read at once.
        waitFor("the live list", () -> rows(list).contains("Zoya Khan"));
        assertTrue(rows(list), rows(list).contains("Anil Mehta"));
        click(live, R.id.imgSearch);
        type(live, R.id.edtSearch, "zoya");
        // Checked straight after typing with no wait, so the search must filter the rows as the
        // text changes.
        assertFalse(rows(list), rows(list).contains("Anil Mehta"));
        // tapRow fails unless the row exists and its checkout button is enabled.
        tapRow(list, "Zoya Khan", R.id.btnCheckout);
        waitFor("the list without Zoya", () -> !rows(list).contains("Zoya Khan") && rows(list).contains("Anil Mehta"));
        // mobiles lists the visitor numbers of the held live rows for the factory site; after one
        // checkout only the other visitor's number should remain.
        assertEquals("[\"9844444502\"]", mobiles(server.held("live"), "factory"));
        tapRow(list, "Anil Mehta", R.id.btnCheckout); // the last one
        waitFor("the empty list", () -> !rows(list).contains("Anil Mehta"));
        assertEquals("Login successful", toast()); // and no error since
        // Checking out the last visitor must leave no factory rows at all in the held live table,
        // shown as an empty JSON array.
        assertEquals("[]", mobiles(server.held("live"), "factory"));
    }

    @Test
    public void expectedVisitorListAndCheckin() throws Exception {
        click(hub(true), R.id.imageViewExpected);
        ExpectedActivity expected = next(ExpectedActivity.class);
        ListView list = expected.findViewById(R.id.lvexpected);
        waitFor("the expected list", () -> rows(list).contains("Neha Joshi"));
        tapRow(list, "Neha Joshi", R.id.btnCheckInExpected);
        next(RelationFactoryActivity.class);
        assertEquals("Successfully checked in.", toast());
        // Checking in an expected visitor must both stamp the expected row as arrived and create a
        // live row under the same mobile.
        assertFalse(row(server.held("expected"), "id", "701").getString("arrived").isEmpty());
        assertEquals("Neha Joshi", row(server.held("live"), "visitor_no", "9866666701").getString("visitor_name"));
    }

    @Test
    public void employeeQrChecksInThenOut() throws Exception {
        click(hub(true), R.id.imageViewEmployee);
        // The first scan of an employee with no open attendance row counts as check-in.
        showQr(next(EmpCheckinActivity.class), MEERA_QR);
        RelationFactoryActivity back = next(RelationFactoryActivity.class);
        assertEquals("Employee check-in successful", toast());
        JSONObject in = row(server.held("attendance"), "emp_id", "FEMP21");
        assertTrue(in.toString(), in.getString("check_in").length() > 0 && in.getString("check_out").isEmpty());
        click(back, R.id.imageViewEmployee);
        showQr(next(EmpCheckinActivity.class), MEERA_QR);
        next(RelationFactoryActivity.class);
        assertEquals("Employee checkout successful", toast());
        // The second scan closes the same attendance row instead of adding one, so the table still
        // holds exactly one row, now with check_out filled.
        assertEquals(1, server.held("attendance").length());
        assertFalse(row(server.held("attendance"), "emp_id", "FEMP21").getString("check_out").isEmpty());
    }

    @Test
    public void employeeQrOfAnotherFactoryIsRefused() throws Exception {
        click(hub(true), R.id.imageViewEmployee);
        EmpCheckinActivity scanner = next(EmpCheckinActivity.class);
        // Same employee code, but a factory id other than the seeded factory's 5, so the scanner
        // must refuse it locally.
        showQr(scanner, "{code:FEMP21,factory_id:9}");
        assertEquals("This QR code does not belong to this factory", toast());
        // settle drains the queued background tasks first, so a stray attendance upload would
        // already be counted below.
        settle();
        assertEquals(0, server.held("attendance").length());
        // After a refusal the scanner stays open, and the next scan is still read and completes
        // normally.
        assertFalse(scanner.isFinishing());
        showQr(scanner, MEERA_QR); // the next badge is read
        next(RelationFactoryActivity.class);
    }

    @Test
    public void unknownEmployeeQrIsRefused() throws Exception {
        click(hub(true), R.id.imageViewEmployee);
        EmpCheckinActivity scanner = next(EmpCheckinActivity.class);
        showQr(scanner, "{code:FEMP99,factory_id:5}");
        assertEquals("Employee record not found.", toast());
        settle();
        assertEquals(0, server.held("attendance").length());
        showQr(scanner, MEERA_QR); // the next badge is read
        next(RelationFactoryActivity.class);
    }

    @Test
    public void employeeQrRefusedByTheServerTakesTheNextBadge() throws Exception {
        click(hub(true), R.id.imageViewEmployee);
        EmpCheckinActivity scanner = next(EmpCheckinActivity.class);
        // Removing the employee from the server's factory data after the scanner has opened makes
        // the server side refuse the scan. The row is put back before the second scan so that scan
        // succeeds.
        JSONObject meera = (JSONObject) server.site("factory").getJSONArray("employee").remove(0); // after the data refresh
        showQr(scanner, MEERA_QR);
        waitForToast("Some error occurred");
        // The progress dialog must be closed after the error, or the scanner would be left
        // blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.site("factory").getJSONArray("employee").put(meera);
        showQr(scanner, MEERA_QR); // the next badge is read
        next(RelationFactoryActivity.class);
    }

    @Test
    public void offlineQrAttendanceInAndOutIsUploadedAtLogout() throws Exception {
        click(hub(true), R.id.imageViewEmployeeQr);
        EmployeeCheckinQrActivity scanner = next(EmployeeCheckinQrActivity.class);
        // The same badge is scanned twice: the first scan records entry and the second records
        // exit.
        for (int scan = 0; scan < 2; scan++) { // in, then out
            // Resetting the toasts makes toast() return this scan's message rather than the
            // previous one.
            ShadowToast.reset();
            showQr(scanner, "{\"unique_code\":\"FEMP22\",\"factory_id\":\"5\"}");
            // Advances the main looper clock three seconds so delayed work posted by the scanner
            // runs before the toast is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("Employee entry successfully", toast());
        }
        // Offline scanning sends nothing; both scans stay in local storage until the login step
        // below.
        assertEquals(0, server.held("attendance").length());
        scanner.onBackPressed();
        next(RelationFactoryActivity.class).onBackPressed();
        menu(next(MainActivity.class), R.id.action_login);
        next(LoginRegActivity.class);
        // The upload starts in the background after the login screen opens, so the test polls
        // until a row arrives.
        waitFor("the attendance upload", () -> server.held("attendance").length() > 0);
        // The entry and exit scans arrive merged as one batch row carrying both times.
        assertEquals(1, server.held("attendance").length());
        JSONObject up = row(server.held("attendance"), "emp_id", "FEMP22");
        assertEquals("batch", up.getString("source"));
        assertFalse(up.toString(), up.getString("emp_checkintime").isEmpty() || up.getString("emp_checkouttime").isEmpty());
        ConstantClass stored = new ConstantClass(RuntimeEnvironment.getApplication());
        // syncAttendance reads the locally stored rows; once it is empty, the rows that were sent
        // have been deleted from the device.
        waitFor("the sent rows deleted", () -> stored.syncAttendance().length() == 0);
    }

    @Test
    public void leavingTheQrScannerAfterAScanReleasesTheCamera() throws Exception {
        click(hub(true), R.id.imageViewEmployeeQr);
        EmployeeCheckinQrActivity scanner = next(EmployeeCheckinQrActivity.class);
        showQr(scanner, "{\"unique_code\":\"FEMP22\",\"factory_id\":\"5\"}");
        scanner.onBackPressed();
        // Robolectric does not run the rest of the lifecycle on back press, so pause is called by
        // hand; that is where the camera should be let go.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scanner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // mCamera is private to the scanner view, so reflection reads it; null means the camera
        // was released.
        Field camera = BarcodeScannerView.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        assertNull(camera.get(find(scanner.getWindow().getDecorView(), BarcodeScannerView.class)));
    }

    @Test
    public void stockListAddSearchAndEdit() throws Exception {
        click(hub(true), R.id.imageViewStock);
        StockLiveActivity stock = next(StockLiveActivity.class);
        waitFor("the stock list", () -> rows(stock.findViewById(R.id.lvLiveStock)).contains("Steel rods"));
        click(stock, R.id.btnAddStock);
        AddStockDetailsActivity add = next(AddStockDetailsActivity.class);
        click(add, R.id.imgStock);
        // The photo is uploaded as soon as it is taken, before submit, so one upload is held once
        // background work settles.
        takePhoto(add);
        settle();
        assertEquals(1, server.held("uploads").length());
        type(add, R.id.edtStockName, "Cement bags");
        type(add, R.id.edtDriverName, "Ramesh Yadav");
        type(add, R.id.edtVehicleNo, "MH12XY9090");
        type(add, R.id.edtStockQty, "40");
        type(add, R.id.edtUnit, "bags");
        type(add, R.id.edtStockAmt, "16000");
        click(add, R.id.btnSubmitStock);
        StockLiveActivity list = next(StockLiveActivity.class);
        assertEquals("Stock added", toast());
        ListView lv = list.findViewById(R.id.lvLiveStock);
        waitFor("both entries", () -> rows(lv).contains("Cement bags") && rows(lv).contains("Steel rods"));
        JSONObject added = row(server.held("stock"), "stock_name", "Cement bags");
        // Quantity, unit and vehicle number are joined into one string so a single assertion shows
        // all three on failure.
        assertEquals("40 bags MH12XY9090", added.getString("stock_qty") + " " + added.getString("unit") + " " + added.getString("vehicle_no"));
        // The stock row references the uploaded photo by the name the server stored it under.
        assertEquals(server.held("uploads").getJSONObject(0).getString("name"), added.getString("load_image"));

        click(list, R.id.imgSearch);
        type(list, R.id.edtSearch, "cement");
        assertFalse(rows(lv), rows(lv).contains("Steel rods"));
        tapRow(lv, "Cement bags", R.id.btnStockupdate);
        EditStockActivity edit = next(EditStockActivity.class);
        type(edit, R.id.edtStockQty, "38");
        type(edit, R.id.edtBadQty, "2");
        click(edit, R.id.btnUpdateStock);
        ListView after = next(StockLiveActivity.class).findViewById(R.id.lvLiveStock);
        assertEquals("Stock updated", toast());
        // The edited entry shows its new quantity, and the other entry keeps its own text, proving
        // the edit touched only one row.
        waitFor("the edited entry", () -> rows(after).contains("38 bags") && rows(after).contains("120 kg"));
        JSONObject edited = row(server.held("stock"), "stock_name", "Cement bags");
        assertEquals("38 2 bags", edited.getString("stock_qty") + " " + edited.getString("bad_qty") + " " + edited.getString("unit"));
        // Row 1001 is the other stock entry; its quantity must be unchanged by the edit.
        assertEquals("120", row(server.held("stock"), "id", "1001").getString("stock_qty"));
    }

    @Test
    public void deliveryCheckin() throws Exception {
        DeliveryFacActivity delivery = deliveryWithPhoto();
        type(delivery, R.id.editTextDeliveryName, "Vijay Pawar");
        type(delivery, R.id.editTextDeliveryMobile, "9888888902");
        type(delivery, R.id.editTextDeliveryCompanyName, "FastFreight");
        select(delivery.findViewById(R.id.spinnerDeleivery), "Parcel");
        pickHost(delivery, R.id.editTextEmployeeName, SearchActivity.class, "Meera Shah");
        click(delivery, R.id.buttonDeliverySubmit);
        next(MainActivity.class);
        assertEquals("Check-in successful", toast());
        JSONObject d = row(server.held("deliveries"), "mobile", "9888888902");
        // Site and factory id come from the logged-in factory, while host id, name and mobile come
        // from the picked employee. All eight fields are joined for one assertion.
        assertEquals("factory 5 Vijay Pawar FastFreight Parcel 21 Meera Shah 9811111121", d.getString("site") + " " + d.getString("factory_id")
                + " " + d.getString("name") + " " + d.getString("deliveryCompanyName") + " " + d.getString("deliveryType")
                + " " + d.getString("empIdToMeet") + " " + d.getString("emp_name") + " " + d.getString("emp_mobile"));
        // The delivery references the photo taken on opening the screen by its stored upload name.
        assertEquals(server.held("uploads").getJSONObject(0).getString("name"), d.getString("imagename"));
    }

    @Test
    public void deliveryWithShortMobileAndMissingFieldsIsRefused() throws Exception {
        DeliveryFacActivity delivery = deliveryWithPhoto();
        type(delivery, R.id.editTextDeliveryName, "Vijay Pawar");
        type(delivery, R.id.editTextDeliveryMobile, "98888");
        select(delivery.findViewById(R.id.spinnerDeleivery), "Parcel");
        click(delivery, R.id.buttonDeliverySubmit);
        String shown = toast();
        // One toast must name every failing field at once: the short mobile and the two blank
        // fields.
        assertTrue(shown, shown.contains("Mobile") && shown.contains("Delivery company name") && shown.contains("Employee name"));
        settle();
        assertEquals(1, server.held("deliveries").length());
        // The screen stays open after the refusal so the guard can correct the entries.
        assertFalse(delivery.isFinishing());
    }

    // --- steps

    /** The delivery screen from the home tile, its opening photo taken and uploaded. */
    private static DeliveryFacActivity deliveryWithPhoto() throws Exception {
        click(home(true), R.id.imageViewDelivery);
        DeliveryFacActivity delivery = next(DeliveryFacActivity.class);
        // Submit looks disabled until the photo is uploaded; the wait below ends only when it
        // becomes enabled.
        assertLooksDisabled(delivery.findViewById(R.id.buttonDeliverySubmit));
        takePhoto(delivery);
        waitFor("the photo upload", () -> delivery.findViewById(R.id.buttonDeliverySubmit).isEnabled());
        return delivery;
    }

    /** Waits until the background tasks started so far have ended and their results reached the screen. */
    private static void settle() throws Exception {
        // A one-element array lets the lambda set a flag. The synchronized blocks make the write
        // on the executor thread visible to the polling thread.
        final boolean[] ran = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { synchronized (ran) { ran[0] = true; } });
        waitFor("the background tasks", () -> { synchronized (ran) { return ran[0]; } });
        // Results of finished tasks are posted to the main looper, so idling it applies them to
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the rows the list shows, laid out as on the screen. */
    private static String rows(ListView list) {
        // populateItems makes the adapter's rows real child views; without it visibleText would
        // miss rows not yet laid out.
        shadowOf(list).populateItems();
        return visibleText(list);
    }

    private static void tapRow(ListView list, String text, int button) {
        shadowOf(list).populateItems();
        View row = shadowOf(list).findItemContainingText(text);
        // Fails with the searched text if no row contains it or the row's button is disabled.
        assertTrue(text, row != null && row.findViewById(button).isEnabled());
        row.findViewById(button).performClick();
    }

    /**
     * Returns the first row whose value, read with optString, equals the given one. A missing key
     * reads as an empty string, so it matches only an empty value.
     */
    private static JSONObject row(JSONArray table, String key, String value) throws Exception {
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).optString(key).equals(value)) return table.getJSONObject(i);
        }
        // The message includes the whole table so a failure shows what was actually held.
        throw new AssertionError("no " + key + "=" + value + " in " + table);
    }

    private static String mobiles(JSONArray table, String site) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            // Rows of other sites are skipped, so only this site's visitor numbers are listed.
            if (table.getJSONObject(i).optString("site").equals(site)) out.put(table.getJSONObject(i).optString("visitor_no"));
        }
        return out.toString();
    }
}
