// Stand-in for the app's back-end server (one request and its answer); see BackendServer.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One request: its parameters (query, form or the top-level values of a JSON body), the user its
 * "token" header belongs to, and the ways to answer it.
 */
final class Call {

    /** Ends a request with this result code. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    final HttpExchange ex;
    final Store store;
    final String path;
    final byte[] body;
    final Map<String, String> params = new HashMap<>();
    JSONObject json;
    final Store.User user;
    boolean answered;

    Call(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        this.path = ex.getRequestURI().getPath();
        this.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type != null && type.startsWith("multipart/")) {
            // file upload: the body stays as bytes
        } else if ((type != null && type.contains("json")) || text.startsWith("{")) {
            json = JSON.parseObject(text);
            for (Map.Entry<String, Object> e : json.entrySet()) {
                if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof Iterable)) {
                    params.put(e.getKey(), e.getValue().toString());
                }
            }
        } else {
            parseForm(text);
        }
        user = store.userByToken(ex.getRequestHeaders().getFirst("token"));
    }

    String p(String key) {
        return params.get(key);
    }

    /**
     * A value the app sends 3DES-encrypted (Encode.encryptUseDES3 keyed by the app.des3.key setting),
     * decrypted; a value that is not such a cipher text, or any value without the setting, stays as sent.
     */
    String plain(String key) {
        String value = params.get(key);
        String keyText = System.getProperty("app.des3.key");
        // The app's cipher text is padded Base64 (a multiple of 4 characters); a plain phone of 11
        // digits would otherwise decode to one block and, now and then, "decrypt" to garbage.
        if (value == null || keyText == null || value.length() % 4 != 0) {
            return value;
        }
        byte[] keyBytes = Arrays.copyOf(keyText.getBytes(StandardCharsets.UTF_8), 24);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return value;
        }
    }

    String p(String key, String fallback) {
        String value = params.get(key);
        return value == null ? fallback : value;
    }

    /** An integer parameter; a missing or malformed one refuses the request with the given code. */
    long number(String key, int code) {
        try {
            return Long.parseLong(params.get(key).trim());
        } catch (RuntimeException e) {
            throw new Refused(code);
        }
    }

    int integer(String key) {
        return (int) number(key, 10003);
    }

    /** The watch named by "watchid", which the signed-in user must be bound to. */
    Store.Watch watch() {
        Store.Watch w = store.watches.get(p("watchid", ""));
        if (w == null) {
            throw new Refused(10004);
        }
        if (user == null || !w.bound(user.id)) {
            throw new Refused(10006);
        }
        return w;
    }

    /** The address the app used to reach this server, for URLs handed back to it. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    static JSONObject result(int code) {
        JSONObject o = new JSONObject(true);
        o.put("status", code);
        return o;
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    void sendJson(int status, JSONObject o) throws IOException {
        send(status, "application/json; charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
