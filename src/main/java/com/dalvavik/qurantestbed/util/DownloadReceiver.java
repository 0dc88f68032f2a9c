/*
 * Handles a stop request for a download. It pops a queue counter in shared preferences, kills the
 * app's ":service" process, and swaps the progress notifications for a stopped one. It then clears
 * the global running flag and broadcasts DOWNLOAD_STOPPED.
 */
package com.dalvavik.qurantestbed.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;

import java.util.Iterator;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    private static int STOP_CODE = 10;
    @Override
    public void onReceive(Context context,Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // key_queue names the current slot, default 1, and the queue id is stored under "id" plus
        // that number, so a counter of 3 reads key "id3".
        String id_queue = pref.getString("id"+pref.getInt("key_queue",1),"q_1");
        // The counter drops by one per broadcast, e.g. 3 becomes 2; apply writes asynchronously.
        pref.edit().putInt("key_queue",pref.getInt("key_queue",1)-1).apply();

        intent.getIntExtra("CODE",8);
        int statusCode = STOP_CODE;

        Log.d("RECEIVER","DownloadReceiver triggered");
        ActivityManager pActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = pActivityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while(i.hasNext()){
            ActivityManager.RunningAppProcessInfo info = i.next();
            // The target process name is the package name plus ":service"; only the first match is
            // killed, then the loop stops.
            String serviceProcessName = context.getPackageName()+":service";

            if(info.processName.equals(serviceProcessName)){
                android.os.Process.killProcess(info.pid);
                break;
            }
        }
        NotificationManager nM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids 1 and 2 are cleared before id 3 is posted, so the stop message replaces
        // them.
        nM.cancel(1);
        nM.cancel(2);

        // "303" is the notification channel id; on platforms with channels, that channel must
        // already exist for the notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "303");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText("Download stopped by user");

        nM.notify(3, builder.build());
        // The flag is reset before the broadcast, so any receiver of DOWNLOAD_STOPPED already sees
        // it false.
        QuranApplication.ISDOWNLOADSERVICERUNNING = false;
        context.sendBroadcast(new Intent("DOWNLOAD_STOPPED"));
    }
}
