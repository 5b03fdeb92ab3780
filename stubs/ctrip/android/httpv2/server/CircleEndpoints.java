// Stands in for the app's server: the circle services (a circle with its tags, publishing a post to a circle, a published circle post to edit).
package ctrip.android.httpv2.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/*
 * Circles and their tags come from the data file's "circles" ({quanziId, quanziName, tags: [{id, tagName}]}).
 * Posts are kept in state().circlePosts: post id -> {"post": the post as published, "authorId"}. A post names
 * its pictures by the remote file name of an upload (fname) or by a picture id, its video by the id of an
 * uploaded video.
 */
class CircleEndpoints {

    static void install(AppServer server) {
        server.register("circle/getQuanziSummary", CircleEndpoints::quanziSummary);
        server.register("circle/publish", CircleEndpoints::publish);
        server.register("circle/getPost", CircleEndpoints::getPost);
    }

    /** {quanziId} -> {quanziInfo: {id, quanziName, quanziTagList: [{id, tagName}]}}; an unknown circle is an error. */
    private static Object quanziSummary(JSONObject request, AppServer server) throws AppServer.ServerException {
        JSONObject circle = circle(server, request.getLongValue("quanziId"));
        JSONObject info = new JSONObject();
        info.put("id", circle.getLongValue("quanziId"));
        info.put("quanziName", circle.getString("quanziName"));
        info.put("quanziTagList", circle.getJSONArray("tags"));
        JSONObject answer = new JSONObject();
        answer.put("quanziInfo", info);
        return answer;
    }

    /**
     * {post, editType, articleId} -> {result: {result, resultId}}. editType 0 keeps a new post, 1 replaces the
     * stored post articleId (unknown: error; another user's: error). The post needs a known circle (and a tag of
     * it, if any) and text or media; uploaded pictures get a picture id and their URL, videos their URL, and the
     * cover is matched to its picture.
     */
    private static Object publish(JSONObject request, AppServer server) throws AppServer.ServerException {
        JSONObject post = request.getJSONObject("post");
        if (post == null) {
            throw new AppServer.ServerException(400, "no post");
        }
        AppServer.State state = server.state();
        long requesterId = requesterId(request, server);
        boolean edit = request.getIntValue("editType") == 1;
        long articleId = request.getLongValue("articleId");
        if (edit) {
            JSONObject stored = state.circlePosts.get(articleId);
            if (stored == null) {
                throw new AppServer.ServerException(404, "no such circle post: " + articleId);
            }
            if (!canEdit(stored, requesterId)) {
                throw new AppServer.ServerException(403, "not the author of circle post " + articleId);
            }
        }

        JSONObject quanzi = post.getJSONObject("quanziDto");
        if (quanzi == null) {
            throw new AppServer.ServerException(400, "no circle");
        }
        JSONObject circle = circle(server, quanzi.getLongValue("id"));
        quanzi.put("quanziName", circle.getString("quanziName"));
        JSONObject tag = quanzi.getJSONObject("quanziTag");
        if (tag != null && findTag(circle, tag.getLongValue("id")) == null) {
            throw new AppServer.ServerException(400, "no such tag in circle " + circle.getLongValue("quanziId") + ": " + tag.getLongValue("id"));
        }

        JSONArray nodes = post.getJSONArray("nodes");
        if (nodes == null) {
            nodes = new JSONArray();
            post.put("nodes", nodes);
        }
        String content = post.getString("content");
        if (nodes.isEmpty() && (content == null || content.trim().isEmpty())) {
            throw new AppServer.ServerException(400, "post without content");
        }
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            JSONObject video = node.getJSONObject("videoInfo");
            if (video != null) {
                resolveVideo(state, video);
            } else {
                JSONObject image = node.getJSONObject("imageInfo");
                if (image == null) {
                    throw new AppServer.ServerException(400, "node without media");
                }
                resolvePicture(server, image);
            }
        }
        JSONObject cover = post.getJSONObject("coverImage");
        if (cover != null) {
            resolveCover(server, nodes, cover);
        }
        // The page's own copies of the media (local paths) are not kept; getPost builds them from the nodes.
        post.remove("gsImageInfos");
        post.remove("gsCirVideoInfo");
        post.remove("canEdit");

        long postId = edit ? articleId : state.newId();
        JSONObject stored = new JSONObject();
        stored.put("post", post);
        stored.put("authorId", requesterId);
        state.circlePosts.put(postId, stored);

        JSONObject result = new JSONObject();
        result.put("result", true);
        result.put("resultId", postId);
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        return answer;
    }

    /**
     * {articleId} -> the stored post as the page edits it (GsCirPbDto): canEdit for its author, the pictures
     * as gsImageInfos, or the video as gsCirVideoInfo (no local path; the cover URL and size). Unknown: error.
     */
    private static Object getPost(JSONObject request, AppServer server) throws AppServer.ServerException {
        long articleId = request.getLongValue("articleId");
        JSONObject stored = server.state().circlePosts.get(articleId);
        if (stored == null) {
            throw new AppServer.ServerException(404, "no such circle post: " + articleId);
        }
        // A copy, so that the answer shares nothing with the kept post.
        JSONObject post = JSON.parseObject(stored.getJSONObject("post").toJSONString());
        post.put("canEdit", canEdit(stored, requesterId(request, server)));
        JSONArray nodes = post.getJSONArray("nodes");
        JSONArray images = new JSONArray();
        JSONObject cover = post.getJSONObject("coverImage");
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.getJSONObject("videoInfo") != null) {
                JSONObject video = new JSONObject();
                video.put("videoPath", "");
                video.put("videoCoverPath", cover == null ? node.getJSONObject("videoInfo").getString("coverImageUrl") : cover.getString("originalUrl"));
                video.put("videoCoverWidth", cover == null ? 0 : cover.getIntValue("width"));
                video.put("videoCoverHeight", cover == null ? 0 : cover.getIntValue("height"));
                video.put("videoCreateTime", post.getString("shootTimeDisplay"));
                post.put("gsCirVideoInfo", video);
                post.put("mediaType", 3);
            } else if (node.getJSONObject("imageInfo") != null) {
                images.add(JSON.parseObject(node.getJSONObject("imageInfo").toJSONString()));
                post.put("mediaType", 2);
            }
        }
        if (!images.isEmpty()) {
            post.put("gsImageInfos", images);
        }
        return post;
    }

    private static JSONObject circle(AppServer server, long quanziId) throws AppServer.ServerException {
        JSONArray circles = server.data("circles");
        for (int i = 0; i < circles.size(); i++) {
            if (circles.getJSONObject(i).getLongValue("quanziId") == quanziId) {
                return circles.getJSONObject(i);
            }
        }
        throw new AppServer.ServerException(404, "no such circle: " + quanziId);
    }

    private static JSONObject findTag(JSONObject circle, long tagId) {
        JSONArray tags = circle.getJSONArray("tags");
        for (int i = 0; tags != null && i < tags.size(); i++) {
            if (tags.getJSONObject(i).getLongValue("id") == tagId) {
                return tags.getJSONObject(i);
            }
        }
        return null;
    }

    /** The logged-in user's id, or 0 when nobody is logged in. */
    static long requesterId(JSONObject request, AppServer server) {
        try {
            return ((JSONObject) server.call("user/current", request)).getLongValue("userId");
        } catch (AppServer.ServerException e) {
            return 0;
        }
    }

    static boolean canEdit(JSONObject stored, long requesterId) {
        long authorId = stored.getLongValue("authorId");
        return authorId == 0 || authorId == requesterId;
    }

    private static void resolveVideo(AppServer.State state, JSONObject video) throws AppServer.ServerException {
        long videoId = video.getLongValue("videoId");
        JSONObject kept = state.videos.get(videoId);
        if (kept == null) {
            throw new AppServer.ServerException(400, "video not uploaded: " + videoId);
        }
        video.put("videoUrl", kept.getString("url"));
    }

    /** A picture by id gets its URL; one by the file name of an upload becomes a new picture. */
    private static void resolvePicture(AppServer server, JSONObject image) throws AppServer.ServerException {
        AppServer.State state = server.state();
        long pictureId = image.getLongValue("imageId");
        if (pictureId > 0) {
            JSONObject picture = state.pictures.get(pictureId);
            if (picture == null) {
                throw new AppServer.ServerException(404, "no such picture: " + pictureId);
            }
            image.put("originalUrl", picture.getString("url"));
            image.remove("originalFilterUrl");
            return;
        }
        String fname = image.getString("fname");
        if (fname == null || fname.isEmpty() || server.localFileOf(AppServer.urlOf(fname)) == null) {
            throw new AppServer.ServerException(400, "picture not uploaded: " + image.getString("originalUrl"));
        }
        JSONObject picture = new JSONObject();
        pictureId = state.newId();
        picture.put("pictureId", pictureId);
        picture.put("url", AppServer.urlOf(fname));
        picture.put("width", image.getIntValue("width"));
        picture.put("height", image.getIntValue("height"));
        state.pictures.put(pictureId, picture);
        image.put("imageId", pictureId);
        image.put("originalUrl", picture.getString("url"));
        image.remove("originalFilterUrl");
    }

    /** The cover is a picture of the post (by id or file name), an uploaded file, or a kept URL. */
    private static void resolveCover(AppServer server, JSONArray nodes, JSONObject cover) throws AppServer.ServerException {
        long pictureId = cover.getLongValue("imageId");
        String fname = cover.getString("fname");
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject image = nodes.getJSONObject(i).getJSONObject("imageInfo");
            if (image == null) {
                continue;
            }
            if ((pictureId > 0 && image.getLongValue("imageId") == pictureId)
                    || (fname != null && !fname.isEmpty() && fname.equals(image.getString("fname")))) {
                cover.put("imageId", image.getLongValue("imageId"));
                cover.put("originalUrl", image.getString("originalUrl"));
                return;
            }
        }
        if (pictureId > 0) {
            JSONObject picture = server.state().pictures.get(pictureId);
            if (picture == null) {
                throw new AppServer.ServerException(404, "no such picture: " + pictureId);
            }
            cover.put("originalUrl", picture.getString("url"));
        } else if (fname != null && !fname.isEmpty()) {
            if (server.localFileOf(AppServer.urlOf(fname)) == null) {
                throw new AppServer.ServerException(400, "cover not uploaded: " + fname);
            }
            cover.put("originalUrl", AppServer.urlOf(fname));
        } else {
            String url = cover.getString("originalUrl");
            if (url == null || !url.startsWith(AppServer.FILE_URL_PREFIX)) {
                throw new AppServer.ServerException(400, "cover not uploaded: " + url);
            }
        }
    }
}
