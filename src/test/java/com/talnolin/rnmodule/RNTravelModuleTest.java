/*
 * Tests RNTravelModule's bridge methods in Robolectric by checking their side effects: launched
 * navigation URIs, toasts, location callbacks, saved preferences and queued downloads. Each test
 * calls start for a fresh module and context. naviTo is called before every pick, because each
 * pick consumes one dialog.
 */
package com.talnolin.rnmodule;

import static com.talnolin.rnmodule.RNTravelExample.context;
import static com.talnolin.rnmodule.RNTravelExample.pick;
import static com.talnolin.rnmodule.RNTravelExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNTravelModuleTest {

    @Test
    public void naviTo() {
        RNTravelModule module = start();
        module.naviTo("39.915", "116.404", "A&B");
        // Item 0 sends the coordinates unchanged, and the ampersand in the name is percent-encoded
        // as %26.
        assertEquals("baidumap://map/direction?destination=latlng:39.915,116.404|name:A%26B&mode=driving", pick(0));
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
        module.naviTo("39.915", "116.404", "A&B");
        // Item 1 expects coordinates that differ from the input, for example 39.915 becomes
        // 39.9086 and more digits, so the pattern matches only the leading digits.
        assertTrue(pick(1).matches("amapuri://route/plan/\\?dlat=39\\.9086\\d*&dlon=116\\.3976\\d*&dname=A%26B&dev=0&t=0"));
        // From here Robolectric throws when no activity resolves an intent, so the launch fails
        // and the module's failure toast is expected.
        shadowOf(RNTravelExample.activity.getApplication()).checkActivities(true);
        module.naviTo("39.915", "116.404", "A&B");
        pick(0);
        assertEquals("打开百度地图失败，请确认是否安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getUserLocation() {
        RNTravelModule module = start();
        List<Object> answers = new ArrayList<>();
        module.getUserLocation(args -> answers.addAll(List.of(args)));
        // No location fix is simulated yet, so this call only shows the failure toast.
        assertEquals("获取位置失败，请确认是否开启定位", ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        module.getUserLocation(args -> answers.addAll(List.of(args)));
        // The list holds only the second call's latitude and longitude, which proves the first
        // call never invoked its callback.
        assertEquals(List.of(22.54, 114.05), answers);
    }

    @Test
    public void loginWithResult() {
        start().loginWithResult(JavaOnlyMap.of("token", "abc", "user", "lin"));
        // Every map entry is stored as-is in the private RNTravelModule preferences file.
        assertEquals(Map.of("token", "abc", "user", "lin"), context.getSharedPreferences("RNTravelModule", Context.MODE_PRIVATE).getAll());
    }

    @Test
    public void downloadApk() {
        start().downloadApk("https://example.com/rntravel-1.0.1.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with the download manager must carry the exact URL passed in.
        assertEquals("https://example.com/rntravel-1.0.1.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }
}
