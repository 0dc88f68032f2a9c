package com.dalvavik.qurantestbed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.util.MultiText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: statics that outlive one test are reset, AsyncTasks run in
 * line, and a few helpers reach the default preferences and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TextToast.class)
public abstract class AppTest {

    /* A text toast with the view the platform gives it at the manifest's targetSdk 28 (MultiText styles it) */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    @Before
    public void resetState() throws Exception {
        Field cached = MultiText.class.getDeclaredField("preferences");
        cached.setAccessible(true);
        cached.set(null, null);
        QuranApplication.ISDOWNLOADSERVICERUNNING = false;
        QuranApplication.ISREQUESTINGSTOPSERVICE = false;
        QuranApplication.quranMP = null;
        QuranActivity.isInNightMode = false;
        QuranActivity.isInPortraitMode = true;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // First-run tips are tested on their own; other tests start past them.
        context().getSharedPreferences("ui.activities.MainActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("DatabaseCreatedBefore", true).commit();
        context().getSharedPreferences("ui.activities.QuranActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("TIPS8", true).putBoolean("TIPSCONTEXT", true).commit();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Runs the main looper for a while; some screens repost a polling task forever */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /* Whether the screen's seek bar poll (its mHandler) still has work queued */
    protected static boolean polling(Activity activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("mHandler");
        field.setAccessible(true);
        Object handler = field.get(activity);
        return (Boolean) handler.getClass().getMethod("hasMessagesOrCallbacks").invoke(handler);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /* Every visible text under a view, in layout order */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
