/*
 * Runs the office visitor check-in flows end to end and checks what each flow leaves on the test
 * server. The flows cover first-time check-in with or without OTP and the custom form, NDA
 * signing, the badge PDF in external storage, returning visitors found by popup or by search, and
 * expected visitors, plus the refusals for bad, denied or already-live numbers. Most tests start
 * from flags, which writes nda_sign, otp_form and custom_form into the server's login data and
 * opens the mobile verification screen; tick then types a number and presses the tick button. The
 * screen that follows depends on those flags and on what the server knows about the number, so
 * tests chain next calls in the order the app opens screens. Results are read with last, the
 * newest record of a server table.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.main.MainActivity;
import com.syrator.CameraPreviewActivity;
import com.syrator.CaptureSignature;
import com.syrator.MeetingActivity;
import com.syrator.WhoareActivity;
import com.sysafen.EmployeeListActivity;
import com.sysafen.NDAWebView;
import com.sysafen.RelationOfficeActivity;
import com.sysafen.expectedVisitor;
import com.sysafen.getVisitorDetails;
import com.sysafen.recurringCheckin;
import com.sysafen.verifyMobileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Office visitor jobs (first-time check-in, NDA, badge PDF, returning and expected visitors) and their error paths. */
public class OfficeVisitorJobsTest extends AppTest {

    // --- first-time visitor check-in

    @Test
    public void firstTimeVisitorWithOtpChecksIn() throws Exception {
        // Flags 0, 1, 0 mean no NDA, OTP on and no custom form. Tick sends the code, and the
        // camera preview follows.
        verifyMobileActivity verify = flags("0", "1", "0");
        tick(verify, "9812345678");
        assertLooksDisabled(verify.findViewById(R.id.buttonTick)); // until the OTP is sent
        assertLooksDisabled(verify.findViewById(R.id.textViewSkip));
        takePhoto(next(CameraPreviewActivity.class));
        WhoareActivity who = next(WhoareActivity.class);
        assertEquals("9812345678", ((EditText) who.findViewById(R.id.edtMobile)).getText().toString());
        type(who, R.id.edtName, "Asha Verma");
        // The OTP typed here is the code the server recorded, taken from the newest otps record.
        type(who, R.id.edtMyOTP, lastOtp());
        // Purpose spinner position 2 is stored as Business Meeting, and host Priya Nair is stored
        // as employeetovisit 31.
        pickHost(who, R.id.btnSelectHostdetails, EmployeeListActivity.class, "Priya Nair");
        ((Spinner) who.findViewById(R.id.spnrPurpose)).setSelection(2);
        click(who, R.id.btnNextFirst);
        next(MainActivity.class);
        assertEquals(text(R.string.CHECKIN_SUCESSFULL), toast());
        JSONObject in = last("live");
        assertEquals("Asha Verma", in.getString("name"));
        assertEquals("9812345678", in.getString("contact_no"));
        assertEquals("31", in.getString("employeetovisit"));
        assertEquals("Business Meeting", in.getString("purpose"));
        // imagename must match the name of the newest upload, which links the live record to the
        // photo just taken.
        assertEquals(last("uploads").getString("name"), in.getString("imagename"));
    }

    @Test
    public void firstTimeVisitorThroughTheCustomFormChecksIn() throws Exception {
        // Flags 0, 0, 1 turn OTP off and the custom form on. After the details screen,
        // MeetingActivity adds extra fields with the view ids 111 (text) and 112 (spinner).
        MeetingActivity form = customForm(flags("0", "0", "1"), "9812345679", "Daniel Brooks");
        type(form, 111, "Acme Ltd");
        ((Spinner) form.findViewById(112)).setSelection(2);
        ViewGroup fields = form.findViewById(R.id.linearLayout);
        // The last child of the fields container is clicked to submit. The badge test clicks
        // btnMeeting instead, and both flows end on the home screen with a live record.
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        next(MainActivity.class);
        assertEquals(text(R.string.CHECKIN_SUCESSFULL), toast());
        JSONObject in = last("live");
        assertEquals("Mira Sen", in.getString("name"));
        assertEquals("9812345679", in.getString("contact_no"));
        assertEquals("32", in.getString("employeetovisit"));
        assertEquals(last("uploads").getString("name"), in.getString("imagename"));
        // addon_details is a JSON string whose entries follow the field order: the typed company
        // first, then position 2 of spinner 112 as First.
        JSONArray addon = new JSONArray(in.getString("addon_details"));
        assertEquals("Acme Ltd", addon.getJSONObject(0).getString("VALUE"));
        assertEquals("First", addon.getJSONObject(1).getString("VALUE"));
    }

    @Test
    public void tooShortMobileIsRefused() throws Exception {
        // Flags 1, 1, 0 (NDA and OTP on) serve the refusal tests. A five-digit number is rejected
        // before any OTP is sent, so otps stays empty.
        verifyMobileActivity verify = flags("1", "1", "0");
        tick(verify, "98123");
        assertEquals(text(R.string.PLEASE_ENTER_PROPER_MOBILE_NO), toast());
        assertEquals(0, server.held("otps").length());
    }

    @Test
    public void numberOnTheOfficeDenyListIsRefused() throws Exception {
        verifyMobileActivity verify = flags("1", "1", "0");
        // This number is refused with the office deny-list message, again before any OTP is sent.
        tick(verify, "9877777701");
        assertEquals(text(R.string.VISITOR_DENIED_BY_OFFICE), toast());
        assertEquals(0, server.held("otps").length());
    }

    @Test
    public void visitorAlreadyInTheLiveListIsRefused() throws Exception {
        verifyMobileActivity verify = flags("1", "1", "0");
        // checkins is counted first so the test can show the refusal adds no record.
        int held = server.held("checkins").length();
        tick(verify, "9855555602");
        // The refusal comes after a server reply, so waitForToast is used instead of reading the
        // toast at once.
        waitForToast(text(R.string.VISITOR_IN_LIVE_LIST));
        assertEquals(0, server.held("otps").length());
        assertEquals(held, server.held("checkins").length());
    }

    // --- NDA signing

    @Test
    public void ndaSignatureIsUploadedAndThePhotoFollows() throws Exception {
        // With NDA on, a new number goes to the NDA page first. Proceeding without a signature
        // only shows a toast.
        tick(flags("1", "1", "0"), "9812345680");
        NDAWebView nda = next(NDAWebView.class);
        click(nda, R.id.buttonProceed);
        assertEquals(text(R.string.PLEASE_SIGN_NDA), toast());
        click(nda, R.id.buttonSign);
        // Sign starts CaptureSignature for a result with request code 1. The test builds that
        // activity itself from the same intent, signs, and passes its result back to the NDA
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(nda).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class, request.intent).setup().get();
        signOn(pad.findViewById(R.id.signaturePad));
        click(pad, R.id.btnDone);
        // Done finishes with result code 1. The PNG bytes of the signature are under byteArray and
        // its name under signaturename.
        assertEquals(1, shadowOf(pad).getResultCode());
        Intent signed = shadowOf(pad).getResultIntent();
        assertTrue(signed.getByteArrayExtra("byteArray").length > 0);
        shadowOf(nda).receiveResult(request.intent, 1, signed);
        // After the result the web view reloads the agreement with the signature embedded as a
        // base64 PNG data URI.
        String page = shadowOf((WebView) nda.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Non-disclosure agreement") && page.contains("data:image/png;base64,"));
        click(nda, R.id.buttonProceed);
        next(CameraPreviewActivity.class);
        // Proceed uploads the signature into the officeupload folder, under the name the pad
        // returned, and then opens the camera preview.
        assertEquals("officeupload", last("uploads").getString("folder"));
        assertEquals(signed.getStringExtra("signaturename"), last("uploads").getString("name"));
    }

    // --- the badge PDF

    @Test
    public void badgePdfHoldsTheVisitorsData() throws Exception {
        // Flags 0, 1, 1 turn OTP and the custom form on. Spinner 112 is set to position 1 this
        // time.
        MeetingActivity form = customForm(flags("0", "1", "1"), "9812345682", "Priya Nair");
        type(form, 111, "Acme Ltd");
        ((Spinner) form.findViewById(112)).setSelection(1);
        click(form, R.id.btnMeeting);
        next(MainActivity.class);
        assertEquals("9812345682", last("live").getString("contact_no"));
        // The badge PDF is written under external storage in GorkhaVisitors. Exactly one file is
        // expected, and its name starts with the visitor name and an underscore.
        File[] badges = new File(Environment.getExternalStorageDirectory(), "GorkhaVisitors").listFiles();
        assertNotNull(badges);
        assertEquals(1, badges.length);
        assertTrue(badges[0].getName(), badges[0].getName().startsWith("Mira Sen_"));
        PdfReader pdf = new PdfReader(badges[0].getPath());
        String badge = PdfTextExtractor.getTextFromPage(pdf, 1);
        pdf.close();
        // The extracted text of page 1 must show the visitor's name and mobile, Harbour House, the
        // purpose Interview set by customForm, and the host's name and mobile.
        for (String shown : new String[]{"Mira Sen", "9812345682", "Harbour House", "Interview", "Priya Nair", "9822222231"})
            assertTrue(badge, badge.contains(shown));
    }

    // --- returning visitor

    @Test
    public void returningVisitorFromTheVerificationPopupChecksIn() throws Exception {
        // For a number the server knows from a past visit, the verification screen shows a popup
        // naming the visitor and the host. Its button opens the prefilled re-check-in screen.
        tick(flags("1", "1", "0"), "9855555601");
        Dialog popup = dialogWith(R.id.buttonRecurringVisitor);
        String shown = visibleText(popup.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sara Lopez") && shown.contains("Priya Nair"));
        popup.findViewById(R.id.buttonRecurringVisitor).performClick();
        recheckIn(next(getVisitorDetails.class), "Sara Lopez", "9855555601");
    }

    @Test
    public void beenHereBeforeSearchFindsAndRechecksIn() throws Exception {
        // The search path: a partial lowercase name finds Sara Lopez, and the button on her row
        // leads to the same re-check-in screen as the popup.
        click(home(false), R.id.textViewBeenBefore);
        recurringCheckin search = next(recurringCheckin.class);
        type(search, R.id.editTextSearchVisitor, "sara");
        click(search, R.id.imageViewSearchVisitor);
        row((ListView) search.findViewById(R.id.listViewRecurringVisitor), "Sara Lopez").findViewById(R.id.buttonRecurringVisitor).performClick();
        recheckIn(next(getVisitorDetails.class), "Sara Lopez", "9855555601");
    }

    @Test
    public void parentVisitSendsTheChildName() throws Exception {
        // With college 1 the re-check-in spinner offers Parents. The child name typed after
        // choosing it is sent as child_name.
        server.site("office").getJSONObject("login").put("college", 1);
        tick(flags("1", "1", "0"), "9855555601");
        dialogWith(R.id.buttonRecurringVisitor).findViewById(R.id.buttonRecurringVisitor).performClick();
        getVisitorDetails details = next(getVisitorDetails.class);
        select((Spinner) details.findViewById(R.id.spinner), "Parents");
        type(details, R.id.edtParentsR, "Anya Lopez");
        click(details, R.id.buttonSubmit);
        next(MainActivity.class);
        assertEquals("Anya Lopez", last("live").getString("child_name"));
    }

    @Test
    public void hostWhoDeniesTheVisitorIsRefusedByTheServer() throws Exception {
        verifyMobileActivity verify = flags("1", "1", "0");
        // Adds a spam entry that pairs this mobile with employee 31, the host on the visitor's
        // record. The server then refuses the visit with the host-denied message, and checkins
        // does not grow.
        server.site("office").getJSONArray("visitor_spam_emp").put(new JSONObject().put("contact_no", "9855555601").put("employeetovisit", "31"));
        tick(verify, "9855555601");
        dialogWith(R.id.buttonRecurringVisitor).findViewById(R.id.buttonRecurringVisitor).performClick();
        getVisitorDetails details = next(getVisitorDetails.class);
        ((Spinner) details.findViewById(R.id.spinner)).setSelection(2);
        int held = server.held("checkins").length();
        click(details, R.id.buttonSubmit);
        waitForToast(text(R.string.VISITOR_DENIED_BY_EMPLOYEE));
        assertEquals(held, server.held("checkins").length());
    }

    // --- expected visitor

    @Test
    public void expectedVisitorFromTheVerificationPopupChecksIn() throws Exception {
        // For an expected visitor's number the popup names Grace Kim and her host. Its button
        // checks her in and goes straight back to the home screen, with no details screen.
        tick(flags("1", "1", "0"), "9866666801");
        Dialog popup = dialogWith(R.id.buttonRecurringVisitor);
        String shown = visibleText(popup.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Grace Kim") && shown.contains("Priya Nair"));
        popup.findViewById(R.id.buttonRecurringVisitor).performClick();
        next(MainActivity.class);
        assertEquals(text(R.string.CHECKIN_SUCESSFULL), toast());
        assertExpectedCheckedIn();
    }

    @Test
    public void expectedListChecksOneInAndReopensTheHub() throws Exception {
        // The hub's expected list shows EXP801 in the row. Checking in from it returns to the hub
        // with a toast that differs from the popup path.
        click(hub(false), R.id.textViewExpected);
        expectedVisitor list = next(expectedVisitor.class);
        View row = row((ListView) list.findViewById(R.id.listView), "Grace Kim");
        assertTrue(visibleText(row).contains("EXP801"));
        row.findViewById(R.id.buttonCheckin).performClick();
        next(RelationOfficeActivity.class);
        assertEquals("Check in successful.", toast());
        assertExpectedCheckedIn();
    }

    // --- steps

    /** Sets the office's NDA, OTP and custom-form flags the login hands out, then goes home, check-in tile, first time. */
    private static verifyMobileActivity flags(String nda, String otp, String form) throws Exception {
        // The flags go into the login data before hub(false) opens, and the rest of the test runs
        // with them.
        server.site("office").getJSONObject("login").put("nda_sign", nda).put("otp_form", otp).put("custom_form", form);
        click(hub(false), R.id.textViewFirstTimeVisitor);
        return next(verifyMobileActivity.class);
    }

    private static void tick(verifyMobileActivity verify, String mobile) {
        type(verify, R.id.editTextMobile, mobile);
        click(verify, R.id.buttonTick);
    }

    /** Mobile verified, photo taken: the details screen. */
    private static WhoareActivity photoTaken(verifyMobileActivity verify, String mobile) throws Exception {
        // Each caller sets NDA off, so tick leads straight to the camera preview.
        tick(verify, mobile);
        takePhoto(next(CameraPreviewActivity.class));
        return next(WhoareActivity.class);
    }

    /** Name Mira Sen, the OTP when asked, a host and purpose "Interview", then Next: the custom form. */
    private static MeetingActivity customForm(verifyMobileActivity verify, String mobile, String host) throws Exception {
        WhoareActivity who = photoTaken(verify, mobile);
        type(who, R.id.edtName, "Mira Sen");
        // The OTP field is filled only when the screen shows it, so the helper works for offices
        // with OTP on or off.
        if (who.findViewById(R.id.edtMyOTP).getVisibility() == View.VISIBLE) type(who, R.id.edtMyOTP, lastOtp());
        pickHost(who, R.id.btnSelectHostdetails, EmployeeListActivity.class, host);
        ((Spinner) who.findViewById(R.id.spnrPurpose)).setSelection(1);
        // Purpose position 1 is what the badge later shows as Interview.
        click(who, R.id.btnNextFirst);
        return next(MeetingActivity.class);
    }

    /** The re-check-in screen is filled from the record; the visitor picks a purpose and submits. */
    private static void recheckIn(getVisitorDetails details, String name, String mobile) throws Exception {
        // Name, mobile and host arrive prefilled from the stored visit. Spinner position 2 is then
        // sent as Business Meeting, with the host as employeetovisit 31.
        assertEquals(name, ((EditText) details.findViewById(R.id.editTextName)).getText().toString());
        assertEquals(mobile, ((EditText) details.findViewById(R.id.editTextMobile)).getText().toString());
        assertEquals("Priya Nair", ((EditText) details.findViewById(R.id.editTextPersonToMeet)).getText().toString());
        ((Spinner) details.findViewById(R.id.spinner)).setSelection(2);
        click(details, R.id.buttonSubmit);
        next(MainActivity.class);
        // Re-check-in shows CHECKIN_SUCCESS, a different string resource from the
        // CHECKIN_SUCESSFULL shown on first-time check-in.
        assertEquals(text(R.string.CHECKIN_SUCCESS), toast());
        JSONObject in = last("live");
        assertEquals(name, in.getString("name"));
        assertEquals(mobile, in.getString("contact_no"));
        assertEquals("31", in.getString("employeetovisit"));
        assertEquals("Business Meeting", in.getString("purpose"));
    }

    private static void assertExpectedCheckedIn() throws Exception {
        // Expected record 801 must have a non-empty arrived value. The live record must carry the
        // host's mobile as employeemobile.
        JSONArray expected = server.held("expected");
        for (int i = 0; i < expected.length(); i++) {
            if (expected.getJSONObject(i).getString("id").equals("801")) assertFalse(expected.getJSONObject(i).getString("arrived").isEmpty());
        }
        JSONObject in = last("live");
        assertEquals("Grace Kim", in.getString("name"));
        assertEquals("9866666801", in.getString("contact_no"));
        assertEquals("9822222231", in.getString("employeemobile"));
    }

    private static String lastOtp() throws Exception {
        return last("otps").getString("code");
    }

    private static JSONObject last(String table) throws Exception {
        // Fails with the table name when the table is empty. Otherwise it returns the newest
        // record, the one the current flow just sent.
        JSONArray all = server.held(table);
        assertTrue(table + " holds a record", all.length() > 0);
        return all.getJSONObject(all.length() - 1);
    }

    private static String text(int id) {
        // Reads the string resource through the application, so assertions follow the app's own
        // text.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
