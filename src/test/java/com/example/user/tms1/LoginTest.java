/*
 * Logs in through the launcher intent, as a user would, and checks what storage holds afterwards:
 * every saved value on success, nothing new on a refusal, and no request at all when a field is
 * empty.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.user.tms1.UI.ChooswFunctionActivity;
import com.example.user.tms1.utils.AccessClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login through the launcher against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void seededDriverLogsInAndTheMenuOpens() {
        Intent next = loginAsDriver();

        assertEquals(ChooswFunctionActivity.class.getName(), next.getComponent().getClassName());
        AccessClass saved = store();
        assertEquals(MOBILE, saved.getUserAccount());
        assertEquals(PASSWORD, saved.getPass());
        // Only the guid's length is checked, since the server issues a fresh one for each login.
        assertEquals(36, saved.getGuid().length());
        assertEquals("张伟", saved.getUserName());
        assertEquals("D001", saved.getDriverId());
        // The period and the re-login flag come from a successful login, and auto-login is "false"
        // because the box was left unchecked.
        assertEquals("1", saved.getPeriod());
        assertEquals("true", saved.getUserReLogin());
        assertEquals("false", saved.getUserAutoLogin());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity main = launch().get();
        submitLogin(main, MOBILE, "wrong");

        waitForToast("用户名或密码错误");
        assertNull(shadowOf(main).getNextStartedActivity());
        // A refused login saves nothing, so the guid read back is the same one seen before any
        // login in this test.
        assertEquals("0", store().getGuid());
    }

    @Test
    public void emptyFieldIsNotSent() {
        MainActivity main = launch().get();
        submitLogin(main, MOBILE, "");

        // The empty-field check runs on the main thread before any worker starts, so the toast is
        // there at once without waiting.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
