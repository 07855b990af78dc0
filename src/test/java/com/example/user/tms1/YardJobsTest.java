/*
 * Checks the yard screens (car entry, goods cars, key drawing and loading confirmation) under
 * Robolectric against the back-end, logging in at the start of each test. The screens fill in from
 * asynchronous answers, so each test first waits on a view's text, a row count or a raw answer
 * field. Actions that need confirming click a button and then the positive button of the newest
 * dialog. The test then reads the driver's keys or loadings from the back-end to see what the app
 * stored.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.user.tms1.UI.CarCommodityActivity;
import com.example.user.tms1.UI.CarEntryAcitivity;
import com.example.user.tms1.UI.DrawKeyActivity;
import com.example.user.tms1.UI.FreightDoneActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Car entry, goods cars, drawing keys and confirming a finished loading. */
@RunWith(RobolectricTestRunner.class)
public class YardJobsTest extends AppTestSupport {

    /**
     * Polls until the view shows any text, which means the screen's answer has arrived; an empty
     * view means nothing has been filled in yet.
     */
    private void waitForText(final Activity screen, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, id).length() > 0;
            }
        });
    }

    private String line(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the most recently shown dialog, which must be an AlertDialog from the support
     * library, or the cast fails.
     */
    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void carEntryFillsEveryLabelledField() {
        loginAsDriver();
        CarEntryAcitivity screen = open(CarEntryAcitivity.class);
        // Waits on the attention text, and then on the list rows separately below, before reading
        // the labelled fields.
        waitForText(screen, R.id.neddAttention);

        assertEquals("板车号：京A12345", text(screen, R.id.CarNumber));
        assertEquals("司机姓名：张伟", text(screen, R.id.driverName));
        assertEquals("要求进场时间：2026-12-18 07:30", text(screen, R.id.require_entryTime));
        assertEquals("装运任务库区：一号库区", text(screen, R.id.ship_task_depot));
        assertEquals("库区地址：北京市顺义区仓储路8号", text(screen, R.id.ship_address));
        assertEquals("板车道：B3", text(screen, R.id.traffic_lane));
        assertEquals("商品车道：C7", text(screen, R.id.commodity_lane));
        assertEquals("商品车台数：2", text(screen, R.id.commodity_carNum));
        assertEquals("办公室电话：010-80000000", text(screen, R.id.office_telephone));
        assertEquals("请佩戴安全帽进场", text(screen, R.id.neddAttention));
        waitForRows(screen, R.id.list, 2);
        assertEquals("LVIN000000000002", line(row(screen, R.id.list, 1), R.id.line1));
    }

    @Test
    public void carEntryStaysEmptyWithoutAnEntryTask() throws Exception {
        // This second driver has no entry task, so the back-end refuses the car-entry request with
        // flag 0.
        loginAs("13800000002", "654321");
        CarEntryAcitivity screen = open(CarEntryAcitivity.class);
        // On a refusal the views never get text, so the test waits for the raw answer field
        // instead and reads its flag by reflection.
        waitForAnswer(screen, "Str_entry");

        assertEquals("0", new JSONObject((String) ReflectionHelpers.getField(screen, "Str_entry")).getString("flag"));
        assertEquals("", text(screen, R.id.CarNumber));
        assertEquals("", text(screen, R.id.neddAttention));
    }

    @Test
    public void goodsCarsAreListedNumbered() {
        loginAsDriver();
        CarEntryAcitivity entry = open(CarEntryAcitivity.class);
        entry.findViewById(R.id.btn_commodity).performClick();
        // The next started activity is read straight after the click with no waiting, so the goods
        // screen is started on the click itself.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(CarCommodityActivity.class.getName(), next.getComponent().getClassName());

        CarCommodityActivity screen = open(CarCommodityActivity.class, next);
        waitForRows(screen, R.id.list, 2);
        View second = row(screen, R.id.list, 1);
        // The selected view holds the row's number counting from 1, so the second row shows "2".
        assertEquals("2", line(second, R.id.selected));
        assertEquals("LVIN000000000002  SUV B  黑色", line(second, R.id.line1));
        assertEquals("廊坊汽车城", line(second, R.id.line2));
        assertEquals("河北省廊坊市", line(second, R.id.line3));
        assertEquals("王强  13900000012", line(second, R.id.line4));
    }

    @Test
    public void confirmedKeysAreCollectedAndNoneAreLeft() throws Exception {
        loginAsDriver();
        DrawKeyActivity screen = open(DrawKeyActivity.class);
        waitForRows(screen, R.id.list_drawKey, 2);
        View first = row(screen, R.id.list_drawKey, 0);
        assertEquals("1", line(first, R.id.selected));
        assertEquals("vin：LVIN000000000001", line(first, R.id.line1));
        assertEquals("扫描时间：2026-12-18 07:50", line(first, R.id.line2));
        assertEquals("交接人：赵敏", text(screen, R.id.key_connectUser));

        screen.findViewById(R.id.btn_entry).performClick();
        confirmDialog();
        waitForToast("您确认领取钥匙完成");
        // The back-end marks every vin named in the request as collected, so both being true shows
        // that the app sent both keys.
        JSONArray vins = server.driver(MOBILE).getJSONObject("keys").getJSONArray("vins");
        assertTrue(vins.getJSONObject(0).getBoolean("collected"));
        assertTrue(vins.getJSONObject(1).getBoolean("collected"));

        DrawKeyActivity reloaded = open(DrawKeyActivity.class, waitForStarted(screen));
        // The back-end lists only keys not yet collected, so the reloaded list is empty and its
        // confirm button is disabled.
        waitForRows(reloaded, R.id.list_drawKey, 0);
        assertFalse(reloaded.findViewById(R.id.btn_entry).isEnabled());
    }

    @Test
    public void refusedKeysShowTheServersMessage() throws Exception {
        loginAsDriver();
        DrawKeyActivity screen = open(DrawKeyActivity.class);
        waitForRows(screen, R.id.list_drawKey, 2);
        // Marks the second key as collected on the back-end after the list has shown it, so the
        // app still asks for both keys.
        server.driver(MOBILE).getJSONObject("keys").getJSONArray("vins").getJSONObject(1).put("collected", true);

        screen.findViewById(R.id.btn_entry).performClick();
        confirmDialog();
        waitForToast("钥匙不存在或已领取：LVIN000000000002");
        // The back-end checks every requested vin before marking any, so a refusal for the second
        // key leaves the first key uncollected as well.
        assertFalse(server.driver(MOBILE).getJSONObject("keys").getJSONArray("vins").getJSONObject(0)
                .optBoolean("collected"));
    }

    @Test
    public void cancelClosesTheKeyScreen() {
        loginAsDriver();
        DrawKeyActivity screen = open(DrawKeyActivity.class);
        screen.findViewById(R.id.btn_cancel).performClick();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadingIsConfirmedWithThePickedEvaluation() throws Exception {
        loginAsDriver();
        FreightDoneActivity screen = open(FreightDoneActivity.class);
        waitForText(screen, R.id.done_acction);
        assertEquals("2026-12-18 09:00", text(screen, R.id.done_time));
        assertEquals("顺达物流", text(screen, R.id.done_car_responsibility_merchant));
        assertEquals("13800000001", text(screen, R.id.done_carIphone));
        assertEquals("轻拿轻放", text(screen, R.id.done_acction));
        Spinner spinner = screen.findViewById(R.id.spinner_attention);
        // The evaluation spinner offers three choices, and index 1 below stores "一般".
        assertEquals(3, spinner.getAdapter().getCount());

        spinner.setSelection(1);
        // Idles after the selection so the app handles the spinner's selection before the confirm
        // button is clicked.
        idle();
        screen.findViewById(R.id.btn_enter).performClick();
        confirmDialog();
        waitForToast("确认装车完毕");
        JSONObject loading = server.driver(MOBILE).getJSONArray("loadings").getJSONObject(0);
        assertTrue(loading.getBoolean("confirmed"));
        assertEquals("一般", loading.getString("evaluate"));
        // The back-end stores the request's vehicleLaneNo as confirmedLaneNo, so "C7" is the lane
        // the app sent.
        assertEquals("C7", loading.getString("confirmedLaneNo"));
    }

    @Test
    public void confirmIsBlockedWithoutALoadingToConfirm() {
        loginAs("13800000002", "654321");
        FreightDoneActivity none = open(FreightDoneActivity.class);
        // This driver has no loading to confirm, so the back-end refuses and the confirm button
        // stays disabled.
        waitForAnswer(none, "Str_done");
        assertFalse(none.findViewById(R.id.btn_enter).isEnabled());

        // With the back-end stopped the request gets no answer, and the button must still be
        // disabled once the answer field is set.
        server.stop();
        FreightDoneActivity unreachable = open(FreightDoneActivity.class);
        waitForAnswer(unreachable, "Str_done");
        assertFalse(unreachable.findViewById(R.id.btn_enter).isEnabled());
    }
}
