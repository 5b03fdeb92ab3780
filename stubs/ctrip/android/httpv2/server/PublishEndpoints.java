// Stands in for the app's server: the travel shot publish services (page configuration, suggested places and topics, place search, poem for a photo, publish, edit and retrieve of a post).
package ctrip.android.httpv2.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PublishEndpoints {

    private static final int MAX_TOPIC_COUNT = 5;
    private static final int RECOMMENDED_POI_COUNT = 6;
    private static final int MAX_TITLE_LENGTH = 20;
    private static final int MAX_CONTENT_LENGTH = 3000;

    private static final String[] POEMS = {
            "山色空蒙雨亦奇\n行人驻足忘归期",
            "一程山水一程歌\n半是晴光半是波",
            "风过长街花满路\n举杯邀月话归途",
            "云开远岫千峰秀\n日落平湖万点金",
    };

    static void install(AppServer server) {
        server.register("travelshoot/getPublishConfig", PublishEndpoints::publishConfig);
        server.register("travelshoot/getPublishTopics", PublishEndpoints::publishTopics);
        server.register("travelshoot/getRecommendPois", PublishEndpoints::recommendPois);
        server.register("travelshoot/searchPoi", PublishEndpoints::searchPoi);
        server.register("travelshoot/writePoem", PublishEndpoints::writePoem);
        server.register("travelshoot/publishTripShoot", PublishEndpoints::publishTripShot);
        server.register("travelshoot/getTripShoot", PublishEndpoints::getTripShot);
    }

    // ---- page configuration ----

    /**
     * {lat, lon} -> {titleConfig, groupConfig, contentConfig, quickWords, titleHints}: the quick titles of the
     * publish page; the hints name the district of the place nearest to the user, when there is a position.
     */
    private static Object publishConfig(JSONObject request, AppServer server) {
        double[] from = NetEndpoints.position(request.getString("lat"), request.getString("lon"));
        List<JSONObject> near = from == null ? new ArrayList<JSONObject>() : NetEndpoints.placesByDistance(server, from);
        String district = near.isEmpty() ? null : near.get(0).getString("districtName");

        JSONObject answer = new JSONObject();
        answer.put("titleConfig", config("快捷标题", false,
                "今日份的快乐", "今日份的快乐来自旅行",
                "打卡成功", "又打卡了一个好地方",
                "私藏宝地", "悄悄分享一个私藏宝地",
                "周末去哪儿", "周末就该出去走走",
                "拍照圣地", "随手一拍都是大片",
                "治愈系风景", "被这里的风景治愈了"));
        answer.put("groupConfig", config("旅行模板", true,
                "行程攻略", "【行程】\n【交通】\n【住宿】\n【美食】\n",
                "拍照指南", "【机位】\n【时间】\n【穿搭】\n",
                "避坑提醒", "【注意】\n【建议】\n"));
        answer.put("contentConfig", config("分享你的旅行故事，写下这一刻的心情", false));
        JSONArray quickWords = new JSONArray();
        quickWords.add("这一路的风景，值得被记住");
        quickWords.add("说说这次旅行最难忘的瞬间");
        answer.put("quickWords", quickWords);
        JSONArray titleHints = new JSONArray();
        if (district != null) {
            titleHints.add("在" + district + "的美好时光");
            titleHints.add(district + "旅行记");
        } else {
            titleHints.add("记录旅途中的美好时光");
            titleHints.add("填写标题会有更多赞哦~");
        }
        answer.put("titleHints", titleHints);
        return answer;
    }

    private static JSONObject config(String title, boolean group, String... titleAndContent) {
        JSONObject config = new JSONObject();
        config.put("title", title);
        JSONArray items = new JSONArray();
        for (int i = 0; i + 1 < titleAndContent.length; i += 2) {
            JSONObject item = new JSONObject();
            item.put("title", titleAndContent[i]);
            item.put("content", titleAndContent[i + 1]);
            item.put("groupItem", group);
            items.add(item);
        }
        config.put("resourceItems", items);
        return config;
    }

    // ---- places and topics ----

    /**
     * {poiType, poiId, picLat, picLon, lat, lon} -> {maxTopicCount, topics[{topicId, topicName, type}]}: the tags
     * of the place (poiId > 0), else of the three places nearest the photo (else the user), else all tags;
     * hottest first.
     */
    private static Object publishTopics(JSONObject request, AppServer server) {
        Set<Long> poiIds = new LinkedHashSet<>();
        long poiId = request.getLongValue("poiId");
        if (poiId > 0) {
            poiIds.add(poiId);
        } else {
            double[] from = NetEndpoints.position(request.getString("picLat"), request.getString("picLon"));
            if (from == null) {
                from = NetEndpoints.position(request.getString("lat"), request.getString("lon"));
            }
            if (from != null) {
                List<JSONObject> near = NetEndpoints.placesByDistance(server, from);
                for (int i = 0; i < near.size() && i < 3; i++) {
                    poiIds.add(near.get(i).getLongValue("poiId"));
                }
            }
        }
        List<JSONObject> tags = new ArrayList<>();
        JSONArray allTags = server.data("tags");
        for (int i = 0; i < allTags.size(); i++) {
            JSONObject tag = allTags.getJSONObject(i);
            if (poiIds.isEmpty()) {
                tags.add(tag);
                continue;
            }
            JSONArray tagPois = tag.getJSONArray("poiIds");
            for (int j = 0; tagPois != null && j < tagPois.size(); j++) {
                if (poiIds.contains(tagPois.getLongValue(j))) {
                    tags.add(tag);
                    break;
                }
            }
        }
        Collections.sort(tags, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.getIntValue("hot"), a.getIntValue("hot"));
            }
        });
        JSONArray topics = new JSONArray();
        for (JSONObject tag : tags) {
            JSONObject topic = new JSONObject();
            topic.put("topicId", tag.getIntValue("tagId"));
            topic.put("topicName", tag.getString("name"));
            topic.put("type", 1);
            topics.add(topic);
        }
        JSONObject answer = new JSONObject();
        answer.put("maxTopicCount", MAX_TOPIC_COUNT);
        answer.put("topics", topics);
        return answer;
    }

    /**
     * {picLat, picLon, lat, lon, businessId, poiType} -> {pois[{poiId, poiType, poiName, districtId}]}: the place
     * of the business the user came from first, then the places nearest the photo (else the user); without a
     * position, the places in the data file's order.
     */
    private static Object recommendPois(JSONObject request, AppServer server) {
        double[] from = NetEndpoints.position(request.getString("picLat"), request.getString("picLon"));
        if (from == null) {
            from = NetEndpoints.position(request.getString("lat"), request.getString("lon"));
        }
        List<JSONObject> places = from == null ? NetEndpoints.allPlaces(server) : NetEndpoints.placesByDistance(server, from);
        long businessId = request.getLongValue("businessId");
        List<JSONObject> ordered = new ArrayList<>();
        for (JSONObject place : places) {
            if (businessId > 0 && place.getLongValue("businessId") == businessId) {
                ordered.add(0, place);
            } else {
                ordered.add(place);
            }
        }
        JSONArray pois = new JSONArray();
        for (int i = 0; i < ordered.size() && i < RECOMMENDED_POI_COUNT; i++) {
            pois.add(poiOf(ordered.get(i), false));
        }
        JSONObject answer = new JSONObject();
        answer.put("pois", pois);
        return answer;
    }

    /**
     * {keyword, picLat, picLon, lat, lon, count} -> {pois[{poiId, poiType, poiName, districtId, districtName}]}:
     * the places whose name, address or district holds the keyword (all for an empty one), nearest first to the
     * photo (else the user), at most count (all for 0 or less).
     */
    private static Object searchPoi(JSONObject request, AppServer server) {
        String keyword = request.getString("keyword");
        double[] from = NetEndpoints.position(request.getString("picLat"), request.getString("picLon"));
        if (from == null) {
            from = NetEndpoints.position(request.getString("lat"), request.getString("lon"));
        }
        List<JSONObject> places = from == null ? NetEndpoints.allPlaces(server) : NetEndpoints.placesByDistance(server, from);
        int count = request.getIntValue("count");
        JSONArray pois = new JSONArray();
        for (JSONObject place : places) {
            if (count > 0 && pois.size() >= count) {
                break;
            }
            if (keyword == null || keyword.isEmpty()
                    || place.getString("name").contains(keyword)
                    || place.getString("address").contains(keyword)
                    || place.getString("districtName").contains(keyword)) {
                pois.add(poiOf(place, true));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("pois", pois);
        return answer;
    }

    private static JSONObject poiOf(JSONObject place, boolean withDistrictName) {
        JSONObject poi = new JSONObject();
        poi.put("poiId", place.getLongValue("poiId"));
        poi.put("poiType", place.getIntValue("poiType"));
        poi.put("poiName", place.getString("name"));
        poi.put("districtId", place.getLongValue("districtId"));
        if (withDistrictName) {
            poi.put("districtName", place.getString("districtName"));
        }
        return poi;
    }

    // ---- poem ----

    /**
     * {imageUrl} (an uploaded photo) -> {content, imageList}: a poem picked by the photo's content, and the
     * images it can be illustrated on (the photo itself). 404 for an unknown image, 41 for a file that is no
     * photo the poet can read.
     */
    private static Object writePoem(JSONObject request, AppServer server) throws AppServer.ServerException {
        String imageUrl = request.getString("imageUrl");
        File photo = server.localFileOf(imageUrl);
        if (photo == null) {
            throw new AppServer.ServerException(404, "no such image: " + imageUrl);
        }
        if (!isPhoto(photo)) {
            throw new AppServer.ServerException(41, "图片内容可能违禁");
        }
        JSONObject answer = new JSONObject();
        answer.put("content", POEMS[(int) (photo.length() % POEMS.length)]);
        JSONArray images = new JSONArray();
        images.add(imageUrl);
        answer.put("imageList", images);
        return answer;
    }

    /** A JPEG, PNG or WebP file, by its first bytes. */
    private static boolean isPhoto(File file) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) < 12) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        boolean jpeg = (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
        boolean png = (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        boolean webp = head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
        return jpeg || png || webp;
    }

    // ---- publish, edit, retrieve ----

    /**
     * {head, type ("publish" | "update"), tripShot} -> {result{result, resultId, resultText}, tripShoot,
     * isFirstPublish, rewardInfo, taskIdListStr}: the logged-in user's post is stored with its topics (an update
     * replaces the user's post articleId). New photos and covers name uploaded files (fname), kept ones their
     * imageId; a video is an uploaded one (videoId, or its url as fpath). 401 without login, 404 for an unknown post, 403 for
     * another user's, 400 for a post without media, with an unknown file, or with a title or text too long.
     */
    private static Object publishTripShot(JSONObject request, AppServer server) throws AppServer.ServerException {
        JSONObject user = (JSONObject) server.call("user/current", request);
        long userId = user.getLongValue("userId");
        boolean update = "update".equals(request.getString("type"));
        JSONObject shot = request.getJSONObject("tripShot");
        if (shot == null) {
            throw new AppServer.ServerException(400, "no post");
        }
        Map<Long, JSONObject> shots = server.state().travelShots;
        JSONObject old = null;
        long articleId;
        if (update) {
            articleId = shot.getLongValue("articleId");
            old = shots.get(articleId);
            if (old == null) {
                throw new AppServer.ServerException(404, "no such post: " + articleId);
            }
            if (old.getLongValue("authorId") != userId) {
                throw new AppServer.ServerException(403, "not your post");
            }
        } else {
            articleId = server.state().newId();
        }
        String title = shot.getString("title");
        String content = shot.getString("content");
        if (title != null && title.length() > MAX_TITLE_LENGTH) {
            throw new AppServer.ServerException(400, "标题请控制在4-20字哦~");
        }
        if (content != null && content.length() > MAX_CONTENT_LENGTH) {
            throw new AppServer.ServerException(400, "正文最多3000字哦~");
        }

        JSONArray nodes = new JSONArray();
        JSONArray requestNodes = shot.getJSONArray("nodes");
        for (int i = 0; requestNodes != null && i < requestNodes.size(); i++) {
            JSONObject node = requestNodes.getJSONObject(i);
            JSONObject stored = new JSONObject();
            stored.put("nodeType", node.getIntValue("nodeType"));
            if (node.getIntValue("nodeType") == 3) {
                stored.put("videoInfo", video(server, node.getJSONObject("videoInfo"), old));
            } else {
                stored.put("imageInfo", image(server, node.getJSONObject("imageInfo"), old));
            }
            if (node.getJSONArray("pois") != null) {
                stored.put("pois", node.getJSONArray("pois"));
            }
            nodes.add(stored);
        }
        if (nodes.isEmpty()) {
            throw new AppServer.ServerException(400, "发布内容不能为空");
        }

        JSONObject post = new JSONObject();
        post.put("articleId", articleId);
        post.put("authorId", userId);
        post.put("title", title);
        post.put("content", content);
        post.put("shootTime", shot.getString("shootTime"));
        post.put("shootTimeDisplay", shot.getString("shootTimeDisplay"));
        post.put("sourceType", shot.getLongValue("sourceType"));
        post.put("sourceId", shot.getLongValue("sourceId"));
        post.put("nodes", nodes);
        post.put("coverImage", cover(server, shot.getJSONObject("coverImage"), nodes));
        JSONArray pois = new JSONArray();
        JSONArray requestPois = shot.getJSONArray("pois");
        for (int i = 0; requestPois != null && i < requestPois.size(); i++) {
            JSONObject poi = requestPois.getJSONObject(i);
            if (poi.getLongValue("poiId") != 0 || poi.getString("poiName") != null) {
                JSONObject item = new JSONObject();
                item.put("poiId", poi.getLongValue("poiId"));
                item.put("poiType", poi.getIntValue("poiType"));
                item.put("poiName", poi.getString("poiName"));
                item.put("districtId", poi.getLongValue("districtId"));
                pois.add(item);
            }
        }
        post.put("pois", pois);
        post.put("topics", shot.getJSONArray("topics") == null ? new JSONArray() : shot.getJSONArray("topics"));
        post.put("editDoneUrl", "/webapp/you/tripshoot/paipai/detail?articleId=" + articleId);
        shots.put(articleId, post);

        int userPosts = 0;
        for (JSONObject each : shots.values()) {
            if (each.getLongValue("authorId") == userId) {
                userPosts++;
            }
        }
        boolean first = !update && userPosts == 1;
        JSONObject answer = answer(post, update ? "修改成功" : "发布成功");
        answer.put("isFirstPublish", first);
        if (first) {
            JSONObject reward = new JSONObject();
            reward.put("score", 10);
            reward.put("message", "首次发布旅拍，获得10积分");
            answer.put("rewardInfo", reward);
        }
        answer.put("taskIdListStr", "");
        return answer;
    }

    /** {articleId} -> {result, tripShoot}: a stored post, canEdit for its author; 404 for an unknown one. */
    private static Object getTripShot(JSONObject request, AppServer server) throws AppServer.ServerException {
        long articleId = request.getLongValue("articleId");
        JSONObject stored = server.state().travelShots.get(articleId);
        if (stored == null) {
            throw new AppServer.ServerException(404, "no such post: " + articleId);
        }
        JSONObject post = (JSONObject) stored.clone();
        post.put("canEdit", CircleEndpoints.canEdit(stored, CircleEndpoints.requesterId(request, server)));
        return answer(post, "");
    }

    private static JSONObject answer(JSONObject post, String text) {
        JSONObject result = new JSONObject();
        result.put("result", true);
        result.put("resultId", post.getLongValue("articleId"));
        result.put("resultText", text);
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        answer.put("tripShoot", post);
        return answer;
    }

    /** A photo of the post: a new upload (fname) gets an id; a kept one (imageId) must be in the old post. */
    private static JSONObject image(AppServer server, JSONObject info, JSONObject old) throws AppServer.ServerException {
        if (info == null) {
            throw new AppServer.ServerException(400, "photo node without photo");
        }
        long imageId = info.getLongValue("imageId");
        JSONObject image = new JSONObject();
        if (imageId != 0) {
            JSONObject kept = oldImage(old, imageId);
            if (kept == null) {
                throw new AppServer.ServerException(400, "unknown photo: " + imageId);
            }
            image.putAll(kept);
        } else {
            String fname = info.getString("fname");
            if (fname == null || server.localFileOf(AppServer.urlOf(fname)) == null) {
                throw new AppServer.ServerException(400, "photo not uploaded");
            }
            imageId = server.state().newId();
            JSONObject picture = new JSONObject();
            picture.put("pictureId", imageId);
            picture.put("url", AppServer.urlOf(fname));
            server.state().pictures.put(imageId, picture);
            image.put("imageId", imageId);
            image.put("originalUrl", AppServer.urlOf(fname));
        }
        image.put("lat", info.getDoubleValue("lat"));
        image.put("lon", info.getDoubleValue("lon"));
        image.put("width", info.getIntValue("width"));
        image.put("height", info.getIntValue("height"));
        image.put("isWaterMarked", info.getBooleanValue("isWaterMarked"));
        if (info.getJSONArray("pois") != null) {
            image.put("pois", info.getJSONArray("pois"));
        }
        return image;
    }

    private static JSONObject oldImage(JSONObject old, long imageId) {
        if (old == null) {
            return null;
        }
        JSONArray nodes = old.getJSONArray("nodes");
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject image = nodes.getJSONObject(i).getJSONObject("imageInfo");
            if (image != null && image.getLongValue("imageId") == imageId) {
                return image;
            }
        }
        return null;
    }

    /** The video of the post: an uploaded one, by videoId or by its url (fpath); an edit may keep the old one. */
    private static JSONObject video(AppServer server, JSONObject info, JSONObject old) throws AppServer.ServerException {
        if (info == null) {
            throw new AppServer.ServerException(400, "video node without video");
        }
        long videoId = info.getLongValue("videoId");
        JSONObject uploaded = null;
        if (videoId != 0) {
            uploaded = server.state().videos.get(videoId);
        } else if (info.getString("fpath") != null) {
            for (JSONObject each : server.state().videos.values()) {
                if (info.getString("fpath").equals(each.getString("url"))) {
                    uploaded = each;
                    break;
                }
            }
        }
        if (uploaded == null) {
            JSONObject kept = oldVideo(old, videoId);
            if (kept == null) {
                throw new AppServer.ServerException(400, "video not uploaded");
            }
            return kept;
        }
        JSONObject video = new JSONObject();
        video.put("videoId", uploaded.getLongValue("videoId"));
        video.put("videoUrl", uploaded.getString("url"));
        video.put("mediaType", info.getIntValue("mediaType"));
        return video;
    }

    private static JSONObject oldVideo(JSONObject old, long videoId) {
        if (old == null || videoId == 0) {
            return null;
        }
        JSONArray nodes = old.getJSONArray("nodes");
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject video = nodes.getJSONObject(i).getJSONObject("videoInfo");
            if (video != null && video.getLongValue("videoId") == videoId) {
                return video;
            }
        }
        return null;
    }

    /** The cover: an uploaded file (fname), or a picture the server keeps (imageId), else the first photo. */
    private static JSONObject cover(AppServer server, JSONObject info, JSONArray nodes) {
        JSONObject cover = new JSONObject();
        String url = null;
        long imageId = 0;
        String fname = info == null ? null : info.getString("fname");
        if (fname != null && server.localFileOf(AppServer.urlOf(fname)) != null) {
            url = AppServer.urlOf(fname);
            for (int i = 0; i < nodes.size(); i++) {
                JSONObject image = nodes.getJSONObject(i).getJSONObject("imageInfo");
                if (image != null && url.equals(image.getString("originalUrl"))) {
                    imageId = image.getLongValue("imageId");
                }
            }
            if (imageId == 0) {
                imageId = server.state().newId();
                JSONObject picture = new JSONObject();
                picture.put("pictureId", imageId);
                picture.put("url", url);
                server.state().pictures.put(imageId, picture);
            }
        } else {
            long wanted = info == null ? 0 : info.getLongValue("imageId");
            JSONObject picture = server.state().pictures.get(wanted);
            if (picture != null) {
                url = picture.getString("url");
                imageId = wanted;
            }
            // every photo of a post is a kept picture too, so a photo is looked for only as the default
            for (int i = 0; url == null && i < nodes.size(); i++) {
                JSONObject image = nodes.getJSONObject(i).getJSONObject("imageInfo");
                if (image != null) {
                    url = image.getString("originalUrl");
                    imageId = image.getLongValue("imageId");
                }
            }
        }
        cover.put("imageId", imageId);
        cover.put("originalUrl", url);
        if (info != null) {
            cover.put("lat", info.getDoubleValue("lat"));
            cover.put("lon", info.getDoubleValue("lon"));
            cover.put("width", info.getIntValue("width"));
            cover.put("height", info.getIntValue("height"));
            cover.put("isWaterMarked", info.getBooleanValue("isWaterMarked"));
        }
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject video = nodes.getJSONObject(i).getJSONObject("videoInfo");
            if (video != null && url != null) {
                video.put("coverImageUrl", url);
            }
        }
        return cover;
    }
}
