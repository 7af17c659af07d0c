/*
 * Shared JUnit base run under Robolectric in a landscape 1280x800dp configuration with native
 * graphics. Before every test it makes sure one server is running for the whole JVM and resets it.
 * The helpers then drive screens the way a user would, resting mostly on two of them. waitFor
 * alternately idles the main looper and sleeps, so the app's background requests can finish. next
 * catches the intent the app fired and builds that activity itself, because Robolectric records
 * started activities rather than launching them. home and hub chain login, next and click into a
 * full path to the home or check-in screens.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.factory.RelationFactoryActivity;
import com.factory.bean.FrameLay;
import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;
import com.factory.update.FactoryUpdateActivity;
import com.google.zxing.BarcodeFormat;
import com.main.MainActivity;
import com.sysafen.RelationOfficeActivity;
import com.sysafen.update.updateOffice;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.standin.StandInServer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** Base of the job tests: the stand-in server, the app pointed at it, and steps a user takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Credentials used by home for logins that the tests expect to succeed against the server.
     */
    public static final String FACTORY_USER = "guard1", FACTORY_PASSWORD = "guard123";
    public static final String OFFICE_USER = "reception@harbour.test", OFFICE_PASSWORD = "office123";
    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            // The base URL is handed to FrameLay.MYNAME only on the first start, and stays the
            // same for later tests.
            FrameLay.MYNAME = server.baseUrl();
        }
        // Reset runs before every test, so data the server holds from an earlier test does not
        // carry over.
        server.reset();
        // Granting CAMERA and WRITE_EXTERNAL_STORAGE up front lets screens that check these
        // permissions go on without a prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 seconds in 20 ms steps. Each pass first idles the main looper so
        // callbacks posted by finished background work run, then checks the condition. An
        // exception from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start the given screen, then starts it as Android would. */
    protected static <T extends Activity> T next(final Class<T> screen) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous Callable hand back the intent it finds.
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                // Each poll drains every recorded started intent and keeps the last one for the
                // wanted screen. Intents for other screens are thrown away, so a later next cannot
                // see an intent started before this call.
                while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) started[0] = i;
                }
                return started[0] != null;
            }
        });
        // Building with the captured intent passes its extras on, and setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the id instead of a NullPointerException when the screen has no such view.
        assertNotNull("view " + id, v);
        v.performClick();
    }

    /** The control is disabled and shows it: the grey background, and another text colour than when enabled. */
    protected static void assertLooksDisabled(TextView v) {
        assertFalse(v.isEnabled());
        // The current background drawable must be a GradientDrawable, or the cast throws; its fill
        // is compared with the lightgray colour resource.
        assertEquals(v.getResources().getColor(R.color.lightgray),
                ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor());
        // A current text colour unlike the list's default shows that the colour state list gives
        // the disabled state its own colour.
        assertNotEquals(v.getTextColors().getDefaultColor(), v.getCurrentTextColor());
    }

    protected static String toast() {
        // Idles first so a toast posted by pending work is shown; the result is null when no toast
        // has appeared.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    protected static void select(Spinner spinner, String item) {
        // Scans every item and the last exact match wins. When none matches, the selection stays
        // as it was and the assertion fails; an empty spinner throws at
        // getSelectedItem().toString().
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /** Waits for a dialog holding the view to show, and returns it. */
    protected static Dialog dialogWith(final int id) throws Exception {
        waitFor("a dialog", new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest dialog is checked, so the view must be in the most recently
                // created dialog and that dialog must be showing.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the list to show a row holding the text, and returns it. */
    protected static View row(final ListView list, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor("a row with " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Only laid-out children are searched, so a row scrolled out of the list's view is
                // never found; the scan stops at the first match.
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    if (visibleText(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps the row of the list that shows the text. */
    protected static void tap(ListView list, String text) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the host picker from the field, taps the host, and hands the picker's answer back. */
    protected static void pickHost(Activity a, int field, Class<? extends Activity> picker, String name) throws Exception {
        click(a, field);
        // The field starts the picker for a result. The test builds that activity itself, taps the
        // host, and feeds the picker's result code and intent back into the calling screen.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity hosts = Robolectric.buildActivity(picker, request.intent).setup().get();
        tap(find(hosts.getWindow().getDecorView(), ListView.class), name);
        assertTrue(name + " picked", hosts.isFinishing());
        shadowOf(a).receiveResult(request.intent, shadowOf(hosts).getResultCode(), shadowOf(hosts).getResultIntent());
        assertEquals(name, ((TextView) a.findViewById(field)).getText().toString());
    }

    /** Opens the gear menu on the home screen and picks an item of the inflated menu. */
    protected static void menu(MainActivity home, int item) {
        click(home, R.id.imgSettings);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the item found in the inflated menu,
        // instead of clicking a shown menu view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke across the pad once it is laid out. */
    protected static void signOn(final View pad) throws Exception {
        waitFor("the pad's size", new Callable<Boolean>() {
            public Boolean call() {
                return pad.getWidth() > 0 && pad.getHeight() > 0;
            }
        });
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Four events 10 ms apart make a zig-zag: down at (20,20), moves to (80,60) and
            // (140,20), up at (200,60), with y alternating on i % 2.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 20 + i * 60, 20 + (i % 2) * 40, 0));
        }
    }

    /** The text a user sees on the screen. */
    protected static String visibleText(View v) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE hides its whole subtree. Otherwise text comes out
        // depth-first, one line per non-empty TextView, which includes buttons and edit fields.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(visibleText(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Logs in on the login screen as a guard would; the data refresh screen comes next. */
    protected static LoginRegActivity login(String type, String user, String password) {
        // Returns as soon as the button is clicked; the server's answer arrives later, so callers
        // follow with next or waitFor.
        LoginRegActivity a = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
        select((Spinner) a.findViewById(R.id.spinnerLogin), type);
        type(a, R.id.edtUserNameFrmLogin_reg, user);
        type(a, R.id.edtPasWrdFrmLogin_reg, password);
        click(a, R.id.btnLoginFrmLogin_reg);
        return a;
    }

    /** Answers the camera intent that the screen sent with a photo, as the camera app would. */
    protected static void takePhoto(Activity a) throws Exception {
        // Takes the next recorded for-result start, which must be an image-capture request.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("a camera request", request);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file URI gets the JPEG written at its path, with parent folders created. Any other URI
        // is answered through the content resolver with the same bytes, so the app can read the
        // photo whichever way it asked.
        if (out != null && "file".equals(out.getScheme())) {
            new File(out.getPath()).getParentFile().mkdirs();
            FileOutputStream file = new FileOutputStream(out.getPath());
            file.write(bytes);
            file.close();
        } else if (out != null) {
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, new Supplier<InputStream>() {
                public InputStream get() {
                    return new ByteArrayInputStream(bytes);
                }
            });
        }
        Intent data = new Intent();
        data.putExtra("data", photo);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Holds a QR code with the text in front of the camera that the scanner screen opened. */
    protected static void showQr(Activity a, String text) throws Exception {
        BarcodeScannerView scanner = find(a.getWindow().getDecorView(), BarcodeScannerView.class);
        // The scanner keeps its camera in the private field mCamera, read here by reflection; the
        // assertion below fails if none is set.
        Field field = BarcodeScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertNotNull("the camera is open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The size w*h*3/2 is a YUV 4:2:0 preview frame: w*h luminance bytes, then half as many
        // chroma bytes. For a 640x480 preview, side is 480 and the frame is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, a white frame. The loop below sets the dark modules to 0 in
        // the luminance rows, which places the code in the top-left corner.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        // The frame goes to the preview callback as if the camera had produced it, and the looper
        // is idled so the scan result is handled.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real factory or office login and data refresh, ending on the home screen. */
    protected static MainActivity home(boolean factory) throws Exception {
        if (factory) {
            login("Factory Login", FACTORY_USER, FACTORY_PASSWORD);
            next(FactoryUpdateActivity.class);
        } else {
            login("Office Login", OFFICE_USER, OFFICE_PASSWORD);
            next(updateOffice.class);
        }
        return next(MainActivity.class);
    }

    /** The check-in hub, reached from the home screen's check-in tile after a real login. */
    protected static Activity hub(boolean factory) throws Exception {
        click(home(factory), R.id.btnSwipetoSignIn);
        return factory ? next(RelationFactoryActivity.class) : next(RelationOfficeActivity.class);
    }

    protected static <T> T find(View v, Class<T> type) {
        // Depth-first, checking the view itself first; returns the first match, or null when none
        // is found.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
