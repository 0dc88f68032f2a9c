/*
 * On each broadcast it picks a random verse in the language stored in preferences and builds a
 * reminder notification showing its tafsir with the surah name and verse number. Tapping the
 * notification opens MainActivity with SURAH and VERSE extras for that verse. It is posted only
 * while the key_noti preference is true, which is the default, and it always uses id 0.
 */
package com.dalvavik.qurantestbed.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;

/**
 * This WeeklyReceiver class will be used for implementing our
 * Notification within our app
 */
public class WeeklyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long timeInMS = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "BM" is used when the user has never chosen a language.
        String language = sharedPreferences.getString("key_language", "BM");

        QuranDBHandler dbHandler = new QuranDBHandler(context, null, null, 1);

        TafsirModel tafsirModel = dbHandler.getRandromVerse(language);

        dbHandler.getAllSurahNames();

        // SETTING UP OUR INTENT (for our PendingIntent)
        Intent activityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's non-activity context;
        // CLEAR_TASK discards any existing task so MainActivity starts fresh.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle extras = new Bundle();
        extras.putInt("SURAH", tafsirModel.getSurah());
        extras.putInt("VERSE", tafsirModel.getAyatNo());

        activityIntent.putExtras(extras);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused but its extras are replaced with this verse's numbers.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Surah numbers start at 1 and list indexes at 0, so surah 2 is read from index 1.
        String surah = dbHandler.retrieveAllSurah(context).get(tafsirModel.getSurah() - 1).getSurahName();

        // Produces, for example, "<tafsir> (<surah name> : 5)" for verse 5.
        String textContent = tafsirModel.getTafsir() + " ("+ surah + " : " + tafsirModel.getAyatNo() + ")";
        Log.i("NOTI", "text: " + textContent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name) + " " + "Reminder");

        bigTextStyle.bigText(textContent);

        // Android 8 and later show a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("reminder", "Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        // The channel id matches the channel created above; on versions before Android 8 it is
        // ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminder")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(textContent)
                .setStyle(bigTextStyle)
                .setSound(notiSound)
                .setAutoCancel(true)
                .setWhen(timeInMS)
                .setContentIntent(pendingIntent);

        // Id 0 means each new reminder replaces the previous one instead of stacking.
        if (sharedPreferences.getBoolean("key_noti", true))
            notificationManager.notify(0, builder.build());;

    }
}
