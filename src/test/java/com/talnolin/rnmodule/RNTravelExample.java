/*
 * Drives RNTravelModule the way React Native would, inside Robolectric, with its inputs taken from
 * the system properties lat, lng, name and pick. start builds an activity and context and gets the
 * module through the package. pick then clicks an item in the latest dialog and reports which URI
 * was launched. start must run before pick, because the static activity and context fields it
 * fills are shared with the module test.
 */
package com.talnolin.rnmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Plays React Native's part.
@RunWith(RobolectricTestRunner.class)
public class RNTravelExample {
    static Activity activity;
    static ReactApplicationContext context;

    static RNTravelModule start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(activity);
        // Resuming the host lets the context report this activity from getCurrentActivity.
        context.onHostResume(activity);
        // Index 0 is the only entry in the package's module list.
        return (RNTravelModule) new RNTravelPackage().createNativeModules(context).get(0);
    }

    static String pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Returns null when the click started no activity, as in the failure case.
        return started == null ? null : started.getDataString();
    }

    @Test
    public void run() {
        RNTravelModule module = start();
        module.naviTo(System.getProperty("lat"), System.getProperty("lng"), System.getProperty("name"));
        System.out.println(module.getName());
        System.out.println(pick(Integer.parseInt(System.getProperty("pick"))));
        // The toast text is null if no toast was shown, so nothing is printed then.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
    }
}
