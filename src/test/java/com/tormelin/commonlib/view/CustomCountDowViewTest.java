/*
 * Robolectric tests start a CustomCountDowView, inflated from a layout in one test and built in
 * code in the other, with chosen lengths of time. They check the day, hour, minute and second text
 * fields and the tick and finish callbacks. The main looper is idled by hand, so the view's posted
 * ticks run on simulated time rather than real time.
 */
package com.tormelin.commonlib.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormelin.reader.R;
import com.tormelin.testing.Main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The countdown shown on charge cards (layout_charge_top_corner). */
@RunWith(RobolectricTestRunner.class)
public class CustomCountDowViewTest {
    /**
     * Reads the text of a child view by id; the cast throws ClassCastException if that id is not a
     * TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aRunningCountdownShowsDaysHoursMinutesSecondsAndFinishes() throws Exception {
        Main.dropLooperGuard();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_charge_top_corner);
        CustomCountDowView view = activity.findViewById(R.id.count_down);
        List<String> events = new ArrayList<>();
        // Events are appended in order, so the last element is always the most recent callback;
        // the interval is 1000 ms.
        view.setTickListener(1000, new CountdownView.CountdownCallback<CustomCountDowView>() {
            @Override
            public void onTick(CustomCountDowView v, long left) { events.add("tick"); }

            @Override
            public void onFinish(CustomCountDowView v) { events.add("finish"); }
        });
        // Runs work posted during setup before the countdown starts, so later counts start from a
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is 1 day, 1 h, 1 min and 1 s;
        // adding 3500 ms gives 4.5 s, and the seconds field is expected to drop the half second
        // and show 04.
        view.startCountdown(90061000L + 3500);   // 1 day 01:01:04.5
        assertEquals(View.VISIBLE, view.findViewById(R.id.txt_day).getVisibility());
        assertTrue(text(view, R.id.txt_day).contains("1"));
        assertEquals("01", text(view, R.id.txt_hour));
        assertEquals("01", text(view, R.id.txt_minute));
        assertEquals("04", text(view, R.id.txt_second));

        int ticks = events.size();
        // Advancing the simulated clock by two 1000 ms intervals lets the posted ticks run;
        // nothing here lets the original countdown reach zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.size() > ticks);          // it keeps ticking every interval
        assertFalse(events.contains("finish"));

        // A restart replaces the running countdown; with 800 ms left, less than one 1000 ms
        // interval, the test expects the finish callback before the call returns and the day field
        // hidden when no days remain.
        view.startCountdown(800);                  // under one interval left: finishes at once
        assertEquals(View.GONE, view.findViewById(R.id.txt_day).getVisibility());
        assertEquals("00", text(view, R.id.txt_second));
        assertEquals("finish", events.get(events.size() - 1));
        assertEquals(0, view.getLeftTime());
    }

    @Test
    public void aCountdownMadeInCodeShowsTheTimeLeft() throws Exception {
        Main.dropLooperGuard();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCountDowView view = new CustomCountDowView(activity);
        activity.setContentView(view);
        // 3723000 ms is 3600000 + 120000 + 3000, which is 1 h, 2 min and 3 s; the extra 500 ms is
        // not shown.
        view.startCountdown(3723000L + 500);      // 01:02:03.5
        assertEquals("01", text(view, R.id.txt_hour));
        assertEquals("02", text(view, R.id.txt_minute));
        assertEquals("03", text(view, R.id.txt_second));
    }
}
