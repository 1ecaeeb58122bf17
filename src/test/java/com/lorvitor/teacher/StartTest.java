/*
 * Tests the launch flow and the first-run guide by driving the real activities under Robolectric.
 * afterSplash is shared by every step. It builds SplashActivity, runs the main looper 1300 ms
 * ahead so the splash's delayed hand-off fires, and returns the activity it started. The first
 * test depends on its order of steps: each step stores more state (guide read, then a saved
 * account), and that state changes where the splash goes next. The guide test resets the guide
 * flag after each role, so both buttons start from the same first-run state.
 */
package com.lorvitor.teacher;

import android.app.Activity;

import com.lorvitor.teacher.activity.GuideActivity;
import com.lorvitor.teacher.activity.LoginActivity;
import com.lorvitor.teacher.activity.SplashActivity;
import com.lorvitor.teacher.manager.AccountManager;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start and first-run guide. */
public class StartTest extends AppTestCase {

    /**
     * Checks isFinishing first, so a splash that stays open fails here and not later in openNext.
     */
    private static Activity afterSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1300 ms has to cover the splash's delay; with a shorter advance the hand-off never runs
        // and the finishing check fails.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return openNext(splash);
    }

    @Test
    public void splashOpensGuideThenLoginThenMain() throws Exception {
        // With nothing stored yet, the splash opens the guide.
        assertEquals(GuideActivity.class, afterSplash().getClass());

        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.isReadGuide, true);
        // Once the guide flag is set but no account is saved, the splash sends the user to login.
        assertEquals(LoginActivity.class, afterSplash().getClass());

        AccountManager account = GrainApplication.getInstance().getAccountManager();
        account.setUserId(10001);
        account.setName("张三");
        account.saveAccount();
        // After saveAccount stores an id and name, the splash skips login and opens MainActivity.
        assertEquals(MainActivity.class, afterSplash().getClass());
    }

    @Test
    public void guideStoresEachRoleAndOpensLogin() throws Exception {
        for (int button : new int[]{R.id.btnStudent, R.id.btnTeacher}) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
            assertFalse(SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.isReadGuide));
            guide.findViewById(button).performClick();
            assertTrue(SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.isReadGuide));
            assertEquals(button == R.id.btnTeacher, SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked));
            assertEquals(LoginActivity.class, openNext(guide).getClass());
            // Clears the flag again, because the next pass asserts it is false before its click.
            SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.isReadGuide, false);
        }
    }
}
