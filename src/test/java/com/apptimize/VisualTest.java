package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VisualTest {

    public static class Screen extends Activity {
        TextView label;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            label = new TextView(this);
            label.setText("Buy");
            layout.addView(label);
            setContentView(layout);
        }
    }

    @Test
    public void activityStartedAfterMetadataShowsTheChangedText() throws Exception {
        ShadowLog.stream = System.out;
        TestSdk.start();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
    }

    @Test
    public void backgroundAndBackIsSeenByTheAppStateTracker() throws Exception {
        TestSdk.start();
        ActivityTracker3 appState = appState();
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        assertFalse(appState.isInBackground());
        controller.pause().stop();
        assertTrue(TestSdk.idleUntil(appState::isInBackground, 5000));
        controller.start().resume();
        assertFalse(appState.isInBackground());
        controller.pause().stop().destroy();
    }

    /** The tracker that the start registered with the application, through its lifecycle callbacks. */
    private static ActivityTracker3 appState() throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        for (Object callbacks : (List<?>) field.get(RuntimeEnvironment.getApplication())) {
            if (callbacks instanceof ActivityCallbackDispatcher) {
                for (ActivityLifecycleListener l : ((ActivityCallbackDispatcher) callbacks).owner.listeners) {
                    if (l instanceof TrackerActivityCallbacks) {
                        return ((TrackerActivityCallbacks) l).tracker;
                    }
                }
            }
        }
        throw new AssertionError("no ActivityTracker3 registered");
    }
}
