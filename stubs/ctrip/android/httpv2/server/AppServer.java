// Stands in for the app's server: an in-process replacement that keeps what is posted and answers from it and from stubs/server-data.json.
package ctrip.android.httpv2.server;

/*
 * How an area adds an endpoint:
 *   1. Write a class in this package (stubs/ctrip/android/httpv2/server/), e.g. PublishEndpoints, with
 *          static void install(AppServer server) {
 *              server.register("travelshot/publish", new AppServer.Handler() {
 *                  public Object handle(JSONObject request, AppServer server) throws AppServer.ServerException {
 *                      ...read `request`, read/change server.state() / server.data()...
 *                      return answer;      // a JSONObject / JSONArray / bean: it is turned into the caller's response class
 *                  }
 *              });
 *          }
 *   2. Add one line `XxxEndpoints.install(this);` to the list in the constructor below.
 * A handler computes its answer from the request and the state: throw new AppServer.ServerException(code, message) for
 * an error (unknown id, missing field...). Callers reach a path with
 *     CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest("path", body, Answer.class), callback)
 * (callback delivered on the main Looper), or synchronously with AppServer.get().call("path", body).
 * State kept: state().stories, travelShots, circlePosts, pictures, videos (id -> JSONObject; ids from
 * state().newId()), follows (user id -> set of followed ids), uploaded files (putFile gives the remote URL,
 * fileNameOf/urlOf convert URL <-> remote file name, localFileOf maps a URL back to the kept copy).
 * data() is the parsed data file: "places", "tags", "users", "banners" arrays (data("places")...).
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AppServer {

    public interface Handler {
        Object handle(JSONObject request, AppServer server) throws ServerException;
    }

    public static class ServerException extends Exception {
        public final int code;

        public ServerException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the server keeps between requests. */
    public static class State {
        public final Map<Long, JSONObject> stories = new LinkedHashMap<>();
        public final Map<Long, JSONObject> travelShots = new LinkedHashMap<>();
        public final Map<Long, JSONObject> circlePosts = new LinkedHashMap<>();
        public final Map<Long, Set<Long>> follows = new HashMap<>();
        /** Pictures and videos the server knows by id: {"url", "width", "height", ...}. */
        public final Map<Long, JSONObject> pictures = new LinkedHashMap<>();
        public final Map<Long, JSONObject> videos = new LinkedHashMap<>();
        /** Tags that users created (by publishing them), searched beside the data file's. */
        public final java.util.List<JSONObject> createdTags = new java.util.ArrayList<>();
        /** Chunked uploads in progress: upload id -> file being filled. */
        public final Map<Long, File> partialUploads = new HashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();
        private long nextId = 10001;

        public synchronized long newId() {
            return nextId++;
        }
    }

    public static final String FILE_URL_PREFIX = "https://images.server.local/files/";

    private static AppServer instance;

    private final Map<String, Handler> handlers = new HashMap<>();
    private final State state = new State();
    private JSONObject data;

    private AppServer() {
        NetEndpoints.install(this);
        UserEndpoints.install(this);
        ContactEndpoints.install(this);
        PublishEndpoints.install(this);
        CircleEndpoints.install(this);
    }

    public static synchronized AppServer get() {
        if (instance == null) {
            instance = new AppServer();
        }
        return instance;
    }

    /** Forgets everything posted (tests start clean with it). */
    public static synchronized void reset() {
        instance = null;
    }

    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public State state() {
        return state;
    }

    /** The data file: {"places": [...], "tags": [...], "users": [...]}. */
    public synchronized JSONObject data() {
        if (data == null) {
            data = JSON.parseObject(readDataFile());
        }
        return data;
    }

    public JSONArray data(String key) {
        JSONArray array = data().getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** Answers a request: body is a JSONObject, a JSON String, a bean or null. */
    public synchronized Object call(String path, Object body) throws AppServer.ServerException {
        Handler handler = handlers.get(path);
        if (handler == null) {
            throw new ServerException(404, "no such service: " + path);
        }
        JSONObject request;
        if (body == null) {
            request = new JSONObject();
        } else if (body instanceof JSONObject) {
            request = (JSONObject) body;
        } else if (body instanceof String) {
            request = JSON.parseObject((String) body);
        } else {
            request = (JSONObject) JSON.toJSON(body);
        }
        return handler.handle(request, this);
    }

    /** Keeps a copy of a local file; the returned remote URL maps back to the copy with localFileOf. */
    public synchronized String putFile(String localPath) throws AppServer.ServerException {
        File source = new File(localPath);
        if (!source.isFile()) {
            throw new ServerException(400, "no such file: " + localPath);
        }
        String key = state.newId() + "_" + source.getName();
        File copy = new File(filesDir(), key);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new ServerException(500, e.getMessage());
        }
        state.files.put(key, copy);
        return urlOf(key);
    }

    /** A new empty file kept by the server (filled by a chunked upload); its URL is urlOf(file.getName()). */
    public synchronized File newFile(String name) {
        String key = state.newId() + "_" + name;
        File file = new File(filesDir(), key);
        file.delete();
        state.files.put(key, file);
        return file;
    }

    /** The remote file name (what uploads report as remoteFileName) of a URL given by putFile. */
    public static String fileNameOf(String remoteUrl) {
        return remoteUrl.substring(FILE_URL_PREFIX.length());
    }

    /** The remote URL of a remote file name. */
    public static String urlOf(String remoteFileName) {
        return FILE_URL_PREFIX + remoteFileName;
    }

    /** The kept copy behind a remote URL given by putFile, or null. */
    public synchronized File localFileOf(String remoteUrl) {
        if (remoteUrl == null || !remoteUrl.startsWith(FILE_URL_PREFIX)) {
            return null;
        }
        return state.files.get(fileNameOf(remoteUrl));
    }

    private static File filesDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "app-server-files");
        dir.mkdirs();
        return dir;
    }

    private static String readDataFile() {
        try (InputStream in = openDataFile()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("server data file not readable", e);
        }
    }

    private static InputStream openDataFile() throws IOException {
        InputStream in = AppServer.class.getClassLoader().getResourceAsStream("server-data.json");
        if (in != null) {
            return in;
        }
        return new FileInputStream(new File("stubs", "server-data.json"));
    }
}
