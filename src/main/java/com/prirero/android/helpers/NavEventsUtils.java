package com.prirero.android.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.util.List;

/**
 * Runs nav events: each target is rendered with the values and run as a prirero:// function on
 * the visible activity, with its top screen as the calling fragment.
 */
public class NavEventsUtils {

    private static final String TAG = NavEventsUtils.class.getSimpleName();

    /**
     * Runs the events without a type, the ones a click runs.
     */
    public static void runEvents(List<NavEvent> navEvents, RenderValues renderValues, Context context) {
        runEvents(navEvents, null, renderValues, context);
    }

    public static void runEvents(List<NavEvent> navEvents, final NavEvent.NavEventType type, final RenderValues renderValues, final Context context) {
        if (navEvents == null) {
            return;
        }
        for (final NavEvent navEvent : navEvents) {
            if (navEvent.getType() != type) {
                continue;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = context instanceof Activity ? (Activity) context : AppHelper.getVisibleActivity();
                    String target = MustacheHelper.execute(navEvent.getTarget(), renderValues);
                    try {
                        Fragment top = activity == null ? null : FragmentHelper.getTopFragment(activity);
                        PrireRoFunction.fromTarget(target).execute(top, activity);
                    } catch (RuntimeException e) {
                        PrireRoLog.e(TAG, "Unable to run nav event " + target, e);
                    }
                }
            });
        }
    }
}
