/*
 * Stand-in for the app's back-end server (OkhttpUtils.urlhead3), which cannot be reached from
 * here. A small HTTP server on 127.0.0.1: POST with a JSON body in and out, every answer carries
 * "flag" ("1" done, "0" refused) and "errorMessage". Its state is kept in memory, seeded from
 * seed.json beside this file, and each call really does what it asks.
 */
package tmsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final String PATH = "/vehicle-app/rest/";

    private final HttpServer server;
    private final JSONObject state;
    /** guid of each login -> the driver's mobile. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Track points stored by tranapp/saveLoca, oldest first. */
    private final JSONArray points = new JSONArray();

    private BackendServer(JSONObject seed) throws IOException {
        state = seed;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts a server with the seeded state on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            return new BackendServer(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        }
    }

    /** The base that OkhttpUtils puts before each endpoint name. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The driver record as it stands now, with its tasks, keys and loadings. */
    public synchronized JSONObject driver(String mobile) throws JSONException {
        return findDriver(mobile);
    }

    /** The stored track points. */
    public synchronized JSONArray points() {
        return points;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
        JSONObject answer;
        int status = 200;
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = dispatch(endpoint, body);
            }
        } catch (JSONException e) {
            answer = refuse("请求格式错误");
        }
        if (answer == null) {
            status = 404;
            answer = refuse("未知接口");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject dispatch(String endpoint, JSONObject body) throws JSONException {
        if (endpoint.equals("sys/login")) {
            return login(body);
        }
        String mobile = body.optString("mobile");
        if (!mobile.equals(sessions.get(body.optString("guid")))) {
            return refuse("登录已失效，请重新登录");
        }
        JSONObject driver = findDriver(mobile);
        switch (endpoint) {
            case "sys/changePWD":
                driver.put("password", body.optString("pwd"));
                return ok();
            case "dispatch/task":
                JSONObject owner = findDriver(body.optString("driverTelphone"));
                return ok().put("dataList", owner == null ? new JSONArray() : owner.getJSONArray("tasks"));
            case "dispatch/openTask":
            case "dispatch/closeTask":
                JSONObject task = find(driver.getJSONArray("tasks"), "taskNo", body.optString("taskNo"));
                if (task == null) {
                    return refuse("任务不存在");
                }
                task.put("isOpen", endpoint.equals("dispatch/openTask") ? "1" : "0");
                return ok();
            case "dispatch/disDetil":
                String dispatchNo = body.optString("dispatchNo");
                if (find(driver.getJSONArray("tasks"), "dispatchNo", dispatchNo) == null) {
                    return refuse("调度单不存在");
                }
                JSONArray vehicles = state.getJSONObject("vehicles").optJSONArray(dispatchNo);
                return ok().put("dataList", vehicles == null ? new JSONArray() : vehicles);
            case "tranapp/saveLoca":
                return saveLocation(body);
            case "tranapp/loca":
                JSONArray list = new JSONArray();
                for (int i = 0; i < points.length(); i++) {
                    JSONObject point = points.getJSONObject(i);
                    if (point.optString("upUser").equals(body.optString("upUser"))) {
                        list.put(new JSONObject().put("tsDate", point.get("tsDate")).put("address", point.get("address")));
                    }
                }
                return ok().put("dataList", list);
            case "visualBoardZC/carEntrance":
                JSONObject entryOwner = findDriver(body.optString("driverTelphone"));
                JSONObject entry = entryOwner == null ? null : entryOwner.optJSONObject("entry");
                return entry == null ? refuse("暂无入场任务") : ok().put("entity", entry);
            case "keyManager/getKey":
                return getKeys(driver);
            case "keyManager/ok":
                return collectKeys(driver, body.optString("vin"));
            case "loadingTask/finishLoading":
                for (int i = 0; i < driver.getJSONArray("loadings").length(); i++) {
                    JSONObject loading = driver.getJSONArray("loadings").getJSONObject(i);
                    if (!loading.optBoolean("confirmed")) {
                        return ok().put("entity", copyWithout(loading, "confirmed", "evaluate"));
                    }
                }
                return refuse("暂无待确认的装车任务");
            case "loadingTask/truckConfirm":
                JSONObject loading = find(driver.getJSONArray("loadings"), "id", body.optString("id"));
                if (loading == null || loading.optBoolean("confirmed")) {
                    return refuse("装车任务不存在或已确认");
                }
                loading.put("confirmed", true);
                loading.put("evaluate", body.optString("evaluate"));
                loading.put("confirmedLaneNo", body.optString("vehicleLaneNo"));
                return ok();
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONObject driver = findDriver(body.optString("mobile"));
        if (driver == null || !driver.getString("password").equals(body.optString("pwd"))) {
            return refuse("用户名或密码错误");
        }
        String guid = UUID.randomUUID().toString();
        sessions.put(guid, driver.getString("mobile"));
        driver.put("registrationId", body.optString("registrationId"));
        JSONObject entity = new JSONObject()
                .put("guid", guid)
                .put("driverId", driver.getString("driverId"))
                .put("name", driver.getString("name"))
                .put("period", driver.getString("period"));
        return ok().put("entity", entity);
    }

    private JSONObject saveLocation(JSONObject body) throws JSONException {
        JSONObject point = new JSONObject();
        for (String key : Arrays.asList("taskNo", "dispatchNo", "carName", "upUser", "longitude", "latitude",
                "province", "city", "county", "address")) {
            point.put(key, body.optString(key));
        }
        point.put("tsDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        points.put(point);
        return ok();
    }

    private JSONObject getKeys(JSONObject driver) throws JSONException {
        JSONObject keys = driver.optJSONObject("keys");
        if (keys == null) {
            return refuse("暂无待领取钥匙");
        }
        JSONObject entity = copyWithout(keys, "vins");
        JSONArray waiting = new JSONArray();
        JSONArray vins = keys.getJSONArray("vins");
        for (int i = 0; i < vins.length(); i++) {
            if (!vins.getJSONObject(i).optBoolean("collected")) {
                waiting.put(copyWithout(vins.getJSONObject(i), "collected"));
            }
        }
        return ok().put("entity", entity.put("vins", waiting));
    }

    private JSONObject collectKeys(JSONObject driver, String vinList) throws JSONException {
        JSONObject keys = driver.optJSONObject("keys");
        List<String> wanted = Arrays.asList(vinList.split(","));
        JSONArray vins = keys == null ? new JSONArray() : keys.getJSONArray("vins");
        for (String vin : wanted) {
            JSONObject key = find(vins, "vin", vin);
            if (key == null || key.optBoolean("collected")) {
                return refuse("钥匙不存在或已领取：" + vin);
            }
        }
        for (String vin : wanted) {
            find(vins, "vin", vin).put("collected", true);
        }
        return ok();
    }

    private JSONObject findDriver(String mobile) throws JSONException {
        return find(state.getJSONArray("drivers"), "mobile", mobile);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject copyWithout(JSONObject source, String... left) throws JSONException {
        JSONObject copy = new JSONObject(source.toString());
        for (String key : left) {
            copy.remove(key);
        }
        return copy;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("flag", "1").put("errorMessage", "");
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("flag", "0").put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
