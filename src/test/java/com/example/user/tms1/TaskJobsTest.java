/*
 * Drives the task screens under Robolectric as a logged-in driver, checking both what the rows
 * show and what the back-end records afterwards. Tests set a task open or closed by editing its
 * record on the back-end before the list loads. Location fixes are fed through the shadowed
 * LocationManager to start uploads, which the tests read back from the back-end's stored points. A
 * click that reloads the list is followed by opening the intent the screen started, so assertions
 * run on the reloaded list.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.example.user.tms1.UI.GDLactionActivity;
import com.example.user.tms1.UI.MyFunctionActivity;
import com.example.user.tms1.UI.MyTrajectoryActivity;
import com.example.user.tms1.UI.TaskDatiledActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task list, opening and closing tasks, tracks, detail and location. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends AppTestSupport {

    @Before
    public void login() {
        // The location client listens only on the network provider, and while that is off it hands
        // out an error fix instead of real fixes. The provider is therefore switched on before
        // each login, and a single test switches it off again.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        loginAsDriver();
    }

    /**
     * Returns the driver's task record from the back-end by its position in the seeded list, so
     * tests can both read the state the app left and change it before a screen loads.
     */
    private JSONObject task(int index) throws Exception {
        return server.driver(MOBILE).getJSONArray("tasks").getJSONObject(index);
    }

    /**
     * Waits for two rows because the logged-in driver has two tasks; asserting on rows before the
     * asynchronous answer fills the list would fail.
     */
    private MyFunctionActivity taskList() {
        MyFunctionActivity screen = open(MyFunctionActivity.class);
        waitForRows(screen, R.id.list, 2);
        return screen;
    }

    /**
     * Reads one labelled TextView out of a list row and gives its text as a plain String, so it
     * can be compared with the expected label and value.
     */
    private String rowText(MyFunctionActivity screen, int position, int id) {
        return ((TextView) row(screen, R.id.list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void taskListShowsOneLabelledRowPerTask() {
        MyFunctionActivity screen = taskList();

        assertEquals("任务号：T1001", rowText(screen, 0, R.id.task_taskNo));
        assertEquals("任务状态：未开启", rowText(screen, 0, R.id.task_open));
        assertEquals("调度单号：DS2002", rowText(screen, 1, R.id.task_dispatchNo));
        assertEquals("车牌号：京A12345", rowText(screen, 1, R.id.task_carName));
        assertEquals("收货区域：河北省廊坊市", rowText(screen, 1, R.id.task_takeAddress));
    }

    @Test
    public void refusedTaskListShowsItsToast() {
        // A guid that no login created fails the back-end's session check, which answers with flag
        // 0, and the list screen turns that into its failure toast.
        store().saveGuid("expired");
        open(MyFunctionActivity.class);

        waitForToast("获取任务列表失败");
    }

    @Test
    public void openingACheckedTaskOpensItOnceOnly() throws Exception {
        MyFunctionActivity screen = taskList();
        row(screen, R.id.list, 0).findViewById(R.id.selected).performClick();
        screen.findViewById(R.id.btn_openTask).performClick();

        waitForToast("开启任务成功");
        // Only the checked first task is opened; the second stays "0", which shows that unchecked
        // rows are not sent.
        assertEquals("1", task(0).getString("isOpen"));
        assertEquals("0", task(1).getString("isOpen"));
        // After a successful open the screen starts an intent to reload itself, and the reloaded
        // screen is opened from that intent.
        MyFunctionActivity reloaded = open(MyFunctionActivity.class, waitForStarted(screen));
        waitForRows(reloaded, R.id.list, 2);
        assertEquals("任务状态：已开启", rowText(reloaded, 0, R.id.task_open));

        row(reloaded, R.id.list, 0).findViewById(R.id.selected).performClick();
        reloaded.findViewById(R.id.btn_openTask).performClick();
        // The back-end accepts reopening an open task and answers with an empty errorMessage, so
        // this message can only come from the app's own check of the row's status.
        waitForToast("任务已开启，请勿重复开启");
    }

    @Test
    public void openingTwoCheckedTasksReloadsTheListOnce() throws Exception {
        MyFunctionActivity screen = taskList();
        row(screen, R.id.list, 0).findViewById(R.id.selected).performClick();
        row(screen, R.id.list, 1).findViewById(R.id.selected).performClick();
        screen.findViewById(R.id.btn_openTask).performClick();

        // Opening two tasks takes two requests that finish asynchronously, so the test polls until
        // both records read "1" before checking how often the list was reloaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return task(0).getString("isOpen").equals("1") && task(1).getString("isOpen").equals("1");
            }
        });
        // The pause and idle give a late second reload time to start, so the null check that
        // follows proves only one reload was started.
        Thread.sleep(100);
        idle();
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void closingOneOfTwoOpenTasksKeepsTrackingOnlyTheOther() throws Exception {
        // Both tasks are open on the back-end before the list loads, so both would be tracked if
        // neither were closed.
        task(0).put("isOpen", "1");
        task(1).put("isOpen", "1");
        MyFunctionActivity screen = taskList();
        // Row 1 is task(1), the task that gets closed, which leaves only task(0) open.
        row(screen, R.id.list, 1).findViewById(R.id.selected).performClick();
        screen.findViewById(R.id.btn_closeTask).performClick();
        waitForToast("关闭任务成功");

        MyFunctionActivity reloaded = open(MyFunctionActivity.class, waitForStarted(screen));
        waitForRows(reloaded, R.id.list, 2);
        shadowOf(locationManager()).simulateLocation(
                fixAt(reloaded, 116.7, 39.5, "河北省", "廊坊市", "广阳区", "河北省廊坊市广阳区新华路1号"));
        waitForToast("地理位置回传成功");
        // Waits again after the first upload so that any upload for the closed task would also
        // have arrived before the points are counted.
        Thread.sleep(100);
        idle();
        // Exactly one point is stored, and it belongs to T1001, the task still open, so no fix was
        // uploaded for the closed task.
        assertEquals(1, server.points().length());
        assertEquals("T1001", server.points().getJSONObject(0).getString("taskNo"));
    }

    @Test
    public void closingACheckedOpenTaskClosesIt() throws Exception {
        task(1).put("isOpen", "1");
        MyFunctionActivity screen = taskList();
        row(screen, R.id.list, 1).findViewById(R.id.selected).performClick();
        screen.findViewById(R.id.btn_closeTask).performClick();

        waitForToast("关闭任务成功");
        assertEquals("0", task(1).getString("isOpen"));
    }

    @Test
    public void fixesOfAnOpenTaskAreUploaded() throws Exception {
        task(0).put("isOpen", "1");
        MyFunctionActivity screen = taskList();
        shadowOf(locationManager()).simulateLocation(
                fixAt(screen, 116.7, 39.5, "河北省", "廊坊市", "广阳区", "河北省廊坊市广阳区新华路1号"));

        waitForToast("地理位置回传成功");
        // The back-end stores ten named fields of each upload as strings and adds its own time
        // stamp, so the coordinates come back as "116.7" and "39.5".
        JSONObject point = server.points().getJSONObject(0);
        assertEquals("T1001", point.getString("taskNo"));
        assertEquals("DS2001", point.getString("dispatchNo"));
        assertEquals("D001张伟", point.getString("upUser"));
        assertEquals("116.7", point.getString("longitude"));
        assertEquals("39.5", point.getString("latitude"));
        assertEquals("河北省", point.getString("province"));
        assertEquals("廊坊市", point.getString("city"));
        assertEquals("广阳区", point.getString("county"));
        assertEquals("河北省廊坊市广阳区新华路1号", point.getString("address"));
    }

    @Test
    public void aFixWithAnErrorCodeUploadsEmptyLocationFields() throws Exception {
        task(0).put("isOpen", "1");
        taskList();
        // Switching the provider off makes the location client hand out a fix that carries an
        // error code and no coordinates or address.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // No toast is awaited here; the test polls the back-end until one point has been stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.points().length() == 1;
            }
        });
        JSONObject point = server.points().getJSONObject(0);
        assertEquals("T1001", point.getString("taskNo"));
        // The back-end stores a missing field as an empty string, so these checks pass whether the
        // app sends empty values or leaves the fields out.
        assertEquals("", point.getString("longitude"));
        assertEquals("", point.getString("latitude"));
        assertEquals("", point.getString("address"));
    }

    @Test
    public void detailButtonListsTheDispatchVehicles() {
        MyFunctionActivity screen = taskList();
        row(screen, R.id.list, 0).findViewById(R.id.button_TaskDetailed).performClick();

        // The detail button starts the detail screen, and the test opens that screen from the
        // started intent.
        Intent next = waitForStarted(screen);
        assertEquals(TaskDatiledActivity.class.getName(), next.getComponent().getClassName());
        TaskDatiledActivity detail = open(TaskDatiledActivity.class, next);
        // The two rows are the vehicles the back-end keeps under the first task's dispatch number.
        waitForRows(detail, R.id.list, 2);
        View first = row(detail, R.id.list, 0);
        assertEquals("LVIN000000000001    轿车A", ((TextView) first.findViewById(R.id.line1)).getText().toString());
        assertEquals("天津市滨海新区", ((TextView) first.findViewById(R.id.line2)).getText().toString());
        assertEquals("李娜    13900000011", ((TextView) first.findViewById(R.id.line3)).getText().toString());
    }

    @Test
    public void trajectoryListsTheStoredPoints() throws Exception {
        AccessClass saved = store();
        // The guid and mobile come from the saved login, so the back-end's session check accepts
        // this direct upload.
        JSONObject upload = new JSONObject().put("taskNo", "T1001").put("upUser", "D001张伟")
                .put("address", "天津市滨海新区港口大道").put("guid", saved.getGuid()).put("mobile", MOBILE);
        OkhttpUtils.okHttp_postFromParameters("tranapp/saveLoca", upload.toString());
        // The back-end stamps tsDate with the time of the save, so the expected time is read back
        // from the stored point and not written into the test.
        JSONArray stored = server.points();

        MyTrajectoryActivity screen = open(MyTrajectoryActivity.class);
        // The trajectory screen shows only the points whose upUser matches its request, so this
        // single row is the upload made just above.
        waitForRows(screen, R.id.list, 1);
        View first = row(screen, R.id.list, 0);
        assertEquals(stored.getJSONObject(0).getString("tsDate"),
                ((TextView) first.findViewById(R.id.line1)).getText().toString());
        assertEquals("天津市滨海新区港口大道", ((TextView) first.findViewById(R.id.line2)).getText().toString());
    }

    @Test
    public void currentLocationShowsAndSavesOneFix() {
        final GDLactionActivity screen = open(GDLactionActivity.class);
        shadowOf(locationManager()).simulateLocation(
                fixAt(screen, 117.2, 39.1, "天津市", "天津市", "和平区", "天津市和平区南京路5号"));

        // The location client posts each fix to the main thread, so the test waits for the address
        // text to appear before asserting on it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, R.id.text_map).startsWith("地址");
            }
        });
        // The screen shows the address, then the longitude, then the latitude, one per line, and
        // the longitude and latitude are formatted from the fix's numbers 117.2 and 39.1.
        assertEquals("地址：天津市和平区南京路5号\n经    度：117.2\n纬    度：39.1", text(screen, R.id.text_map));
        // The same fix is also kept in the app's store, including the province and district parts
        // that the screen does not show.
        AccessClass saved = store();
        assertEquals("天津市和平区南京路5号", saved.getAddrs());
        assertEquals("117.2", saved.getLongitude());
        assertEquals("39.1", saved.getLatitude());
        assertEquals("天津市", saved.getprovince());
        assertEquals("和平区", saved.getdistrict());
    }
}
