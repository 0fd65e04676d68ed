/*
 * Checks LockableWebView's touchEnabled flag. While it is set, onTouchEvent returns false for a
 * down event here; once it is cleared, the view returns true and so consumes the event.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockableWebViewTest {
    @Test
    public void lockedPanelSwallowsTouchUnlockedPassesItOn() {
        LockableWebView view = new LockableWebView(RuntimeEnvironment.getApplication());
        long now = SystemClock.uptimeMillis();
        // The same down event is used for both calls, so only the flag differs.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertFalse(view.onTouchEvent(down));
        view.touchEnabled = false;
        assertTrue(view.onTouchEvent(down));
    }
}
