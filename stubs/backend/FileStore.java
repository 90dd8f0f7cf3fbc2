// Stand-in for the voice-message file store that com.iflytek.cloud.storage.CloudStorage talks to.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * GET /v1/rest/getToken.do: a token, for X-Appid, X-CurTime, X-Nonce, X-Expiration (seconds) and
 * X-CheckSum = md5(app key + nonce + cur time) headers; a wrong checksum gets the token " ".
 * POST /rest/v1/file?fileName&token&appid with a multipart body keeps the file and answers
 * {Fid, FileName, Size}; GET /rest/v1/file/{fid}?token&appid serves it back. Tokens from
 * /wechat/getimtoken are file-store tokens too.
 */
final class FileStore {

    /** The app key the checksum is made with (the app's placeholder unless set). */
    static final String APP_KEY = System.getProperty("filestore.appKey", "YOUR_APP_KEY");

    private final Store s;

    FileStore(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.open("/v1/rest/getToken.do", this::getToken);
        b.open("/rest/v1/file", this::upload);
        b.open("/rest/v1/file/", this::download);
    }

    private JSONObject getToken(Call c) throws Exception {
        String nonce = c.header("X-Nonce");
        String curTime = c.header("X-CurTime");
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((APP_KEY + nonce + curTime).getBytes(StandardCharsets.UTF_8))));
        JSONObject r = new JSONObject(true);
        long seconds;
        try {
            seconds = Long.parseLong(c.header("X-Expiration"));
        } catch (RuntimeException e) {
            seconds = 0;
        }
        boolean ok = c.header("X-Appid") != null && expected.equalsIgnoreCase(c.header("X-CheckSum")) && seconds > 0;
        r.put("token", ok ? s.issueFileToken(seconds) : " ");
        return r;
    }

    private JSONObject upload(Call c) throws Exception {
        if (!"POST".equals(c.ex.getRequestMethod()) || !s.fileTokenOk(c.p("token"))) {
            return refuse(c, "invalid token");
        }
        // The body is one part: "--boundary" line, headers, blank line, the bytes, "\r\n--boundary--".
        byte[] b = c.body;
        int lineEnd = indexOf(b, "\r\n".getBytes(StandardCharsets.UTF_8), 0);
        int headerEnd = lineEnd < 0 ? -1 : indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), lineEnd);
        if (headerEnd < 0) {
            return refuse(c, "no file part");
        }
        byte[] delimiter = ("\r\n" + new String(b, 0, lineEnd, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        int dataEnd = indexOf(b, delimiter, headerEnd + 4);
        if (dataEnd < 0) {
            return refuse(c, "unterminated file part");
        }
        String headers = new String(b, lineEnd + 2, headerEnd - lineEnd - 2, StandardCharsets.UTF_8);
        String name = c.p("fileName", "file");
        int at = headers.indexOf("filename=\"");
        if (at >= 0) {
            name = headers.substring(at + 10, headers.indexOf('"', at + 10));
        }
        byte[] data = new byte[dataEnd - headerEnd - 4];
        System.arraycopy(b, headerEnd + 4, data, 0, data.length);
        String fid = s.newId() + s.newToken().substring(0, 8);
        s.files.put(fid, new Store.StoredFile(name, data));
        JSONObject r = new JSONObject(true);
        r.put("Fid", fid);
        r.put("FileName", name);
        r.put("Size", data.length);
        return r;
    }

    private JSONObject download(Call c) throws Exception {
        if (!s.fileTokenOk(c.p("token"))) {
            return refuse(c, "invalid token");
        }
        Store.StoredFile f = s.files.get(c.path.substring("/rest/v1/file/".length()));
        if (f == null) {
            c.send(404, "text/plain", new byte[0]);
            return null;
        }
        c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
        c.send(200, f.name.endsWith(".amr") ? "audio/amr" : "application/octet-stream", f.data);
        return null;
    }

    private static JSONObject refuse(Call c, String error) throws Exception {
        JSONObject r = new JSONObject(true);
        r.put("error", error);
        c.sendJson(401, r);
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
