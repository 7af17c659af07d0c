package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.factory.RelationFactoryActivity;
import com.factory.update.FactoryUpdateActivity;
import com.main.MainActivity;
import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;
import com.pelravex.digitalgorkha.sigmwithdg.splash.SplashActivity;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.model.employee;
import com.sysafen.update.updateOffice;
import com.valteto.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** Shared jobs: splash, factory and office login with the data refresh, refresh, home screen themes, logout. */
public class SharedJobsTest extends AppTest {

    private static String title(Activity home) {
        return ((TextView) home.findViewById(R.id.txtTittle)).getText().toString();
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** The greeting the home screen gives at an hour of the day. */
    private static String greeting(int h) {
        // Hours 1 to 11 give "Good Morning" and 12 to 15 "Good Afternoon"; 16 to 23 and also 0
        // give "Good Evening", so h=0 is evening, h=11 morning, h=15 afternoon.
        return h > 0 && h < 12 ? "Good Morning" : h > 11 && h < 16 ? "Good Afternoon" : "Good Evening";
    }

    // a guard who logged in today gets the home screen from the splash, not the login screen
    @Test
    public void splashToHomeWhenLoggedInToday() throws Exception {
        // The first home screen is closed so that only the one the splash opens is left to be
        // found.
        home(true).finish();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Northgate Works", title(next(MainActivity.class)));
    }

    // a data refresh that the server refuses (the guard's password changed) still ends on the home screen
    @Test
    public void factoryLogin() throws Exception {
        MainActivity home = home(true);
        assertEquals("Northgate Works", title(home));
        server.site("factory").getJSONObject("login").put("password", "changed123");
        menu(home, R.id.action_refresh);
        next(FactoryUpdateActivity.class);
        home = next(MainActivity.class);
        // The factory message has no final period and the office one does, so keep both strings
        // exact.
        assertEquals("Some error occurred", toast());
        click(home, R.id.btnSwipetoSignIn);
        next(RelationFactoryActivity.class);
    }

    // a refresh whose settings can't be read says so, and still ends on the home screen
    @Test
    public void factoryRefreshWithUnreadableSettingSaysSo() throws Exception {
        MainActivity home = home(true);
        server.site("factory").getJSONObject("settings2").put("otp_form", "");
        menu(home, R.id.action_refresh);
        next(FactoryUpdateActivity.class);
        next(MainActivity.class);
        assertEquals("Some error occurred", toast());
    }

    @Test
    public void officeLogin() throws Exception {
        assertEquals("Harbour House", title(home(false)));
    }

    // a master-data change on the server (checkout by mobile instead of the live list) shows after the refresh
    @Test
    public void refreshFromMenu() throws Exception {
        MainActivity home = home(false);
        server.site("office").getJSONObject("login").put("custom_checkout", 0);
        menu(home, R.id.action_refresh);
        // The refresh closes the home screen before the update screen opens.
        assertTrue(home.isFinishing());
        next(updateOffice.class);
        home = next(MainActivity.class);
        click(home, R.id.imgLive);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.edtDialogueMobile));
        // The live tile opens a dialog, and the home screen stays open underneath it.
        assertFalse(home.isFinishing());
    }

    // a refresh whose reply lacks a setting tells the guard, and still ends on the home screen
    @Test
    public void refreshWithAnIncompleteReplySaysSo() throws Exception {
        MainActivity home = home(false);
        server.site("office").getJSONObject("login").remove("visitor_pass");
        menu(home, R.id.action_refresh);
        next(updateOffice.class);
        next(MainActivity.class);
        assertEquals("Some error occurred.", toast());
    }

    // clock, date, greeting, and the three themes of the gear menu
    @Test
    public void homeClockGreetingThemes() throws Exception {
        server.site("factory").getJSONObject("settings").put("set_wallpaper", "1");
        MainActivity home = home(true);
        // The hour is read before the clock wait, so the greeting check below can accept either
        // hour if the wait crosses an hour boundary.
        int hour = new Date().getHours();
        final TextView clock = home.findViewById(R.id.txtTimeDisplay);
        final String first = clock.getText().toString();
        assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
        waitFor("the clock to tick", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper's clock on by one second, so the clock's next
                // update can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return !first.equals(clock.getText().toString());
            }
        });
        String greeting = ((TextView) home.findViewById(R.id.textViewWelcome)).getText().toString();
        // Either hour is accepted: the one read before the wait and the one read now.
        assertTrue(greeting, greeting.equals(greeting(hour)) || greeting.equals(greeting(new Date().getHours())));
        String date = ((TextView) home.findViewById(R.id.txtTime)).getText().toString();
        // The date reads as the weekday, the month name, a two-digit day and a four-digit year.
        assertTrue(date, date.matches("\\w+, \\w+ \\d\\d, \\d{4}"));

        menu(home, R.id.default_2);
        ImageView picture = home.findViewById(R.id.imgMainScreen);
        assertEquals(R.drawable.pic_welcome, shadowOf(picture.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, color(home, R.id.txtTimeDisplay));
        assertEquals(Color.WHITE, color(home, R.id.textViewWelcome));

        menu(home, R.id.default_1);
        assertNull(picture.getBackground());
        assertNull(picture.getDrawable());
        assertEquals(Color.WHITE, ((ColorDrawable) home.findViewById(R.id.linearLayoutSwipeToSign).getBackground()).getColor());
        assertEquals(Color.BLACK, color(home, R.id.txtTimeDisplay));
        assertEquals(home.getResources().getColor(R.color.gorkhaColor), color(home, R.id.textViewWelcome));

        menu(home, R.id.custom_menu);
        assertEquals(Color.parseColor("#1A237E"), color(home, R.id.txtTimeDisplay));
        assertEquals(Color.parseColor("#1A237E"), color(home, R.id.textViewWelcome));

        // a tile finishes the home screen; once it is destroyed its clock stops
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        click(left.get(), R.id.btnSwipetoSignIn);
        left.destroy();
        TextView stopped = left.get().findViewById(R.id.txtTimeDisplay);
        // The text is cleared after destroy, so any later tick would write a time into it; two
        // seconds of looper time covers at least one tick.
        stopped.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", stopped.getText().toString());
    }

    // logout from the gear menu uploads the stored attendance once, clears the session and shows the
    // login screen (the factory's attendance has its own test)
    @Test
    public void logout() throws Exception {
        MainActivity home = home(false);
        // The row is stored through the app's own handler before logout, so it is among the rows
        // that logout uploads.
        final MyDBHandler attendance = new MyDBHandler(RuntimeEnvironment.getApplication(), null, null, 1);
        attendance.addEmployeeAttendance(new employee("OEMP31", "2026-12-13 09:00:00.0", "", 0));
        menu(home, R.id.action_login);
        next(LoginRegActivity.class);
        assertFalse(new UserSessionManager(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        // The rows are deleted only after the upload answers, so the test polls instead of
        // checking once.
        waitFor("the sent rows deleted", () -> attendance.syncAttendance().length() == 0);
        assertEquals("OEMP31", server.held("attendance").getJSONObject(0).getString("emp_id"));
    }

    // error paths of the login
    @Test
    public void wrongPassword() throws Exception {
        LoginRegActivity a = login("Office Login", OFFICE_USER, "wrong");
        waitForToast("Login not successful");
        // A failed login leaves the screen open so the guard can try again.
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyUsername() throws Exception {
        login("Factory Login", "", FACTORY_PASSWORD);
        assertEquals("Please fill in username and password", toast());
    }

    @Test
    public void noLoginType() throws Exception {
        // The screen is built directly, without the login helper, so no login type is picked.
        LoginRegActivity a = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
        type(a, R.id.edtUserNameFrmLogin_reg, FACTORY_USER);
        type(a, R.id.edtPasWrdFrmLogin_reg, FACTORY_PASSWORD);
        click(a, R.id.btnLoginFrmLogin_reg);
        assertEquals("Please select login type", toast());
    }
}
