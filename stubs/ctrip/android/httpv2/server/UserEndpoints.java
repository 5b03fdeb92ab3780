// Stands in for the app's server: the user services (who is logged in, the user's page info and settings).
package ctrip.android.httpv2.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/*
 * A request names its user by the login ticket in its head ({"head": {"auth": "ticket-<login name>"}}, as the
 * host's login stand-in gives it). The account of a login name is the data file's user of that nick name, or
 * else an account the server opens for that name the first time it sees it (a new id, the name as nick name).
 * Other endpoints find the requesting user with server.call("user/current", request).
 */
class UserEndpoints {
    private static final String TICKET_PREFIX = "ticket-";

    /** Accounts opened for login names that the data file does not have: login name -> account. */
    private final Map<String, JSONObject> openedAccounts = new HashMap<>();
    /** Settings the users stored: user id -> (setting type -> value). */
    private final Map<Long, Map<Integer, Integer>> settings = new HashMap<>();

    static void install(AppServer server) {
        UserEndpoints users = new UserEndpoints();
        server.register("user/current", users::currentUser);
        server.register("travelshoot/getUserPageInfo", users::userPageInfo);
        server.register("travelshoot/userSetting", users::userSetting);
    }

    /** {head} -> {userId, nickName, clientAuth, phone, avatarUrl} of the logged-in user; 401 if nobody is. */
    private Object currentUser(JSONObject request, AppServer server) throws AppServer.ServerException {
        JSONObject head = request.getJSONObject("head");
        String auth = head == null ? null : head.getString("auth");
        if (auth == null || !auth.startsWith(TICKET_PREFIX) || auth.length() == TICKET_PREFIX.length()) {
            throw new AppServer.ServerException(401, "not logged in");
        }
        String loginName = auth.substring(TICKET_PREFIX.length());
        JSONObject account = null;
        JSONArray users = server.data("users");
        for (int i = 0; i < users.size(); i++) {
            if (loginName.equals(users.getJSONObject(i).getString("nickName"))) {
                account = users.getJSONObject(i);
                break;
            }
        }
        if (account == null) {
            account = openedAccounts.get(loginName);
        }
        if (account == null) {
            account = new JSONObject();
            account.put("userId", server.state().newId());
            account.put("nickName", loginName);
            openedAccounts.put(loginName, account);
        }
        JSONObject user = (JSONObject) account.clone();
        user.put("clientAuth", String.valueOf(account.getLongValue("userId")));
        return user;
    }

    /** {head} -> {"userBase": the logged-in user}. */
    private Object userPageInfo(JSONObject request, AppServer server) throws AppServer.ServerException {
        JSONObject answer = new JSONObject();
        answer.put("userBase", currentUser(request, server));
        return answer;
    }

    /**
     * {head, source: "Get" | "Post", userSettings: [{settingType, settingValue}]} -> {userSettings: [...]}:
     * "Get" answers the stored value of each setting type asked for (0 if never stored), "Post" stores the
     * values given and answers them.
     */
    private Object userSetting(JSONObject request, AppServer server) throws AppServer.ServerException {
        long userId = ((JSONObject) currentUser(request, server)).getLongValue("userId");
        String source = request.getString("source");
        JSONArray asked = request.getJSONArray("userSettings");
        if (asked == null || asked.isEmpty()) {
            throw new AppServer.ServerException(400, "no setting");
        }
        if (!"Get".equals(source) && !"Post".equals(source)) {
            throw new AppServer.ServerException(400, "unknown source: " + source);
        }
        Map<Integer, Integer> stored = settings.get(userId);
        if (stored == null) {
            stored = new HashMap<>();
            settings.put(userId, stored);
        }
        JSONArray answered = new JSONArray();
        for (int i = 0; i < asked.size(); i++) {
            JSONObject setting = asked.getJSONObject(i);
            int type = setting.getIntValue("settingType");
            if ("Post".equals(source)) {
                stored.put(type, setting.getIntValue("settingValue"));
            }
            JSONObject value = new JSONObject();
            value.put("settingType", type);
            value.put("settingValue", stored.containsKey(type) ? stored.get(type) : 0);
            answered.add(value);
        }
        JSONObject answer = new JSONObject();
        answer.put("userSettings", answered);
        return answer;
    }
}
