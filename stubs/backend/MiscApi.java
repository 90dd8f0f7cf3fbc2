// Stand-in for the app's back-end server (/misc: the offered app version) and its default faces
// (/pic); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The newest app version on offer (BackendServer.versionCode/versionName) and, when
 * BackendServer.apkFile names a file, its download. /pic/watchpublicfaceNN.png serves the app's own
 * face_NN placeholder, read from FACES (the app's res folder, from the project's root).
 */
final class MiscApi {

    static final String PACKAGE = "com.obsalin.watch2.GuangChuang";
    static final String FACES = "src/main/res/drawable-xhdpi";

    void register(BackendServer b) {
        b.open("/misc/getversion", this::getVersion);
        b.open("/misc/apk/", this::apk);
        b.open("/pic/", this::face);
    }

    private JSONObject face(Call c) throws IOException {
        String face = "/pic/watchpublicface(\\d\\d)\\.png";
        File file = new File(FACES, c.path.replaceFirst(face, "face_$1.png"));
        if (!c.path.matches(face) || !file.isFile()) {
            c.send(404, "text/plain", new byte[0]);
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            c.send(200, "image/png", Call.readAll(in));
        } finally {
            in.close();
        }
        return null;
    }

    private JSONObject getVersion(Call c) throws Exception {
        byte[] apk = apkBytes();
        JSONObject info = new JSONObject(true);
        info.put("package", PACKAGE);
        info.put("version", BackendServer.versionName);
        info.put("vercode", BackendServer.versionCode);
        info.put("url", apk == null ? "" : c.base() + "/misc/apk/" + PACKAGE + BackendServer.versionName + ".apk");
        info.put("md5", apk == null ? "" : String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        info.put("content", "Version " + BackendServer.versionName);
        JSONObject r = Call.result(10000);
        r.put("appinfo", info);
        return r;
    }

    private JSONObject apk(Call c) throws IOException {
        byte[] apk = apkBytes();
        if (apk == null) {
            c.send(404, "text/plain", new byte[0]);
        } else {
            c.send(200, "application/vnd.android.package-archive", apk);
        }
        return null;
    }

    private static byte[] apkBytes() throws IOException {
        File file = new File(BackendServer.apkFile);
        if (BackendServer.apkFile.isEmpty() || !file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return Call.readAll(in);
        } finally {
            in.close();
        }
    }
}
