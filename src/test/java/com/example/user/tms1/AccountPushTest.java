/*
 * Drives real screens under Robolectric against the BackendServer that AppTestSupport starts for
 * each test, and checks what happens through started intents, toasts, dialogs and the values read
 * back with store(). Push handling is tested by sending broadcasts with the push library's action
 * names through the Application, so the app's own receivers handle them once the main looper is
 * idled. Replies to requests arrive from worker threads, so server-bound steps end in
 * waitForStarted or waitForToast instead of a single idle().
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.user.tms1.UI.CarEntryAcitivity;
import com.example.user.tms1.UI.ChooswFunctionActivity;
import com.example.user.tms1.UI.DrawKeyActivity;
import com.example.user.tms1.UI.FragmentPassWordActivity;
import com.example.user.tms1.UI.FreightDoneActivity;
import com.example.user.tms1.UI.InformaticaActivity;
import com.example.user.tms1.UI.MyFunctionActivity;
import com.example.user.tms1.UI.MyTrajectoryActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The menu, logout, user info, password change, the push receiver and the keep-alive service. */
@RunWith(RobolectricTestRunner.class)
public class AccountPushTest extends AppTestSupport {

    /**
     * Used to send broadcasts and to read the activities that receivers start, since those starts
     * go through the Application, not an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMenuButtonOpensItsScreen() {
        ChooswFunctionActivity menu = open(ChooswFunctionActivity.class);
        // buttons and screens are paired by index, so the two arrays must stay in the same order.
        int[] buttons = {R.id.btn_Myfunction, R.id.btn_Mytrail, R.id.btn_Car_entrance, R.id.btn_Receive_key,
                R.id.btn_Loading_done, R.id.btn_user, R.id.btn_changePW};
        Class<?>[] screens = {MyFunctionActivity.class, MyTrajectoryActivity.class, CarEntryAcitivity.class,
                DrawKeyActivity.class, FreightDoneActivity.class, InformaticaActivity.class,
                FragmentPassWordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // The menu consumes the back key, returning true, yet it does not finish.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void autoLoginLogsInByItselfUntilLogout() {
        MainActivity main = launch().get();
        ((CheckBox) main.findViewById(R.id.check_autoLogin)).setChecked(true);
        // The box is checked before submitting because Login saves its state when the button is
        // pressed.
        submitLogin(main, MOBILE, PASSWORD);
        waitForStarted(main);
        assertEquals("true", store().getUserAutoLogin());

        // The second launch reads the saved "true" and logs in with no click; waitForStarted is
        // needed because the reply arrives on a worker thread.
        MainActivity restarted = launch().get();
        assertEquals(ChooswFunctionActivity.class.getName(), waitForStarted(restarted).getComponent().getClassName());

        ChooswFunctionActivity menu = open(ChooswFunctionActivity.class);
        menu.findViewById(R.id.btn_outLogin).performClick();
        // Logout calls killProcess and then System.exit(0). This manager allows every permission
        // but throws on exit, so the test JVM survives, and finally puts the previous manager
        // back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit stopped by the test");
            }
        });
        // Pressing the dialog's positive button confirms the logout.
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException expected) {
            // System.exit(0) after killProcess, stopped here
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Logout resets both flags to "false", so the next launch neither logs in by itself nor
        // restarts tracking.
        assertEquals("false", store().getUserAutoLogin());
        assertEquals("false", store().getUserReLogin());

        MainActivity afterLogout = launch().get();
        idle();
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
        assertFalse(((CheckBox) afterLogout.findViewById(R.id.check_autoLogin)).isChecked());
    }

    @Test
    public void userInfoShowsTheLoggedInDriver() {
        loginAsDriver();
        InformaticaActivity screen = open(InformaticaActivity.class);

        assertEquals("用户名：张伟", text(screen, R.id.information_name));
        assertEquals("手机号：13800000001", text(screen, R.id.information_phone));
        assertEquals("司机ID：D001", text(screen, R.id.information_Id));
    }

    /**
     * Fills the three password fields and presses the button, then idles once so toasts from local
     * checks appear. Checks that need the server still need waitForToast.
     */
    private FragmentPassWordActivity changePassword(String old, String first, String second) {
        FragmentPassWordActivity screen = open(FragmentPassWordActivity.class);
        ((TextView) screen.findViewById(R.id.oldpass)).setText(old);
        ((TextView) screen.findViewById(R.id.newpass)).setText(first);
        ((TextView) screen.findViewById(R.id.agennewpass)).setText(second);
        screen.findViewById(R.id.btn_enter).performClick();
        idle();
        return screen;
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheRepeat() throws Exception {
        loginAsDriver();
        changePassword("wrong", "abc999", "abc999");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        changePassword(PASSWORD, "abc999", "abc998");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(PASSWORD, server.driver(MOBILE).getString("password"));
        String guid = store().getGuid();
        // Changing the guid makes the server refuse the change. The screen stays open, the stored
        // password is unchanged, and the real guid is put back afterwards.
        store().saveGuid("expired");
        FragmentPassWordActivity refused = changePassword(PASSWORD, "abc999", "abc999");
        waitForToast("用户名或密码错误");
        assertFalse(refused.isFinishing());
        assertEquals(PASSWORD, store().getPass());
        store().saveGuid(guid);

        final FragmentPassWordActivity screen = changePassword(PASSWORD, "abc999", "abc999");
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("abc999", store().getPass());

        MainActivity main = launch().get();
        // After the change the old password is refused and the new one opens the menu.
        submitLogin(main, MOBILE, PASSWORD);
        waitForToast("用户名或密码错误");
        submitLogin(main, MOBILE, "abc999");
        assertEquals(ChooswFunctionActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    /**
     * Sends the broadcast through the Application and idles the main looper so the receiver's
     * onReceive runs before the caller checks anything.
     */
    private void push(String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        app.sendBroadcast(intent);
        idle();
    }

    @Test
    public void registrationIdIsStoredAndSentWithTheNextLogin() throws Exception {
        // The registration broadcast stores the id, and the next login carries it to the server,
        // which records it on the driver.
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-42");
        assertEquals("reg-42", store().getRegistrationID());

        loginAsDriver();
        assertEquals("reg-42", server.driver(MOBILE).getString("registrationId"));
    }

    @Test
    public void openedNotificationOpensTheScreenItsAlertNames() {
        // alerts and screens are paired by index. The alert text also travels on as an extra of
        // the started screen's intent.
        String[] alerts = {"板车入场", "领取钥匙", "装车完毕确认"};
        Class<?>[] screens = {CarEntryAcitivity.class, DrawKeyActivity.class, FreightDoneActivity.class};
        for (int i = 0; i < alerts.length; i++) {
            push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.ALERT", alerts[i]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(alerts[i], started.getStringExtra("cn.jpush.android.ALERT"));
        }
        // An alert that matches none of the three texts starts no screen.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.ALERT", "其他");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customMessageIsShownOnlyWhileTheLoginScreenIsInFront() {
        // A launched MainActivity is resumed, so isForeground is true and the forwarded message is
        // shown.
        ActivityController<MainActivity> main = launch();
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        message.putExtra("cn.jpush.android.MESSAGE", "请07:30前进场");
        message.putExtra("cn.jpush.android.EXTRA", "{\"taskNo\":\"T1001\"}");
        app.sendBroadcast(message);
        idle();
        assertEquals("message : 请07:30前进场\nextras : {\"taskNo\":\"T1001\"}\n", ShadowToast.getTextOfLatestToast());

        // Pausing clears isForeground, and resetting the toast record means a null result proves
        // that no toast was shown.
        main.pause();
        ShadowToast.reset();
        app.sendBroadcast(message);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void protectServiceHoldsAWakeLockAndPlaysWhileItLives() {
        launch();
        // MainActivity's onCreate started ProtectService; the captured intent is reused to build
        // the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProtectService.class.getName(), started.getComponent().getClassName());

        // Registers the beep resource with ShadowMediaPlayer, with a 100 ms duration and no
        // preparation delay, so the service's player can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.user.tms1/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // startCommand(0, 1) delivers flags 0 and start id 1.
        ServiceController<ProtectService> service = Robolectric.buildService(ProtectService.class, started)
                .create().startCommand(0, 1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The player is a private field of the service, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertTrue(player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        service.destroy();
        assertFalse(lock.isHeld());
        // The player is checked only after the main looper has run 10 more seconds of posted work
        // following destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
