package com.fenvitro.hackernews;

import android.view.WindowManager;

import com.fenvitro.hackernews.activities.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static com.fenvitro.hackernews.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Collects, in log order, the TestActivity log lines that describe a story.
     */
    private static List<String> storyLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) {
            if (item.msg.startsWith("Story ID: ")) lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void firstButtonLogsTheFirstEightTopStoriesAndTheSecondShowsTheStatusBar() throws Exception {
        AppTestSupport.startApp();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertNotEquals(0, activity.getWindow().getAttributes().flags & fullscreen);

        activity.findViewById(R.id.btn_test_activity_1).performClick();
        idleUntil("eight stories in the log", () -> storyLines().size() == 8);
        assertTrue(storyLines().contains("Story ID: 9000 kids:3"));
        assertTrue(storyLines().contains("Story ID: 9021 kids:0"));

        activity.findViewById(R.id.btn_test_activity_2).performClick();
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreen);
    }
}
