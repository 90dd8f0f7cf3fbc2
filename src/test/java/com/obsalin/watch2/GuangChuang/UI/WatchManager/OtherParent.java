package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.BackendServer;

/** A second parent who talks to the back-end stand-in over HTTP, beside the app's signed-in user. */
public final class OtherParent {

    public final String phone;
    public final String token;
    public final String id;

    private OtherParent(String phone, String token, String id) {
        this.phone = phone;
        this.token = token;
        this.id = id;
    }

    /** Registers and signs in a new parent with this name. */
    public static OtherParent signIn(BackendServer server, String name) throws Exception {
        // "137" plus eight digits for non-negative nanoTime (10000000 to 99999998), e.g.
        // "13710000000". A new number per call means each sign-in registers anew.
        String phone = "137" + (10000000 + (int) (System.nanoTime() % 89999999));
        // The code is asked for before registering. Type "1" here must match the type given to
        // server.smsCode.
        post(null, "/user/getmsmcode", "phone", phone, "type", "1");
        post(null, "/user/regist", "phone", phone, "pwd", "secret2", "username", name,
                "smscode", server.smsCode(phone, "1"));
        // The token and user id come from the userinfo of the login answer.
        JSONObject user = post(null, "/user/login", "phone", phone, "pwd", "secret2").getJSONObject("userinfo");
        return new OtherParent(phone, user.getString("token"), user.getString("userid"));
    }

    /** Asks to bind the watch with this code, and has its manager (signed in with that token) agree. */
    public void bindApprovedBy(String managerToken, String code, String relation) throws Exception {
        call("/watch/watchbind", "bindcode", code, "relation", relation);
        approve(managerToken, id);
    }

    /** As a manager signed in with this token: agrees to the waiting bind requests of that user. */
    public static void approve(String managerToken, String userId) throws Exception {
        // Agrees to every waiting request (bindstate 0) from that user. Requests already answered
        // are skipped. Operatetype "1" agrees.
        for (Object rec : post(managerToken, "/watch/bindrequest").getJSONArray("list")) {
            JSONObject request = (JSONObject) rec;
            if (userId.equals(request.getString("userid")) && request.getIntValue("bindstate") == 0) {
                post(managerToken, "/watch/bindresponse", "requestid", request.getString("requestid"), "operatetype", "1");
            }
        }
    }

    /** Posts a form as this parent; returns the answer. */
    public JSONObject call(String path, String... params) throws Exception {
        return post(token, path, params);
    }

    public static JSONObject post(String token, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params are name, value pairs. An odd count throws ArrayIndexOutOfBoundsException. Only
        // values are URL-encoded, and no params gives an empty body.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstServer.SERVER_ADDRESS + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Registering and logging in go without a token header.
        if (token != null) {
            http.setRequestProperty("token", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status. "\\A" reads the whole body as
        // one token, and an empty body makes next() throw.
        try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }
}
