package com.fenvitro.hackernews;

import android.os.Looper;
import android.view.View;

import com.fenvitro.hackernews.customViews.BottomToolbar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, the app's process-wide state, the looper, the toolbar. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Points the app at the stand-in and clears what a previous test left in the process. */
    public static void startApp() throws Exception {
        StandInServer.startForApp();
        StandInServer.offline = false;
        EphemeralStoriesStorage.setStories(new ArrayList<>());
        EphemeralStoriesStorage.setCurrentPage(0);
    }

    /** Runs the main looper until the condition holds, as the network answers on other threads. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /** Clicks toolbar button 2000-2003, or the title for 2004, as a user would. */
    public static void click(BottomToolbar toolbar, int buttonId) {
        int[] ids = {R.id.image_view_toolbar_button_1, R.id.image_view_toolbar_button_2,
                R.id.image_view_toolbar_button_3, R.id.image_view_toolbar_button_4, R.id.tv_toolbar_title};
        View view = toolbar.findViewById(ids[buttonId - 2000]);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
