// Stands in for the app's server: the contacts services (phone contacts matched to users, following users).
package ctrip.android.httpv2.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/*
 * A user's clientAuth is the user id as a string (as "user/current" gives it). Follows are kept in
 * state().follows: the requesting user's id -> the ids followed.
 */
class ContactEndpoints {
    private static final int PAGE_SIZE = 50;

    static void install(AppServer server) {
        server.register("travelshoot/contactFriends", ContactEndpoints::contactFriends);
        server.register("travelshoot/follow", ContactEndpoints::follow);
    }

    /**
     * {head, phones: [...], pageIndex (from 1)} -> {friendUserList: [{phone, userBase: {nickName, clientAuth}}]}:
     * the data file's users whose phone is one of phones (digits compared), the requesting user left out, one
     * page of PAGE_SIZE in data file order.
     */
    private static Object contactFriends(JSONObject request, AppServer server) throws AppServer.ServerException {
        long me = ((JSONObject) server.call("user/current", request)).getLongValue("userId");
        JSONArray phones = request.getJSONArray("phones");
        int pageIndex = Math.max(1, request.getIntValue("pageIndex"));
        Set<String> wanted = new HashSet<>();
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                wanted.add(digits(phones.getString(i)));
            }
        }
        JSONArray matched = new JSONArray();
        JSONArray users = server.data("users");
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            String phone = digits(user.getString("phone"));
            if (phone.isEmpty() || !wanted.contains(phone) || user.getLongValue("userId") == me) {
                continue;
            }
            JSONObject userBase = new JSONObject();
            userBase.put("nickName", user.getString("nickName"));
            userBase.put("clientAuth", String.valueOf(user.getLongValue("userId")));
            JSONObject friend = new JSONObject();
            friend.put("phone", user.getString("phone"));
            friend.put("userBase", userBase);
            matched.add(friend);
        }
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * PAGE_SIZE; i < matched.size() && i < pageIndex * PAGE_SIZE; i++) {
            page.add(matched.get(i));
        }
        JSONObject answer = new JSONObject();
        answer.put("friendUserList", page);
        return answer;
    }

    /**
     * {head, clientAuthList: [...]} -> {rewardInfo: {score, message}}: the requesting user now follows each
     * user named (an unknown one is a 404, following oneself a 400); the score is the number of users not
     * followed before.
     */
    private static Object follow(JSONObject request, AppServer server) throws AppServer.ServerException {
        long me = ((JSONObject) server.call("user/current", request)).getLongValue("userId");
        JSONArray clientAuths = request.getJSONArray("clientAuthList");
        if (clientAuths == null || clientAuths.isEmpty()) {
            throw new AppServer.ServerException(400, "nobody to follow");
        }
        Set<Long> known = new HashSet<>();
        JSONArray users = server.data("users");
        for (int i = 0; i < users.size(); i++) {
            known.add(users.getJSONObject(i).getLongValue("userId"));
        }
        Set<Long> toFollow = new LinkedHashSet<>();
        for (int i = 0; i < clientAuths.size(); i++) {
            long id;
            try {
                id = Long.parseLong(clientAuths.getString(i));
            } catch (NumberFormatException e) {
                throw new AppServer.ServerException(404, "no such user: " + clientAuths.getString(i));
            }
            if (!known.contains(id)) {
                throw new AppServer.ServerException(404, "no such user: " + id);
            }
            if (id == me) {
                throw new AppServer.ServerException(400, "cannot follow oneself");
            }
            toFollow.add(id);
        }
        Set<Long> followed = server.state().follows.get(me);
        if (followed == null) {
            followed = new LinkedHashSet<>();
            server.state().follows.put(me, followed);
        }
        int added = 0;
        for (Long id : toFollow) {
            if (followed.add(id)) {
                added++;
            }
        }
        JSONObject reward = new JSONObject();
        reward.put("score", added);
        reward.put("message", added > 0 ? "+" + added : "");
        JSONObject answer = new JSONObject();
        answer.put("rewardInfo", reward);
        return answer;
    }

    private static String digits(String phone) {
        if (phone == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        String s = sb.toString();
        if (s.length() == 13 && s.startsWith("86")) {
            s = s.substring(2);
        }
        return s;
    }
}
