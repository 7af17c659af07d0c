/*
 * Drives screens that no menu path reaches by building each one from an explicit intent, mostly
 * after a full office login through home. The screens are a visitor badge, a custom visitor form,
 * an event's guest list, the older office login screen, and the splash that a screen-off broadcast
 * brings back. Each test acts on the screen, then checks what it shows and what the server holds
 * afterwards through server.held and server.site. It waits with waitFor wherever the app answers
 * from a background request.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.main.MainActivity;
import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;
import com.pelravex.digitalgorkha.sigmwithdg.splash.SplashActivity;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.event_visitor;
import com.syrator.CustomFormActivity;
import com.valdatro.LoginActivity;
import com.valdatro.showBatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Screens started only by an explicit intent: badge, custom form, event guests, legacy login, screen-off receiver. */
public class ExplicitScreensJobsTest extends AppTest {

    private static CustomFormActivity customForm() throws Exception {
        // A full office login and data refresh runs first; the form is then built directly rather
        // than reached from another screen.
        home(false);
        return Robolectric.buildActivity(CustomFormActivity.class).setup().get();
    }

    private static LoginActivity legacyLogin(String password) {
        // Returns right after the click; the caller waits for the reply.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.editTextUsername, OFFICE_USER);
        type(a, R.id.editTextPassword, password);
        click(a, R.id.buttonLogin);
        return a;
    }

    // the badge of a past visitor shows their data and goes to the server
    @Test
    public void badgeShownAndUploaded() throws Exception {
        home(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), showBatch.class).putExtra("showFromLink", "yes")
                .putExtra("_id", "601").putExtra("name", "Sara Lopez").putExtra("comingfrom", "Lopez Logistics")
                .putExtra("checkInDate", "2024-01-10").putExtra("checkInTime", "11:00")
                .putExtra("imagename", "sara.jpg").putExtra("visitor_signature_name", "sara_sign.png");
        showBatch badge = Robolectric.buildActivity(showBatch.class, intent).setup().get();
        // The badge HTML is read back from the last loadDataWithBaseURL call on its WebView.
        String html = shadowOf((WebView) badge.findViewById(R.id.webViewBadge)).getLastLoadDataWithBaseURL().data;
        // The image and signature names must appear with the officeupload/ prefix, alongside the
        // visitor fields from the intent.
        for (String s : new String[]{"Sara Lopez", "Lopez Logistics", "2024-01-10", "11:00", "officeupload/sara.jpg", "officeupload/sara_sign.png"})
            assertTrue(s, html.contains(s));
        waitFor("the badge upload", () -> server.held("badges").length() > 0);
        JSONObject held = server.held("badges").getJSONObject(0);
        assertEquals("601", held.getString("_id"));
        // The uploaded markup must match the shown markup exactly; the key is spelled as the
        // server's field name.
        assertEquals(html, held.getString("sign_hmtl_text"));
    }

    // the custom fields of the data refresh, filled and submitted, reach the server with the visitor
    @Test
    public void customFormSubmitted() throws Exception {
        // The count is taken before the form runs, so the new entry is found at index before even
        // if the server already holds check-ins.
        final int before = server.held("checkins").length();
        CustomFormActivity form = customForm();
        // The visitor's details go in the "factory" preferences, and the assertions below show
        // they travel with the form.
        form.getSharedPreferences("factory", 0).edit().putString("name", "Mira Sen").putString("mobile", "9812345670")
                .putString("purpose", "Interview").putString("emp_id", "31").putString("emp_name", "Priya Nair").commit();
        // Ids 111 and 112 are the view ids of the two custom fields, and the same numbers come
        // back as ID in the sent values.
        EditText company = form.findViewById(111);
        assertEquals("Company", company.getHint().toString());
        company.setText("Acme");
        Spinner floor = form.findViewById(112);
        // Position 0 holds the prompt "Floor"; selecting position 2 sends "First", as checked
        // below.
        assertEquals("Floor", floor.getSelectedItem());
        floor.setSelection(2);
        find(form.findViewById(R.id.linearLayout), Button.class).performClick();
        // The toast text serves as its own failure message.
        assertTrue(toast(), toast().startsWith("Values-JsonArray->"));
        waitFor("the form on the server", () -> server.held("checkins").length() > before);
        JSONObject held = server.held("checkins").getJSONObject(before);
        assertEquals("office", held.getString("site"));
        assertEquals(OFFICE_USER, held.getString("username"));
        assertEquals("Mira Sen 9812345670 Interview 31 Priya Nair", held.getString("name") + " " + held.getString("contact_no") + " "
                + held.getString("purpose") + " " + held.getString("employeetovisit") + " " + held.getString("employeename"));
        // addon_details holds the values as a JSON array inside a string, so it is parsed a second
        // time. Entries follow field order, with the text field first.
        JSONArray values = new JSONArray(held.getString("addon_details"));
        assertEquals("Acme", values.getJSONObject(0).getString("VALUE"));
        assertEquals(111, values.getJSONObject(0).getInt("ID"));
        assertEquals("First", values.getJSONObject(1).getString("VALUE"));
        assertEquals(112, values.getJSONObject(1).getInt("ID"));
    }

    @Test
    public void customFormRequiredFieldEmpty() throws Exception {
        int before = server.held("checkins").length();
        CustomFormActivity form = customForm();
        // Submitting with every field empty must raise the toast and the field error without
        // sending anything.
        find(form.findViewById(R.id.linearLayout), Button.class).performClick();
        assertEquals("Please fill/select data ", toast());
        assertEquals("Please fill blank", ((EditText) form.findViewById(111)).getError().toString());
        // Idling lets any queued request start before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.held("checkins").length());
    }

    // an event's guests are listed; one checks in, the server holds it and the row turns to OUT
    @Test
    public void eventGuestCheckin() throws Exception {
        event_visitor screen = eventGuests();
        ListView list = screen.findViewById(R.id.listView);
        // Two guests are laid out, and the second is already checked in, so it offers OUT.
        assertEquals(2, list.getChildCount());
        String text = visibleText(list);
        assertTrue(text, text.contains("Lena Fischer") && text.contains("PM401") && text.contains("Omar Haddad"));
        assertEquals("OUT", ((Button) list.getChildAt(1).findViewById(R.id.buttonCheckin)).getText().toString());
        Button lena = list.getChildAt(0).findViewById(R.id.buttonCheckin);
        assertEquals("IN", lena.getText().toString());
        lena.performClick();
        waitForToast("Check-in successful");
        JSONObject held = server.held("guest_checkins").getJSONObject(0);
        assertEquals("401", held.getString("guest_id"));
        assertEquals("events_members_checkin", held.getString("method"));
        assertEquals("41", held.getString("event_id"));
        assertEquals("OUT", lena.getText().toString());
        // Searching rebuilds the rows from the list's data, so OUT here shows the check-in was
        // kept in the data, not only on the button.
        type(screen, R.id.inputSearch, "Lena"); // the rows are rebuilt: she stays checked in
        shadowOf(list).populateItems();
        assertEquals("OUT", ((Button) list.getChildAt(0).findViewById(R.id.buttonCheckin)).getText().toString());
    }

    // when a checked-in guest checks out, the row taken over by a guest not checked in reads IN
    @Test
    public void eventGuestCheckoutLeavesTheNextRowIn() throws Exception {
        // The seed is changed on the server before the screen loads it: the first guest gets a
        // check-in time and the second a zero one.
        JSONArray guests = server.site("office").getJSONArray("guests");
        guests.getJSONObject(0).put("whencheckedin", "2024-01-11 09:00:00");
        guests.getJSONObject(1).put("whencheckedin", "0000-00-00 00:00:00");
        event_visitor screen = eventGuests();
        ListView list = screen.findViewById(R.id.listView);
        // Tapping the first row checks that guest out.
        list.getChildAt(0).findViewById(R.id.buttonCheckin).performClick();
        waitForToast("Checkout successful");
        shadowOf(list).populateItems();
        assertTrue(visibleText(list).contains("Omar Haddad"));
        // After the checkout, the first row belongs to a guest who is not checked in, and it must
        // read IN rather than keep the OUT of the row it replaced.
        assertEquals("IN", ((Button) list.getChildAt(0).findViewById(R.id.buttonCheckin)).getText().toString());
        type(screen, R.id.inputSearch, "Lena"); // back through the search, not checked in
        shadowOf(list).populateItems();
        assertEquals("IN", ((Button) list.getChildAt(0).findViewById(R.id.buttonCheckin)).getText().toString());
    }

    /** The guest list of event 41, opened after an office login, its rows laid out. */
    private static event_visitor eventGuests() throws Exception {
        home(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), event_visitor.class).putExtra("event_id", "41");
        event_visitor screen = Robolectric.buildActivity(event_visitor.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.listView);
        // Waits until the screen has set an adapter, then lays out the rows so getChildAt can read
        // them.
        waitFor("the guest list", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return screen;
    }

    // the legacy office login posts to second_login and keeps the office and its employees
    @Test
    public void legacyLoginLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final SharedPreferences reception = app.getSharedPreferences("receptionId", 0);
        legacyLogin(OFFICE_PASSWORD);
        // Waits until the reception id is stored, which marks the login's reply as handled.
        waitFor("the stored login", () -> !reception.getString("receptionId", "").isEmpty());
        assertEquals("7", reception.getString("receptionId", ""));
        assertEquals("Harbour House", reception.getString("client_name", ""));
        assertEquals(OFFICE_USER, reception.getString("username", ""));
        // The employees from the login reply are kept in the local database: two rows.
        assertEquals(2, new MyDBHandler(app, null, null, 1).fetchAllEmployees().getCount());
        // next drains every intent it sees, so MainActivity must be started by the LoginActivity
        // built here, not earlier.
        next(LoginActivity.class);
        next(MainActivity.class);
    }

    // a double tap sends two logins: once both are answered no wait dialog is left over the screen
    @Test
    public void legacyLoginWrongPassword() throws Exception {
        // legacyLogin clicks once and this line clicks again, so two logins with the wrong
        // password are in flight.
        click(legacyLogin("wrong"), R.id.buttonLogin);
        waitForToast("Email or Password does not match.");
        // Every dialog ever shown must be closed, so neither request leaves its wait dialog up.
        waitFor("the wait dialogs closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("receptionId", 0).getString("receptionId", ""));
        // After the failed login nothing is stored and no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // after the app starts, the screen turning off brings back the splash, which shows the login
    // screen before a login and the home screen after it
    @Test
    public void screenOffBringsBackHome() throws Exception {
        // A new process starts with the flag clear; Robolectric keeps it from an earlier test of this JVM.
        Field registered = SplashActivity.class.getDeclaredField("screenReceiverOn");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        // Before any login, the splash leads to the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginRegActivity.class);
        screenOff();
        next(LoginRegActivity.class);
        home(false);
        // After a login, the splash brought back by the screen turning off leads to the home
        // screen, titled with the office's client name.
        screenOff();
        assertEquals("Harbour House", ((TextView) next(MainActivity.class).findViewById(R.id.txtTittle)).getText().toString());
    }

    /** The screen turns off; the splash that the receiver starts is started as Android would. */
    private static void screenOff() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast; the receiver must have started this app package's splash
        // in a new task.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelravex.digitalgorkha.signwithdg", started.getComponent().getPackageName());
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The splash is built with that intent so it carries on to its next screen, which the
        // caller's next picks up.
        Robolectric.buildActivity(SplashActivity.class, started).setup();
    }
}
