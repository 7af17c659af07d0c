/*
 * Shows a splash layout for four seconds. It then opens MainActivity if uSession.getTodaydate()
 * equals today's year*1000+day-of-year stamp and the session reports a logged-in user, and opens
 * LoginRegActivity otherwise. It also registers a ScreenReceiver for screen-on and screen-off
 * broadcasts on the application context, once per process, guarded by a static flag.
 */
package com.pelravex.digitalgorkha.sigmwithdg.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.main.MainActivity;
import com.valdatro.ScreenReceiver;
import com.valteto.UserSessionManager;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.Calendar;

public class SplashActivity extends Activity {
    UserSessionManager uSession;
    /**
     * Static, so it stays set when the activity is recreated within the same process and prevents
     * a second registration of the receiver.
     */
    static boolean screenReceiverOn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        uSession=new UserSessionManager(getApplicationContext());
        // SCREEN_ON/SCREEN_OFF reach only a receiver registered at run time: register it once.
        if (!screenReceiverOn) {
            screenReceiverOn = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered on the application context, so the receiver stays active after this
            // activity finishes.
            getApplicationContext().registerReceiver(new ScreenReceiver(), filter);
        }
        // Computed once when the activity is created and final so the thread can read it; day 45
        // of year Y gives Y*1000+45.
        final int dd = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Thread t=new Thread()
        {
            @Override
            public void run() {
                try {
                    // The wait runs on a separate thread so the splash layout stays responsive
                    // during the four seconds.
                    sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {

                    // In finally, so an interrupted sleep still leads to navigation, only sooner.
                    if(uSession.getTodaydate() == dd&&uSession.isUserLoggedIn()){
                        Intent i1=new Intent(SplashActivity.this,MainActivity.class);
                        startActivity(i1);
                        finish();
                    }else {
                        Intent i=new Intent(SplashActivity.this,LoginRegActivity.class);
                        startActivity(i);
                        finish();
                    }


                }
            }
        };
    t.start();
    }
}
