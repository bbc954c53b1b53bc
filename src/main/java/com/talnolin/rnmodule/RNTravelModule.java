/*
 * Exposes native Android calls to React Native JavaScript: it reads the last GPS fix, saves a
 * login result to private preferences, queues an APK download, and opens an external navigation
 * app. naviTo shows a chooser dialog. The chosen item builds a scheme URI, and openOtherApp fires
 * it as a VIEW intent from the current activity. Launch failures surface only as toasts.
 */
package com.talnolin.rnmodule;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class RNTravelModule extends ReactContextBaseJavaModule {


    public RNTravelModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, and loginWithResult reuses it as the
        // preferences file name, so renaming it moves the stored data.
        return "RNTravelModule";
    }

    @ReactMethod
    public void getUserLocation(final Callback successCallback){
        Location location = ((LocationManager) getReactApplicationContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // When there is no cached GPS fix, only a toast is shown and successCallback is never
        // invoked, so the JavaScript side gets no reply at all.
        if (location == null) {
            Toast.makeText(getReactApplicationContext(), "获取位置失败，请确认是否开启定位", Toast.LENGTH_SHORT).show();
            return;
        }
        successCallback.invoke(location.getLatitude(), location.getLongitude());
    }


    @ReactMethod
    public void naviTo(String lat, String lng, String name){

        // 请选择导航 发起百度地图路线规划 还是 高德地图路线规划 根据选择写整理好要发起的跳转URI调用下面这个函数

        // 弹出选择窗口
        showSelectNaviMapAppDialog(lat,lng,name);
    }



    @ReactMethod
    public void loginWithResult(ReadableMap result){
        // Every value is stored as a string through String.valueOf, so numbers, booleans, nested
        // maps and nulls become their text form, for example null becomes "null". Keys already in
        // the file are overwritten, and apply writes asynchronously.
        SharedPreferences.Editor editor = getReactApplicationContext().getSharedPreferences(getName(), Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : result.toHashMap().entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
    }

    @ReactMethod
    public void downloadApk(String uri){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible while downloading and after completion. The download id
        // returned by enqueue is discarded.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getReactApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    private void arouseAmap(String lat, String lng, String name){
        // 拉起高德地图
        Map<String,Double> map = bd_decrypt(Double.valueOf(lat), Double.valueOf(lng));

        // The destination goes through bd_decrypt before use, and the name is URI-encoded so
        // spaces and separators cannot break the query string.
        String uri = "amapuri://route/plan/?dlat=" + map.get("lat") + "&dlon=" + map.get("lng") + "&dname=" + Uri.encode(name) + "&dev=0&t=0";
        try {
            this.openOtherApp(uri);
        }catch (Exception e){
            Toast.makeText(getReactApplicationContext(), "打开高德地图失败，请确认是否安装高德地图", Toast.LENGTH_SHORT).show();
        }

    }


    private void arouseBaidumap(String lat , String lng , String name){
        // Coordinates are passed through unchanged here, unlike arouseAmap. The name is encoded
        // because it sits after the literal "|name:" separator.
        String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(name) + "&mode=driving";
        try {
            this.openOtherApp(uri);
        }catch (Exception e){
            Toast.makeText(getReactApplicationContext(), "打开百度地图失败，请确认是否安装百度地图", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 打开第三方APP
     * @param openUri 打开URI
     */
    private void openOtherApp(String openUri)
    {
        try {
            Uri uri = Uri.parse(openUri);
            Intent toAPP = new Intent(Intent.ACTION_VIEW, uri);
            getReactApplicationContext().getCurrentActivity().startActivity(toAPP);
        } catch (Exception e) {
            throw e;
        }

    }


    /**
     * Shifts the input by fixed offsets and applies polar corrections, then returns a map with
     * keys "lng" and "lat". Example: bd_lat 0.006 and bd_lon 0.0065 give x = y = 0, z = 0 and
     * theta = -0.000003, so both results are 0.
     */
    public Map<String,Double> bd_decrypt(double bd_lat, double bd_lon)
    {
        double  X_PI = Math.PI * 3000.0 / 180.0;
        double  x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double  z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double  theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);


        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);


        Map<String,Double> map = new HashMap<>();
        map.put("lng",gg_lon);
        map.put("lat",gg_lat);

        return map;
    }


    private void showSelectNaviMapAppDialog(final String lat, final String lng, final String name){

        final String[] items = new String[]{"百度地图","高德地图"};

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getReactApplicationContext().getCurrentActivity());
        dialogBuilder.setTitle("请选择导航软件");
        // Passing -1 means no item starts selected. One tap both selects an item and triggers the
        // click.
        dialogBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if (item == 0)
                {
                    arouseBaidumap(lat,lng,name);
                }
                else if (item == 1)
                {
                    arouseAmap(lat,lng,name);
                }
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

}
