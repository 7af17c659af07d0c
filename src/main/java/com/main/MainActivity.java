/*
 * Drives a home screen that shows a once-a-second clock with a time-of-day greeting, the
 * organisation logo and name stored in the "logindetail" preferences, and one of three looks
 * chosen from a settings popup and saved as UserSessionManager's menu status. Taps on its tiles
 * start the sign-in, returning-visitor, live-visitor or delivery screen for the session's login
 * type, then finish this activity. For login type 2 with custom checkout 0, live-visitor check-out
 * stays on this screen: a mobile-number dialog feeds sendMobileno, each visitor it returns gets a
 * checkOut dialog, and CheckOutTask posts the checkout, optionally with answers from a feedback
 * form built from local database rows. Logging out from the popup hands the stored credentials to
 * syncAttendance, which on success deletes the uploaded attendance rows and clears the session and
 * "receptionId" preferences.
 */
package com.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.RelationFactoryActivity;
import com.factory.delivery.DeliveryFacActivity;
import com.factory.update.FactoryUpdateActivity;
import com.factory.visitors.LiveFacActivity;
import com.factory.visitors.PreviousVisitorActivity;
import com.selvotia.ConstantClass;
import com.valteto.InternetConnection;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.Deliveries;
import com.sysafen.LiveOfficeVisitor;
import com.sysafen.RelationOfficeActivity;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.recurringCheckin;
import com.sysafen.update.updateOffice;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tile, label and the settings icon, so onClick
 * dispatches on view id instead of each view carrying its own listener.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    Button btnSwipetoSignIn;
    ImageView imgSettings;
    UserSessionManager userSessionManager;
    InternetConnection internetConnection;
    boolean availableInternet;
    ImageView imgLogo, imgLive, imgMainScreen;
    MyDBHandler myDBHandler;
    ConstantClass constantClass;
    List<EditText> allEds;
    List<Spinner> allSpnr;
    List<RadioGroup> allRadio;
    ImageView imageViewBeenBefore, imageViewDelivery;
    TextView textViewBeenBefore, txtLive, textViewDelivery, textViewWelcome, txtTittle, txtTime;

    /**
     * Context alias for helpers, dialogs and toasts; it is usable from construction on because it
     * simply points at this activity.
     */
    Context ctx = this;
    /**
     * 24-hour pattern used by getTime, so the clock reads like 14:05:09 rather than in a 12-hour
     * form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm");
    /**
     * Loop flag for mRunnable: startClock sets it before posting the first tick and onDestroy
     * clears it, after which the next tick returns without reposting.
     */
    private boolean mActive;
    TextView mClock;

    ImageLoader imgLoader;
    RoundedImage rImg;

    protected PowerManager.WakeLock mWakeLock;
    /**
     * Login type captured once in init; onClick routes on this copy, while the other methods ask
     * userSessionManager.loginTypeName() again each time.
     */
    int loginType_;
    RelativeLayout rltBhb, rltMainScreen;
    /**
     * Ticks once a second while mActive is true. Clearing mActive (onDestroy does) stops the loop
     * after the current tick because nothing reposts it. mHandler is declared below, but it is only read when run()
     * executes, after construction has finished.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActive) {
                if (mClock != null) {
                    // getTime formats the current instant with sdf, so each tick overwrites the
                    // text with a fresh HH:mm:ss value.
                    mClock.setText(getTime());
                    Date dd = new Date();
                    int hrs = dd.getHours();
                    // Hours 1 to 11 give the morning greeting, 12 to 15 the afternoon one, and
                    // every other hour, including 0 and 16 to 23, falls to the evening one; at
                    // 15:59 getHours returns 15, so afternoon, and at 16:00 it is evening.
                    if (hrs < 12 && hrs > 0) {
                        textViewWelcome.setText(getResources().getString(R.string.GOOD_MORNING));
                    } else if (hrs < 16 && hrs > 11) {
                        textViewWelcome.setText(getResources().getString(R.string.GOOD_AFTERNOON));
                    } else {
                        textViewWelcome.setText(getResources().getString(R.string.GOOD_EVENING));
                    }
                }
                // Each tick schedules the next one 1000 ms after it runs, so the period is a
                // second plus the tick's own work, and the greeting can trail an hour change by up
                // to about a second.
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and mRunnable may touch views directly.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These helpers are built before init because init reads the session, loads the logo
        // through imgLoader and may apply a theme that needs them.
        userSessionManager = new UserSessionManager(ctx);
        constantClass = new ConstantClass(ctx);
        imgLoader = new ImageLoader(ctx);
        // Local database helper; checkOut reads the feedback form fields from it and
        // syncAttendance reads and deletes the non-factory attendance rows through it.
        myDBHandler = new MyDBHandler(ctx, null, null, 1);

        internetConnection = new InternetConnection(getApplicationContext());
        // On API 23 and up without storage permission, isStoragePermissionGranted issues the
        // storage request itself and returns false, so this camera request is skipped.
        if (isStoragePermissionGranted()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        }
        init();
    }

    private void init() {
        // Sends the camera request on every init, whatever the current grant state or the outcome
        // of the checks in onCreate.
        requestCameraPermission();
        // Root layout that default_1 paints white.
        rltMainScreen = (RelativeLayout) findViewById(R.id.linearLayoutSwipeToSign);
        mClock = (TextView) findViewById(R.id.txtTimeDisplay);

        txtTime = (TextView) findViewById(R.id.txtTime);
        txtLive = (TextView) findViewById(R.id.txtLive);
        // startClock only posts the runnable, so the first tick runs after onCreate returns, by
        // which time textViewWelcome, bound further down, is set.
        startClock();

        // Formats today as abbreviated weekday, month name, two-digit day and four-digit year
        // separated by commas; this text is set once here, not by the ticking runnable.
        SimpleDateFormat sdfa = new SimpleDateFormat("E',' MMM dd',' yyyy");
        Date d = new Date();
        String dayOfTheWeek = sdfa.format(d);
        txtTime.setText(dayOfTheWeek);

        rImg = (RoundedImage) findViewById(R.id.imgBack);
        txtTittle = (TextView) findViewById(R.id.txtTittle);
        Log.d("dateshow", "show date-->" + Calendar.getInstance());

        imgSettings = (ImageView) findViewById(R.id.imgSettings);
        rltBhb = (RelativeLayout) findViewById(R.id.lnrBhb);
        imageViewDelivery = (ImageView) findViewById(R.id.imageViewDelivery);
        imageViewBeenBefore = (ImageView) findViewById(R.id.imageViewBeenBefore);
        imgLive = (ImageView) findViewById(R.id.imgLive);
        imgSettings = (ImageView) findViewById(R.id.imgSettings);
        btnSwipetoSignIn = (Button) findViewById(R.id.btnSwipetoSignIn);
        textViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        textViewDelivery = (TextView) findViewById(R.id.textViewDelivery);
        textViewBeenBefore = (TextView) findViewById(R.id.textViewBeenBefore);

        // Loads the font once and shares it among the seven views; createFromAsset throws if the
        // asset cannot be read, and nothing in init catches that.
        Typeface tfPcl = Typeface.createFromAsset(this.getAssets(), "fonts/PrintClearly.otf");
        textViewWelcome.setTypeface(tfPcl);
        textViewDelivery.setTypeface(tfPcl);
        textViewBeenBefore.setTypeface(tfPcl);
        txtLive.setTypeface(tfPcl);
        txtTime.setTypeface(tfPcl);
        mClock.setTypeface(tfPcl);
        btnSwipetoSignIn.setTypeface(tfPcl);

        loginType_ = userSessionManager.loginTypeName();
        textViewBeenBefore = (TextView) findViewById(R.id.textViewBeenBefore);
        txtLive = (TextView) findViewById(R.id.txtLive);
        textViewDelivery = (TextView) findViewById(R.id.textViewDelivery);

        // "logindetail" opened with Context.MODE_PRIVATE. The image name defaults to
        // empty when the key is absent.
        SharedPreferences imgSher = getSharedPreferences("logindetail", Context.MODE_PRIVATE);
        String imgName = imgSher.getString("org_image", "");
        // Both candidate URLs append the same stored name; login type 2 loads from the
        // NetworkLayer base and any other value from the MyDgFunction base.
        String imgUrl1 = (MyDgFunction.IMAGE_PATH) + imgName;
        String imgUrl2 = (NetworkLayer.IMAGE_URL) + imgName;
        Log.d("mainImage", "Image path->" + imgUrl1 + "-Image-name->" + imgName);
        try {
            // The logo is loaded only when an image name is stored.
            if (!imgName.trim().equals("") && !imgName.trim().equals(null)) {
                if (userSessionManager.loginTypeName() == 2) {
                    imgLoader.DisplayImage(imgUrl2, rImg);
                } else {
                    imgLoader.DisplayImage(imgUrl1, rImg);// Factory

                }
            }
            // The organisation name is set whether or not a logo was requested, but it sits in the
            // same try, so an exception from DisplayImage skips it and leaves the title at its
            // layout text.
            txtTittle.setText(imgSher.getString("org_name", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgMainScreen = (ImageView) findViewById(R.id.imgMainScreen);


        try {
            // Status 0 or 1 only removes the background resource, leaving icons and text colours
            // at their layout values, unlike the fuller default_1 the popup applies; 2 applies
            // default_2 and any other value applies CustomThemes.
            if (userSessionManager.getMenuStatus() == 0 || userSessionManager.getMenuStatus() == 1) { // 1 Default  0-> initially
                imgMainScreen.setBackgroundResource(0);
            } else if (userSessionManager.getMenuStatus() == 2) { // 2 Default one
                default_2();
            } else {
                CustomThemes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Image and label of each tile share one case in onClick, so tapping either opens the same
        // screen.
        imgLive.setOnClickListener(this);
        txtLive.setOnClickListener(this);

        btnSwipetoSignIn.setOnClickListener(this);
        imageViewBeenBefore.setOnClickListener(this);
        textViewBeenBefore.setOnClickListener(this);
        imageViewDelivery.setOnClickListener(this);
        textViewDelivery.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
    }

    /**
     * textColor paints the welcome line black along with the rest, so the gorkhaColor call must
     * stay after it to give that line its accent colour.
     */
    public void default_1() {
        imgMainScreen.setBackgroundResource(0);
        imageViewBeenBefore.setImageResource(R.drawable.icon_location_black);
        try {
            rltMainScreen.setBackgroundColor(Color.WHITE);
            // Only these two calls are inside the NullPointerException guard; the icon and colour
            // changes below run regardless of it.
            imgLoader.DisplayImage("", imgMainScreen);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        imgLive.setImageResource(R.drawable.icon_livevisitor_black);
        imageViewDelivery.setImageResource(R.drawable.icon_delivery_black);
        textColor("#000000");
        textViewWelcome.setTextColor(getResources().getColor(R.color.gorkhaColor));
    }

    /**
     * Unlike default_1, this leaves rltMainScreen's background as it was and paints every label,
     * the welcome line included, white.
     */
    public void default_2() {
        imgMainScreen.setBackgroundResource(R.drawable.pic_welcome);
        imageViewBeenBefore.setImageResource(R.drawable.icon_location);
        imgLive.setImageResource(R.drawable.icon_livevisitor);
        imageViewDelivery.setImageResource(R.drawable.icon_delivery);
        textColor("#ffffff");
    }

    public void CustomThemes() {
        // The array needs at least six slots: slot 0 is the welcome image name, 4 the text colour
        // and 5 the on switch; these reads sit outside the try, so a shorter array throws to the
        // caller.
        String[] data = userSessionManager.getSettingSlide();
        String wel = data[0];
        String txtColor = data[4];
        String wSetting = data[5];
        Log.d("result", "Welcome image->" + wel + "-Color->" + txtColor + "-meeting->" + data[3] + "--VD->" + data[2]);
        try {
            // The theme is applied only when slot 5 equals "1", ignoring case, and an image name
            // is stored; otherwise the screen keeps whatever look it had.
            if (wSetting.equalsIgnoreCase("1")) {
                if (!wel.equals("") && !wel.equals(null)) {

                    // The colour is applied before the image, so a colour string that
                    // Color.parseColor rejects throws IllegalArgumentException into the catch and
                    // the image is then not loaded either.
                    textColor(txtColor);

                    // Login type 2 loads from the NetworkLayer base and any other value from the
                    // MyDgFunction base, the same split as the logo in init.
                    if (userSessionManager.loginTypeName() == 2) {
                        imgLoader.DisplayImage(NetworkLayer.IMAGE_URL + wel, imgMainScreen);
                    } else {
                        imgLoader.DisplayImage(MyDgFunction.IMAGE_PATH + wel, imgMainScreen);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException otherwise; it is parsed once per view for these six, while the
     * sign-in button keeps its own colour.
     */
    public void textColor(String clr) {
        mClock.setTextColor(Color.parseColor(clr));
        txtTime.setTextColor(Color.parseColor(clr));
        textViewBeenBefore.setTextColor(Color.parseColor(clr));
        txtLive.setTextColor(Color.parseColor(clr));
        textViewDelivery.setTextColor(Color.parseColor(clr));
        textViewWelcome.setTextColor(Color.parseColor(clr));
    }

    public void popUpMenuCheckIn() {
        // Connectivity is sampled once when the popup opens, and the refresh item acts on this
        // snapshot even if the network changes before it is tapped.
        availableInternet = internetConnection.isConnectingToInternet();
        Log.d("menu", "Onclick Menu in method");
        PopupMenu popM = new PopupMenu(this, imgSettings);

        popM.getMenuInflater().inflate(R.menu.menu_setting, popM.getMenu());

        final MenuItem default_1 = popM.getMenu().findItem(R.id.default_1);
        final MenuItem default_2 = popM.getMenu().findItem(R.id.default_2);
        final MenuItem custom_menu = popM.getMenu().findItem(R.id.custom_menu);

        // Stays 0 if getMenuStatus throws NullPointerException, which then ticks default_1 below.
        int flag = 0;
        try {
            flag = userSessionManager.getMenuStatus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Mirrors the mapping in init: 0 and 1 tick default_1, 2 ticks default_2 and 3 ticks the
        // custom item; any other value leaves all three unticked.
        if (flag == 1 || flag == 0) {
            default_1.setChecked(true);
        }
        if (flag == 2) {
            default_2.setChecked(true);
        }
        if (flag == 3) {
            custom_menu.setChecked(true);
        }
        popM.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Read when an item is tapped, so the logout branch sends the credentials stored
                // at that moment.
                SharedPreferences prfs = getSharedPreferences("logindetail", Context.MODE_PRIVATE);

                switch (menuItem.getItemId()) {
                    case R.id.default_1:
                        Log.d("menu_pop", " Default-1->" + menuItem.isChecked());
                        // Status is saved first, so the choice survives a restart even if applying
                        // it below throws.
                        userSessionManager.createMenuStatus(1);
                        menuItem.setChecked(true);
                        imgMainScreen.setImageResource(0);
                        textColor("#000000");
                        default_1();
                        break;

                    case R.id.default_2:
                        userSessionManager.createMenuStatus(2);
                        // Sets the picture as the image source here, and default_2 also sets it as
                        // the background.
                        imgMainScreen.setImageResource(R.drawable.pic_welcome);
                        textColor("#ffffff");
                        default_2();
                        menuItem.setChecked(true);
                        break;

                    case R.id.custom_menu:
                        // Status 3 is saved even when CustomThemes applies nothing because the
                        // switch or image name is missing; the current look then stays until init
                        // reapplies status 3 on the next creation.
                        userSessionManager.createMenuStatus(3);
                        menuItem.setChecked(true);
                        CustomThemes();
                        break;

                    case R.id.action_refresh:
                        // Login type 1 opens FactoryUpdateActivity and any other value
                        // updateOffice; both paths finish this screen, while offline only a toast
                        // shows and the screen stays.
                        if (availableInternet) {
                            if (userSessionManager.loginTypeName() == 1) { // Refresh Factory Details
                                Intent _i = new Intent(MainActivity.this, FactoryUpdateActivity.class);
                                startActivity(_i);
                            } else {
                                Intent _i = new Intent(MainActivity.this, updateOffice.class);
                                startActivity(_i);
                            }
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.action_login:
                        Log.d("menu_pop", " action_login-1->" + menuItem.isChecked());
                        // The stored attendance is uploaded with the stored credentials before the
                        // session is cleared. The login screen is started before the session is
                        // cleared. startActivity only queues the launch, so the logout still
                        // completes before that screen is shown.
                        SyncAttendance(prfs.getString("username", ""), prfs.getString("password", ""), prfs.getString("client_id", ""));
                        Intent _i = new Intent(MainActivity.this, LoginRegActivity.class);
                        startActivity(_i);
                        userSessionManager.logoutUser();
                        // The upload is still running when the activity finishes; syncAttendance's
                        // onPostExecute runs later with this finished activity as its outer
                        // instance.
                        finish();

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popM.show();
    }

    //====================Sync Attendance

    public void SyncAttendance(String un, String pwd, String id) {

        // Offline, nothing is uploaded and only a toast shows; the popup still logs out
        // afterwards, so the attendance rows stay in the local tables.
        if (internetConnection.isConnectingToInternet()) {
            // The chosen URL also carries the branch, because syncAttendance compares params[0]
            // with MyDgFunction.EMP_ATTENDANCE to pick the store and id key; the argument order is
            // URL, username, password, id.
            if (userSessionManager.loginTypeName() == 1) {
                //Attendance Factory
                new syncAttendance().execute(MyDgFunction.EMP_ATTENDANCE, un, pwd, id);
            } else {
                //Attendance Office
                new syncAttendance().execute(NetworkLayer.EMPLOYEE_ATTENDANCE, un, pwd, id);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_INTERNET_CONNECTION), Toast.LENGTH_SHORT).show();
        }
    }

    private String getTime() {
        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        return sdf.format(mReDate);
    }

    private void startClock() {
        // Must be set before the post, or the first tick would see false and never reschedule
        // itself.
        mActive = true;
        mHandler.post(mRunnable);
    }

    @Override
    protected void onDestroy() {
        // The pending callback stays queued; it fires once more, sees false and stops, so the
        // handler keeps a reference to this activity for up to a second.
        mActive = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every branch that starts another screen finishes this one; the settings icon only shows
        // the popup, and the live branch stays here when it opens the check-out dialog.
        switch (v.getId()) {
            case R.id.btnSwipetoSignIn:
                // Login type 2 goes to RelationOfficeActivity, any other value to
                // RelationFactoryActivity.
                if (loginType_ == 2) {
                    startActivity(new Intent(MainActivity.this, RelationOfficeActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, RelationFactoryActivity.class));
                }
                finish();
                break;

            case R.id.imageViewBeenBefore:
            case R.id.textViewBeenBefore:

                if (loginType_ == 2) {
                    startActivity(new Intent(MainActivity.this, recurringCheckin.class));
                } else {
                    startActivity(new Intent(MainActivity.this, PreviousVisitorActivity.class));
                }
                finish();
                break;

            case R.id.imgLive:
            case R.id.txtLive:
                if (loginType_ == 2) { //check whether Live visitor Activity has been assign for check-out
                    // Custom checkout 0 keeps the user here with the mobile-number dialog; any
                    // other value opens LiveOfficeVisitor and finishes.
                    if (userSessionManager.getCustomCheckout() == 0) {
                        openDialouge();
                    } else {
                        startActivity(new Intent(MainActivity.this, LiveOfficeVisitor.class));
                        finish();
                    }
                } else {                             // Factory Visitor-
                    startActivity(new Intent(MainActivity.this, LiveFacActivity.class));
                    finish();
                }
                break;

            case R.id.imageViewDelivery:
            case R.id.textViewDelivery:
                if (loginType_ == 2) {
                    // Office-
                    startActivity(new Intent(MainActivity.this, Deliveries.class));
                } else {                      // Factory -
                    startActivity(new Intent(MainActivity.this, DeliveryFacActivity.class));
                }
                finish();
                break;

            case R.id.imgSettings:
                popUpMenuCheckIn();
                break;
            default:
                break;
        }
    }

    private void openDialouge() { // check-out visitor
        // Built on ctx, this activity, so the dialog is tied to this screen's window.
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialogue_mobile);
        dialog.setTitle(getResources().getString(R.string.CHECKOUT));
        final EditText edtMobile = (EditText) dialog.findViewById(R.id.edtDialogueMobile);
        final Button btnOk = (Button) dialog.findViewById(R.id.btnDialogueOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input needs at least five characters: "98765" passes, while "9876" gets the
                // toast and the dialog stays open; digits are not checked here.
                if (!edtMobile.getText().toString().equals(null) && !edtMobile.getText().toString().equals("") && edtMobile.getText().toString().length() > 4) {
                    // params[0] is the endpoint and params[1] the entered number; this dialog
                    // closes at once and sendMobileno shows its own progress dialog.
                    new sendMobileno().execute(NetworkLayer.CHECK_OUT_LIVE_VISITOR_2, edtMobile.getText().toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(ctx, getResources().getString(R.string.PLEASE_ENTER_PROPER_MOBILE_NO), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Holds the latest CheckOutTask toast so it can be centred before it is shown.
     */
    Toast toast;

    /**
     * Builds one checkout dialog per visitor; the five strings given to CheckOutTask are name,
     * mobile, type, visitor id and a feedback JSON string, with "" meaning no feedback.
     * getCollegeFlag 0 gives a plain dialog whose exit button only closes it; any other value
     * builds a feedback form from local rows, and there both buttons check the visitor out.
     */
    public void checkOut(final String name, final String _mobile, final String _type,
                         String _image, final String userid) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogue_feedback_out);
        dialog.setTitle("CheckOut");
        // This local rImg belongs to the dialog and shadows the field that holds the screen's
        // logo.
        RoundedImage rImg = (RoundedImage) dialog.findViewById(R.id.imgUser);
        TextView txtextname = (TextView) dialog.findViewById(R.id.txtExistName);
        TextView txtExtMobile = (TextView) dialog.findViewById(R.id.txtExtMobile);
        Button btnOut = (Button) dialog.findViewById(R.id.btnReCheckIn1);
        Button btnExit2 = (Button) dialog.findViewById(R.id.btnExit1);
        txtextname.setText(" " + name);
        txtExtMobile.setText("+91" + _mobile);
        ImageLoader imageLoader = new ImageLoader(
                getApplicationContext());
        String path_image = MyDgFunction.IMAGE_PATH + _image;
        String path_image_2 = NetworkLayer.IMAGE_URL + _image;
        Log.d("verify", "Path image -->" + path_image);

        // Login type 1 loads the photo from the MyDgFunction base and any other value from the
        // NetworkLayer base.
        if (userSessionManager.loginTypeName() == 1) {
            imageLoader.DisplayImage(path_image, rImg); // factory
        } else {
            imageLoader.DisplayImage(path_image_2, rImg); // Office
        }

        if (userSessionManager.getCollegeFlag() == 0) {
            btnOut.setVisibility(View.VISIBLE);
            btnExit2.setVisibility(View.VISIBLE);
            btnOut.setText(getResources().getString(R.string.CHECKOUT));
            btnExit2.setText(getResources().getString(R.string.EXIT));
            btnOut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The empty fifth argument posts the checkout with no feedback data.
                    new CheckOutTask().execute(name, _mobile, _type, userid, "");
                    dialog.dismiss();

                }
            });

            btnExit2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            //College Feedback Form
            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.lnrFeedback);
            // Each dialog has its own lists, so its submit handler only collects fields from its
            // own form, even when several checkout dialogs are built.
            final List<EditText> allEds = new ArrayList<>();
            final List<Spinner> allSpnr = new ArrayList<>();
            final List<RadioGroup> allRadio = new ArrayList<>();

            try {
                // Each element describes one field by INPUTTYPE, ID and FIELDNAME; type 1 becomes
                // a text box, 2 a spinner and 3 a radio group, and any other type is skipped.
                JSONArray jsonArray = myDBHandler.getFBForm();

                Log.d("vajidarray", "Json array-->" + jsonArray);

                TextView txt_h = new TextView(this);
                txt_h.setText("Feedback Form");
                txt_h.setTypeface(null, Typeface.BOLD);
                linearLayout.addView(txt_h);
                TextView txt_b = new TextView(this);
                linearLayout.addView(txt_b);
                //== Add Line
                LinearLayout parent = new LinearLayout(ctx);
                // A 1-pixel full-width strip in gorkhaColor separates the heading from the fields;
                // a 2-pixel one closes the form after the loop.
                parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                parent.setOrientation(LinearLayout.HORIZONTAL);
                parent.setBackgroundColor(getResources().getColor(R.color.gorkhaColor));
                linearLayout.addView(parent);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int inputtype = jsonObject.getInt("INPUTTYPE");
                    final int ID = jsonObject.getInt("ID");
                    final String FIELDNAME = jsonObject.getString("FIELDNAME");

                    if (inputtype == 1) {
                        //=== Add Space
                        TextView txt = new TextView(this);
                        // Invisible TextViews of fixed height act as vertical spacers between
                        // fields.
                        txt.setHeight(10);
                        txt.setVisibility(View.INVISIBLE);
                        EditText editText = new EditText(this);
                        editText.setMaxLines(1);
                        editText.setPadding(10, 10, 10, 10);
                        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                        allEds.add(editText);
                        editText.setHint(FIELDNAME);
                        editText.setHeight(50);
                        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        // The field's ID becomes the view id, which the submit handler reads back
                        // with getId to label each answer.
                        editText.setId(ID);
                        linearLayout.setPadding(10, 20, 30, 10);
                        linearLayout.addView(txt);
                        linearLayout.addView(editText);
                    } else if (inputtype == 2) {
                        TextView txtType = new TextView(this);
                        txtType.setText(FIELDNAME);
                        txtType.setTypeface(null, Typeface.BOLD);
                        txtType.setVisibility(View.VISIBLE);
                        linearLayout.addView(txtType);
                        Spinner spnr = new Spinner(this);
                        allSpnr.add(spnr);
                        spnr.setId(ID);
                        spnr.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                        // getFBData must return a mutable list, since the field name is inserted
                        // at index 0; for a field "Rating" with options Good and Bad the spinner
                        // shows Rating, Good, Bad, and an untouched spinner submits "Rating" as
                        // its value.
                        List<String> list = myDBHandler.getFBData(ID);
                        list.add(0, FIELDNAME);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnr.setAdapter(dataAdapter);
                        //=== Add Space
                        TextView txt = new TextView(this);
                        txt.setHeight(10);
                        txt.setVisibility(View.INVISIBLE);
                        linearLayout.addView(txt);
                        linearLayout.addView(spnr);
                    } else if (inputtype == 3) {

                        TextView txt2 = new TextView(this);
                        txt2.setHeight(10);
                        txt2.setVisibility(View.INVISIBLE);
                        linearLayout.addView(txt2);
                        TextView txt = new TextView(this);
                        txt.setText(FIELDNAME);
                        txt.setTypeface(null, Typeface.BOLD);
                        linearLayout.addView(txt);
                        RadioGroup rg = new RadioGroup(this);
                        rg.setId(ID);
                        allRadio.add(rg);
                        rg.setOrientation(RadioGroup.HORIZONTAL);
                        // Options are added in the order the database returns them and none is
                        // checked at first, so an untouched group has no selection on submit.
                        List<String> list = myDBHandler.getFBData(ID);
                        for (int j = 0; j < list.size(); j++) {
                            RadioButton rb1 = new RadioButton(this);
                            rb1.setText(list.get(j));
                            rg.addView(rb1);
                        }
                        linearLayout.addView(rg);
                    }
                }
                //== Add Line
                LinearLayout parent2 = new LinearLayout(ctx);
                parent2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                parent2.setOrientation(LinearLayout.HORIZONTAL);
                parent2.setBackgroundColor(getResources().getColor(R.color.gorkhaColor));
                linearLayout.addView(parent2);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            //== Add Space
            TextView txt2 = new TextView(this);
            txt2.setHeight(20);
            txt2.setVisibility(View.INVISIBLE);
            linearLayout.addView(txt2);
            // Answers are gathered by kind, text boxes first, then spinners, then radio groups, so
            // a form laid out as text A, radio B, text C is sent as A, C, B.
            btnOut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    JSONObject jsonObject;
                    JSONArray jsonArray1 = new JSONArray();
                    JSONObject jsonObject2;

                    for (int i = 0; i < allEds.size(); i++) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ID", allEds.get(i).getId());
                            // Text values are sent as typed, empty strings included.
                            jsonObject.put("VALUE", allEds.get(i).getText().toString());
                            jsonArray1.put(jsonObject);
                            Log.d("vajid", "JArray_1-Loop-i->" + i + "->" + jsonArray1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < allSpnr.size(); i++) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ID", allSpnr.get(i).getId());
                            jsonObject.put("VALUE", allSpnr.get(i).getSelectedItem().toString());
                            jsonArray1.put(jsonObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < allRadio.size(); i++) {

                        jsonObject2 = new JSONObject();

                        try {
                            jsonObject2.put("ID", allRadio.get(i).getId());
                            // With nothing checked the id is -1, findViewById(-1) returns null,
                            // indexOfChild(null) gives -1 and getChildAt(-1) returns null, so
                            // getText throws NullPointerException; the catch skips the put and
                            // that group is left out of the array.
                            int radioButtonID = allRadio.get(i).getCheckedRadioButtonId();
                            View radioButton = allRadio.get(i).findViewById(radioButtonID);
                            int idx = allRadio.get(i).indexOfChild(radioButton);
                            RadioButton btn = (RadioButton) allRadio.get(i).getChildAt(idx);
                            String selection = (String) btn.getText();
                            Log.d("radioDATA", "Checked item-->" + selection + "_id->" + allRadio.get(i).getId());
                            jsonObject2.put("VALUE", selection);
                            jsonArray1.put(jsonObject2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }
                    }
                    Log.d("radioDATA", "JSON ARRAY-->" + jsonArray1);
                    // The whole array travels as one JSON string in the fifth argument.
                    new CheckOutTask().execute(name, _mobile, _type, userid, jsonArray1.toString());
                    dialog.dismiss();

                }
            });

            btnExit2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // In this mode the exit button also checks the visitor out, just without
                    // feedback.
                    new CheckOutTask().execute(name, _mobile, _type, userid, "");
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private void openFeedback() {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialogue_feedback);
        dialog.setTitle(getResources().getString(R.string.FEEDBACK));
        EditText text = (EditText) dialog.findViewById(R.id.editText2);
        Button btnOk = (Button) dialog.findViewById(R.id.button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install, so true is returned without a check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                // The request only starts the system prompt; false is returned at once, not the
                // user's answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Posts one visitor checkout on a background thread; params are name, mobile, type, visitor id
     * and feedback JSON text, in that order.
     */
    public class CheckOutTask extends AsyncTask<String, Void, String> {
        String code, result;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is dismissed in onPostExecute on both the normal path and the
            // catch path.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postParameters = new JSONObject();
                // Each key calls getShareDetails again; slots 0, 1, 3, 4 and 7 feed username,
                // password, office id, office name and device id.
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "checkout_visitor");
                java.util.Date date = new java.util.Date();
                Timestamp ts = new Timestamp(date.getTime());
                // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff in
                // the device's local time zone.
                postParameters.put("date", ts.toString());
                postParameters.put("visitor_name", params[0]);
                postParameters.put("visitor_no", params[1]);
                postParameters.put("visitor_type", params[2]);
                postParameters.put("visitor_id", params[3]);
                postParameters.put("feedback_data", params[4]);
                postParameters.put("college", Integer.toString(userSessionManager.getCollegeFlag()));
                // log without the password
                JSONObject logParameters = new JSONObject(postParameters.toString());
                logParameters.remove("password");
                Log.d("result", "Post Parameres-ExpectedCheckinTask->" + logParameters + "--id_exp -->" + params[3]);
                // College flag 1 posts to the college endpoint and any other value to the plain
                // one, while checkOut splits its dialog on 0 versus non-zero.
                if (userSessionManager.getCollegeFlag() == 1) {
                    result = SendDataToServer.executeHttpPost(NetworkLayer.CHECK_OUT_LIVE_VISITOR_COLLEGE, postParameters);
                } else {
                    result = SendDataToServer.executeHttpPost(NetworkLayer.CHECK_OUT_LIVE_VISITOR, postParameters);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if building or sending the request threw, which onPostExecute treats as
            // nothing to report.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("expected", "Result-->" + result);
            try {
                if (result != null) {
                    // A null response or one containing "<html>" only dismisses the progress
                    // dialog, with no toast.
                    if (!result.contains("<html>")) {
                        JSONArray jarray = new JSONArray(result);
                        // Only the first element's error_code is read; "0" shows the success toast
                        // and restarts MainActivity so the screen is rebuilt, any other code shows
                        // the failure toast and keeps this screen.
                        code = jarray.getJSONObject(0).getString("error_code");
                        Log.d("expected", "Result-->" + result);
                        if (code.equals("0")) {
                            toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.CHECKOUT_SUCCESS), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent i4 = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(i4);
                            finish();
                        } else {
                            toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.CHECKOUT_UNSUCCESS), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
            }
        }
    }

    /**
     * Looks up visitors by mobile number; params[0] is the endpoint and params[1] the number.
     */
    public class sendMobileno extends AsyncTask<String, Void, String> {
        String code;
        ProgressDialog pDialog;
        /**
         * onPostExecute reads this field rather than its argument, so what doInBackground returns
         * does not change the handling; it starts as "" and keeps that if the request throws
         * before assignment.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postParameters = new JSONObject();
                postParameters.put("username", userSessionManager.getShareDetails()[0]);
                postParameters.put("password", userSessionManager.getShareDetails()[1]);
                postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
                postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
                postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
                postParameters.put("method", "authenticate");

                java.util.Date date = new java.util.Date();
                Timestamp ts = new Timestamp(date.getTime());
                postParameters.put("check_in", ts.toString());
                postParameters.put("visitor_no", params[1]);
                // The country code travels as its own key beside the bare number.
                postParameters.put("country_code", userSessionManager.getCountryCode());
                // log without the password
                JSONObject logParameters = new JSONObject(postParameters.toString());
                logParameters.remove("password");
                Log.d("result", "VerifyMobileAsyncTask params " + logParameters);
                result = SendDataToServer.executeHttpPost(params[0], postParameters);

            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before parsing, so the progress dialog is gone even when parsing throws.
            pDialog.dismiss();

            try {
                Log.d("result", "User data code = response  visitorsdetails-->" + result);
                if (result != null) {
                    // An empty string passes these checks, fails JSON parsing and is only logged
                    // by the catch.
                    if (!result.contains("<html>")) {
                        JSONArray jarray = new JSONArray(result);
                        JSONObject joResult = jarray.getJSONObject(0);
                        code = joResult.getString("error_code");
                        if (code.equals("0")) {
                            // Each entry opens its own checkOut dialog, so two matches for one
                            // number stack two dialogs, the later one on top.
                            JSONArray jsonVisitor = joResult.getJSONArray("visitorsdetails");
                            Log.d("veryfic", "User data code = 2  visitorsdetails-->" + jsonVisitor);
                            for (int i = 0; i < jsonVisitor.length(); i++) {
                                JSONObject jobj_ = jsonVisitor.getJSONObject(i);
                                String _name = jobj_.getString("name");
                                String _mobile = jobj_.getString("contact_no");
                                String _type = jobj_.getString("purpose");
                                String _image = jobj_.getString("imagename");
                                String _user_id = jobj_.getString("visitor_id");
                                checkOut(_name, _mobile, _type, _image, _user_id);
                            }
                        } else {
                            // Any code other than "0" is reported as the visitor not existing.
                            Toast.makeText(ctx, getResources().getString(R.string.VISITOR_NOT_EXISTS), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestCameraPermission() {
        // Both branches issue the same request with code 1, so the rationale check does not change
        // what happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    //=== Asynctask to sync employee attendance to server

    private class syncAttendance extends AsyncTask<String, Void, String> {
        /**
         * Starts as "" and keeps it if the request throws, which onPostExecute then reports
         * through the JSONException catch.
         */
        String result = "";
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute, so no extra synchronisation is used.
         */
        boolean factory;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postParameters = new JSONObject();
                // REQUIRED PARAMETERS, from the arguments and "logindetail": logout clears the
                // session while this runs
                postParameters.put("username", params[1]);
                postParameters.put("password", params[2]);
                postParameters.put("device_id", getSharedPreferences("logindetail", Context.MODE_PRIVATE).getString("device_id", ""));
                // Factory versus office is decided from the URL alone: the factory path sends
                // factory_id and ConstantClass's attendance rows, the other path office_id and
                // MyDBHandler's rows.
                factory = params[0].equals(MyDgFunction.EMP_ATTENDANCE);
                if (factory) {
                    postParameters.put("factory_id", params[3]);
                    // The attendance collection is sent as its string form inside the JSON, not as
                    // a nested array.
                    postParameters.put("emp_Attendance", constantClass.syncAttendance().toString());
                } else {
                    postParameters.put("office_id", params[3]);
                    postParameters.put("emp_Attendance", myDBHandler.syncAttendance().toString());
                }

                // log without the password
                JSONObject logParameters = new JSONObject(postParameters.toString());
                logParameters.remove("password");
                Log.d("result", " parameters " + logParameters);
                result = SendDataToServer.executeHttpPost(params[0], postParameters);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result fails parsing below and lands in the centred error toast.
                Log.d("result", "service result " + result.toString());
                JSONArray jArray = new JSONArray(result);
                JSONObject jObject = jArray.getJSONObject(0);
                String errorCode = jObject.getString("error_code");
                // error_code must be numeric text; 0 handles success, 1 shows a short toast and
                // any other value is ignored.
                switch (Integer.parseInt(errorCode)) {
                    case 0:
                        // A successful sync (code 0) deletes the rows that were sent, logs the user
                        // out and wipes the "receptionId" preferences, keeping the two keys only as
                        // empty strings.
                        if (factory) {
                            // Deletes from the same store the rows were read from, chosen by the
                            // factory flag set in doInBackground.
                            constantClass.employeeAttendanceDelete();
                        } else {
                            myDBHandler.employeeAttendanceDelete();
                        }
                        userSessionManager.logoutUser();
                        SharedPreferences receptionDetails = getApplicationContext().getSharedPreferences("receptionId", Context.MODE_PRIVATE);
                        SharedPreferences.Editor SE = receptionDetails.edit();
                        SE.clear();
                        SE.putString("receptionId", "");
                        SE.putString("client_id", "");
                        // Under the Editor contract clear() is applied before the puts whatever
                        // the call order; apply updates memory at once and writes to disk in the
                        // background.
                        SE.apply();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), "some error occurred ", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                NetworkLayer.toastInCenter(MainActivity.this, "Some error occurred.Please try again.", true);
            }
        }
    }
}
