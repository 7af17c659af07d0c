/*
 * Drives factory visitor check-in from the guard's side. This covers the first-time path (mobile,
 * OTP, photo, details, host, custom form, signature) and the refusals before and after
 * verification. It also covers returning and expected visitors found at verification, the
 * previous-visitor search and both watch-lists. Each test begins with countSeed, which records how
 * many check-ins the server already held. checkin then scans only rows past that index, newest
 * first, so seeded rows never satisfy or spoil an assertion. The step helpers at the end chain the
 * screens a visitor passes through, and the small finders read OTPs, counts and uploads from the
 * held tables.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.factory.visitors.FactoryFTCheckinActivity;
import com.factory.visitors.LiveFacActivity;
import com.factory.visitors.PreviousVisitorActivity;
import com.factory.visitors.RecheckInActivity;
import com.factory.visitors.SearchActivity;
import com.main.MainActivity;
import com.syrator.CameraPreviewActivity;
import com.syrator.CaptureSignature;
import com.syrator.MeetingActivity;
import com.syrator.WhoareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Factory visitor jobs: first-time, returning, expected and previous visitors, the host picker. */
public class FactoryVisitorJobsTest extends AppTest {
    /**
     * Mobiles whose roles come from the seeded site data: one unknown, one with a past visit, one
     * already live, one expected, one on the factory watch-list and one for the employee
     * watch-list.
     */
    static final String NEW = "9812345678", RETURNING = "9844444501", LIVE = "9844444502", EXPECTED = "9866666701",
            FACTORY_DENIED = "9899999901", HOST_DENIED = "9899999902";
    /**
     * Index of the first check-in row made by the current test; set before each test.
     */
    int seeded;

    @Before
    public void countSeed() {
        // Taken before any test step runs, so rows the test creates always sit at or past this
        // index.
        seeded = server.held("checkins").length();
    }

    // --- first-time visitor: mobile, OTP, photo, details, host, custom form, signature, live list

    @Test
    public void firstTimeVisitorChecksIn() throws Exception {
        WhoareActivity who = details(NEW);
        // The details screen arrives with the verified mobile already filled in.
        assertEquals(NEW, ((EditText) who.findViewById(R.id.edtMobile)).getText().toString());
        type(who, R.id.edtName, "Asha Verma");
        type(who, R.id.edtEmail, "asha@acme.test");
        type(who, R.id.edtvehicle, "MH01AV2024");
        // The OTP the server issued for this mobile is typed, so verification succeeds.
        type(who, R.id.edtMyOTP, otp(NEW));
        ((Spinner) who.findViewById(R.id.spnrPurpose)).setSelection(2);
        pickHost(who, R.id.btnSelectHostdetails, SearchActivity.class, "Arjun Rao");
        click(who, R.id.btnNextFirst);

        // The factory's custom form opens next; its generated fields carry the ids 101, 102 and
        // 103.
        MeetingActivity meeting = next(MeetingActivity.class); // the factory's custom form is on
        ((Spinner) meeting.findViewById(102)).setSelection(1);
        ((ViewGroup) meeting.findViewById(103)).getChildAt(0).performClick(); // the last row, a radio field
        ViewGroup form = meeting.findViewById(R.id.linearLayout);
        // The form's last child is its submit control; the first tap is made with the required
        // text field still blank.
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("Please fill/select data ", toast()); // the required company is blank
        // The blank required field is marked with an error as well as the toast.
        assertEquals("Please fill blank", ((EditText) meeting.findViewById(101)).getError().toString());
        ((EditText) meeting.findViewById(101)).setText("Acme Tools");
        form.getChildAt(form.getChildCount() - 1).performClick();

        CaptureSignature sign = next(CaptureSignature.class);
        signOn(sign.findViewById(R.id.signaturePad));
        click(sign, R.id.btnDone);
        MainActivity home = next(MainActivity.class);
        assertEquals("Check-in successful", toast());

        JSONObject in = checkin(NEW);
        assertEquals("Asha Verma", in.getString("visitor_name"));
        assertEquals("Business Meeting", in.getString("visitor_type"));
        // The id of the host picked on the details screen is stored as factuser_id.
        assertEquals("22", in.getString("factuser_id"));
        assertEquals("asha@acme.test", in.getString("visitor_email"));
        assertEquals("MH01AV2024", in.getString("vehicle_no"));
        assertEquals("", in.getString("check_out"));
        assertTrue(in.getString("visitor_addon_details"), in.getString("visitor_addon_details").contains("Acme Tools"));
        // The radio field's answer is kept in the add-on details as its field id and chosen value.
        assertTrue(in.getString("visitor_addon_details"), in.getString("visitor_addon_details").contains("{\"ID\":103,\"VALUE\":\"Yes\"}"));
        // uploaded checks that a file under that name is held with a non-zero size, for both the
        // photo and the signature.
        assertTrue(uploaded(in.getString("image")));
        assertTrue(uploaded(in.getString("signature")));

        click(home, R.id.imgLive);
        LiveFacActivity live = next(LiveFacActivity.class);
        // The new visitor must then appear as a row of the live list.
        row((ListView) live.findViewById(R.id.lvLive), "Asha Verma");
    }

    @Test
    public void tooShortMobileIsRefused() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        // Only five digits, so the screen refuses locally: no OTP is issued and no screen opens.
        type(ft, R.id.edtOTPMainMobile, "98123");
        click(ft, R.id.btnSendOTP);
        assertEquals("Please Enter Valid Mobile No.", toast());
        assertEquals(0, server.held("otps").length());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void factoryWatchListNumberIsDenied() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        type(ft, R.id.edtOTPMainMobile, FACTORY_DENIED);
        click(ft, R.id.btnSendOTP);
        // A watch-listed number is stopped with an alert dialog naming the factory's refusal
        // rather than a toast.
        assertEquals("The visitor is denied by factory.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, server.held("otps").length());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        WhoareActivity who = details(NEW);
        type(who, R.id.edtName, "Asha Verma");
        type(who, R.id.edtMyOTP, "0000"); // the server issues 1000-9999
        ((Spinner) who.findViewById(R.id.spnrPurpose)).setSelection(1);
        pickHost(who, R.id.btnSelectHostdetails, SearchActivity.class, "Arjun Rao");
        click(who, R.id.btnNextFirst);
        String shown = toast();
        // The host was picked, so the toast must carry only the OTP error and not the host prompt.
        assertTrue(shown, shown.contains("Enter valid OTP"));
        assertFalse(shown, shown.contains("Select host"));
        assertFalse(who.isFinishing());
        // checkin returns null when the test made no factory check-in for the mobile.
        assertNull(checkin(NEW));
    }

    @Test
    public void fixedCodeIsRefusedBeforeAnyCodeArrives() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        type(ft, R.id.edtOTPMainMobile, NEW);
        // A code typed before any OTP was sent must be refused and no screen opened.
        type(ft, R.id.edtOTPCode, "1234");
        click(ft, R.id.btnOTPVeryfy);
        assertEquals("Invalid Verification Code Or Mobile No Changed", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedVerificationLetsTheGuardSendAgain() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        // Changing the factory login password on the server makes the verification request fail.
        server.site("factory").getJSONObject("login").put("password", "changed123");
        type(ft, R.id.edtOTPMainMobile, NEW);
        click(ft, R.id.btnSendOTP);
        // After the failure the send button, the mobile field and the button label all return so
        // the guard can try again.
        waitFor("the send button again", () -> ft.findViewById(R.id.btnSendOTP).isEnabled());
        assertTrue(ft.findViewById(R.id.edtOTPMainMobile).isEnabled());
        assertEquals("Send OTP", ((Button) ft.findViewById(R.id.btnSendOTP)).getText().toString());
    }

    @Test
    public void visitorInLiveListIsNotVerifiedAgain() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        type(ft, R.id.edtOTPMainMobile, LIVE);
        click(ft, R.id.btnSendOTP);
        waitForToast("Visitor is in live list");
        assertTrue(ft.findViewById(R.id.btnSendOTP).isEnabled());
        assertEquals(0, server.held("otps").length());
        // A visitor already live gets no OTP and no second live row.
        assertEquals(1, count(server.held("live"), LIVE));
    }

    // --- returning visitor found at verification, re-checked in with an edited vehicle number

    @Test
    public void returningVisitorIsRecheckedIn() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        type(ft, R.id.edtOTPMainMobile, RETURNING);
        click(ft, R.id.btnSendOTP);
        // For a known visitor, verification shows a dialog with a re-check-in button instead of
        // the OTP path.
        Dialog found = dialogWith(R.id.btnReCheckIn);
        assertTrue(visibleText(found.getWindow().getDecorView()).contains("Kiran Desai"));
        found.findViewById(R.id.btnReCheckIn).performClick();

        RecheckInActivity re = next(RecheckInActivity.class);
        // The re-check-in screen is prefilled from the previous visit: vehicle number and host.
        assertEquals("MH12AB1234", ((EditText) re.findViewById(R.id.edtVNo)).getText().toString());
        assertEquals("Meera Shah", ((Button) re.findViewById(R.id.btnResident)).getText().toString());
        type(re, R.id.edtVNo, "MH12ZZ9999");
        ((Spinner) re.findViewById(R.id.spinner1)).setSelection(1);
        click(re, R.id.btnSubmit);
        next(MainActivity.class);
        assertEquals("Successfully Checked In.", toast());

        JSONObject in = checkin(RETURNING);
        assertEquals("", in.getString("check_out"));
        assertEquals("MH12ZZ9999", in.getString("vehicle_no"));
        // Spinner position 1 is stored as the "Business" visitor type; position 3 below is stored
        // as "Service".
        assertEquals("Business", in.getString("visitor_type"));
        // The host from the earlier visit (id 21) is kept.
        assertEquals("21", in.getString("factuser_id"));
    }

    // --- expected visitor found at verification, checked in

    @Test
    public void expectedVisitorIsCheckedIn() throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        type(ft, R.id.edtOTPMainMobile, EXPECTED);
        click(ft, R.id.btnSendOTP);
        Dialog found = dialogWith(R.id.btnReCheckIn);
        // An expected visitor is announced by toast while the same dialog opens.
        assertEquals("Expected Visitor", toast());
        assertTrue(visibleText(found.getWindow().getDecorView()).contains("Neha Joshi"));
        found.findViewById(R.id.btnReCheckIn).performClick();
        next(MainActivity.class);
        assertEquals("Check-in successful", toast());

        JSONObject in = checkin(EXPECTED);
        assertEquals("Neha Joshi", in.getString("visitor_name"));
        assertEquals("21", in.getString("factuser_id"));
        assertEquals("", in.getString("check_out"));
        // The expected row is stamped as arrived once the check-in goes through.
        assertFalse(server.held("expected").getJSONObject(0).getString("arrived").isEmpty());
    }

    // --- "Been here before?": search by mobile, the list, re-check-in

    @Test
    public void previousVisitorIsFoundAndRecheckedIn() throws Exception {
        RecheckInActivity re = beenBefore(RETURNING);
        assertEquals(RETURNING, ((EditText) re.findViewById(R.id.edtMobile)).getText().toString());
        assertEquals("MH12AB1234", ((EditText) re.findViewById(R.id.edtVNo)).getText().toString());
        ((Spinner) re.findViewById(R.id.spinner1)).setSelection(3);
        click(re, R.id.btnSubmit);
        next(MainActivity.class);
        assertEquals("Successfully Checked In.", toast());

        JSONObject in = checkin(RETURNING);
        assertEquals("Kiran Desai", in.getString("visitor_name"));
        assertEquals("Service", in.getString("visitor_type"));
        assertEquals("", in.getString("check_out"));
    }

    @Test
    public void previousVisitorOnTheFactoryWatchListIsRefused() throws Exception {
        // Puts the returning visitor on the factory watch-list before searching, with factuser_id
        // "0" rather than a host's id.
        server.site("factory").getJSONArray("factory_watchlist").put(new JSONObject().put("visitor_name", "Kiran Desai")
                .put("visitor_no", RETURNING).put("factory_id", "5").put("factuser_id", "0"));
        RecheckInActivity re = beenBefore(RETURNING);
        Button resident = re.findViewById(R.id.btnResident);
        assertEquals("Denied By Society", resident.getText().toString());
        // The host button shows the refusal and looks disabled.
        assertLooksDisabled(resident);
        click(re, R.id.imgEdit); // a host picked with the edit icon does not lift the refusal
        // The host picker is started for a result, so the test builds it from the captured intent
        // and feeds its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(re).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        tap((ListView) search.findViewById(R.id.lvResident), "Arjun Rao");
        shadowOf(re).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        ((Spinner) re.findViewById(R.id.spinner1)).setSelection(1);
        click(re, R.id.btnSubmit);
        // Submit still refuses after a host is picked, and no check-in is made.
        assertEquals("Denied By Society", toast());
        assertNull(checkin(RETURNING));
    }

    // --- the host picker honours the employee watch-list (every entry) for the verified mobile

    @Test
    public void hostPickerRefusesHostsWhoWatchListVisitor() throws Exception {
        // An employee watch-list entry for the mobile, carrying host id 22.
        server.site("factory").getJSONArray("employee_watchlist").put(new JSONObject().put("visitor_name", "Old Contractor")
                .put("visitor_no", HOST_DENIED).put("factory_id", "5").put("factuser_id", "22"));
        WhoareActivity who = details(HOST_DENIED);
        click(who, R.id.btnSelectHostdetails);
        ShadowActivity.IntentForResult request = shadowOf(who).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ListView hosts = search.findViewById(R.id.lvResident);
        tap(hosts, "Meera Shah");
        // Tapping a host shows a deny dialog with that host's name instead of returning the host.
        assertEquals("Deny By :- \nName :Meera Shah", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(hosts, "Arjun Rao");
        assertEquals("Deny By :- \nName :Arjun Rao", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The picker stays open after each refusal, and no check-in is made for the mobile.
        assertFalse(search.isFinishing());
        assertNull(checkin(HOST_DENIED));
    }

    // --- steps

    /** The first-time check-in screen, reached from the home screen's check-in tile and the hub. */
    private static FactoryFTCheckinActivity checkinScreen() throws Exception {
        // Assumes the guard is logged in; hub(true) opens the hub from which the first-time tile
        // is tapped.
        click(hub(true), R.id.imageViewFirstTime);
        return next(FactoryFTCheckinActivity.class);
    }

    /** "Been here before?" from the home screen: the mobile searched and the visitor's row checked in. */
    private static RecheckInActivity beenBefore(String mobile) throws Exception {
        click(home(true), R.id.imageViewBeenBefore);
        PreviousVisitorActivity prev = next(PreviousVisitorActivity.class);
        type(prev, R.id.edtMobile, mobile);
        click(prev, R.id.rlVerify);
        // Taps the check-in button on the row for the returning visitor found by the mobile
        // search.
        row((ListView) prev.findViewById(R.id.lstView), "Kiran Desai").findViewById(R.id.btnCheckIn).performClick();
        return next(RecheckInActivity.class);
    }

    /** A new visitor's mobile sent for verification and the photo taken: the details screen. */
    private static WhoareActivity details(String mobile) throws Exception {
        FactoryFTCheckinActivity ft = checkinScreen();
        type(ft, R.id.edtOTPMainMobile, mobile);
        click(ft, R.id.btnSendOTP);
        // Both controls must look disabled while verification is pending, so a second send cannot
        // start.
        assertLooksDisabled(ft.findViewById(R.id.btnSendOTP)); // until the verification answers
        assertLooksDisabled(ft.findViewById(R.id.textViewSkip));
        // For a new number the app moves on to the camera; taking the photo leads to the details
        // screen.
        takePhoto(next(CameraPreviewActivity.class));
        return next(WhoareActivity.class);
    }

    private static String otp(String mobile) throws Exception {
        JSONArray otps = server.held("otps");
        // Searches from the end so the latest code for the mobile is returned when several were
        // issued.
        for (int i = otps.length() - 1; i >= 0; i--) {
            if (otps.getJSONObject(i).getString("mobile").equals(mobile)) return otps.getJSONObject(i).getString("code");
        }
        // Fails, naming the mobile, when no OTP was ever issued for it.
        throw new AssertionError("no OTP issued for " + mobile);
    }

    /** The server's latest check-in of the mobile made in this test, or null. */
    private JSONObject checkin(String mobile) throws Exception {
        JSONArray all = server.held("checkins");
        // Stops at seeded, so rows that existed before the test are never returned.
        for (int i = all.length() - 1; i >= seeded; i--) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("site").equals("factory") && c.optString("visitor_no").equals(mobile)) return c;
        }
        return null;
    }

    private static int count(JSONArray rows, String mobile) throws Exception {
        int n = 0;
        // Counts every row with this visitor number, so a duplicate would show as more than one.
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).optString("visitor_no").equals(mobile)) n++;
        return n;
    }

    private static boolean uploaded(String name) throws Exception {
        JSONArray all = server.held("uploads");
        for (int i = 0; i < all.length(); i++) {
            // An empty name never matches, even if some upload is held under an empty name.
            if (!name.isEmpty() && all.getJSONObject(i).getString("name").equals(name)) return all.getJSONObject(i).getInt("size") > 0;
        }
        return false;
    }
}
