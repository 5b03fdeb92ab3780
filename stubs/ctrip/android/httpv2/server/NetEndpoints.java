// Stands in for the app's server: the image/video upload, story, place, tag, banner, travel map and cover poem services.
package ctrip.android.httpv2.server;

import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers thirteen services with the AppServer and answers each from its State and the data
 * file. Uploads keep a copy through putFile, or fill one file part by part between an init call
 * and a complete or abort call; each video gets an id and its size, read from an MP4 track header
 * when there is one. Publishing a story resolves the pictures, videos and tags of its content
 * against State, gives new ones ids and stores the detail for retrieval. Searches filter and sort
 * the data file's places, tags and banners, and the travel map counts the places of the logged-in
 * user's stories.
 */
class NetEndpoints {
    /** Upload channels the server accepts; a video's bizType is its channel's number here. */
    private static final List<String> CHANNELS = Arrays.asList("tg", "tripshoot", "DianPing");

    private static final int RECOMMENDED_TAG_COUNT = 10;

    static void install(AppServer server) {
        server.register("image/upload", NetEndpoints::uploadImage);
        server.register("video/upload", NetEndpoints::uploadVideo);
        server.register("video/separate/init", NetEndpoints::initSeparateUpload);
        server.register("video/separate/part", NetEndpoints::uploadPart);
        server.register("video/separate/complete", NetEndpoints::completeSeparateUpload);
        server.register("video/separate/abort", NetEndpoints::abortSeparateUpload);
        server.register("story/publish", NetEndpoints::publishStory);
        server.register("story/retrieve", NetEndpoints::retrieveStory);
        server.register("poi/search", NetEndpoints::searchPois);
        server.register("tag/search", NetEndpoints::searchTags);
        server.register("banner/list", NetEndpoints::listBanners);
        server.register("map/footprint", NetEndpoints::travelMap);
        server.register("poem/cover", NetEndpoints::writeCoverPoem);
    }

    // ---- uploads ----

    /** {filePath, channel, isPublic, ...} -> {remoteFilePath, remoteFileName}. */
    private static Object uploadImage(JSONObject request, AppServer server) throws AppServer.ServerException {
        checkChannel(request.getString("channel"));
        String url = server.putFile(request.getString("filePath"));
        JSONObject answer = new JSONObject();
        answer.put("remoteFilePath", url);
        answer.put("remoteFileName", AppServer.fileNameOf(url));
        return answer;
    }

    /** {filePath, channel} -> {videoId, bizType, url}. */
    private static Object uploadVideo(JSONObject request, AppServer server) throws AppServer.ServerException {
        int bizType = checkChannel(request.getString("channel"));
        String url = server.putFile(request.getString("filePath"));
        JSONObject video = registerVideo(server, url);
        JSONObject answer = new JSONObject();
        answer.put("videoId", video.getLongValue("videoId"));
        answer.put("bizType", bizType);
        answer.put("url", url);
        return answer;
    }

    /** {fileName} -> {uploadId}. */
    private static Object initSeparateUpload(JSONObject request, AppServer server) throws AppServer.ServerException {
        String fileName = request.getString("fileName");
        if (fileName == null || fileName.isEmpty()) {
            throw new AppServer.ServerException(400, "no file name");
        }
        long uploadId = server.state().newId();
        server.state().partialUploads.put(uploadId, server.newFile(fileName));
        JSONObject answer = new JSONObject();
        answer.put("uploadId", uploadId);
        return answer;
    }

    /** {uploadId, index, data (base64)} -> {uploadId, index, received (bytes so far)}; parts come in order. */
    private static Object uploadPart(JSONObject request, AppServer server) throws AppServer.ServerException {
        long uploadId = request.getLongValue("uploadId");
        File file = separateUpload(server, uploadId);
        byte[] data = Base64.decode(request.getString("data"), Base64.NO_WRAP);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (IOException e) {
            throw new AppServer.ServerException(500, e.getMessage());
        }
        JSONObject answer = new JSONObject();
        answer.put("uploadId", uploadId);
        answer.put("index", request.getIntValue("index"));
        answer.put("received", file.length());
        return answer;
    }

    /** {uploadId} -> {url, videoId, video: {width, height}} (VideoUploadCompleteResponse). */
    private static Object completeSeparateUpload(JSONObject request, AppServer server) throws AppServer.ServerException {
        long uploadId = request.getLongValue("uploadId");
        File file = separateUpload(server, uploadId);
        if (file.length() == 0) {
            throw new AppServer.ServerException(400, "empty upload " + uploadId);
        }
        server.state().partialUploads.remove(uploadId);
        String url = AppServer.urlOf(file.getName());
        JSONObject video = registerVideo(server, url);
        JSONObject size = new JSONObject();
        size.put("width", video.getIntValue("width"));
        size.put("height", video.getIntValue("height"));
        JSONObject answer = new JSONObject();
        answer.put("url", url);
        answer.put("videoId", video.getLongValue("videoId"));
        answer.put("video", size);
        return answer;
    }

    /** {uploadId} -> {}: the partial file is dropped. */
    private static Object abortSeparateUpload(JSONObject request, AppServer server) throws AppServer.ServerException {
        long uploadId = request.getLongValue("uploadId");
        File file = separateUpload(server, uploadId);
        server.state().partialUploads.remove(uploadId);
        file.delete();
        return new JSONObject();
    }

    private static File separateUpload(AppServer server, long uploadId) throws AppServer.ServerException {
        File file = server.state().partialUploads.get(uploadId);
        if (file == null) {
            throw new AppServer.ServerException(404, "no such upload: " + uploadId);
        }
        return file;
    }

    private static int checkChannel(String channel) throws AppServer.ServerException {
        int index = CHANNELS.indexOf(channel);
        if (index < 0) {
            throw new AppServer.ServerException(400, "unknown upload channel: " + channel);
        }
        return index + 1;
    }

    private static JSONObject registerVideo(AppServer server, String url) {
        long videoId = server.state().newId();
        int[] size = mp4Size(server.localFileOf(url));
        JSONObject video = new JSONObject();
        video.put("videoId", videoId);
        video.put("url", url);
        video.put("width", size[0]);
        video.put("height", size[1]);
        server.state().videos.put(videoId, video);
        return video;
    }

    /** Width and height from the first track header (tkhd) of an MP4 file with a non-zero size; {0, 0} if none. */
    private static int[] mp4Size(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return mp4Size(in, 0, in.length());
        } catch (IOException e) {
            return new int[]{0, 0};
        }
    }

    private static int[] mp4Size(RandomAccessFile in, long start, long end) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                break;
            }
            if (type.equals("moov") || type.equals("trak")) {
                int[] found = mp4Size(in, position + header, position + size);
                if (found[0] > 0 && found[1] > 0) {
                    return found;
                }
            } else if (type.equals("tkhd")) {
                int version = in.readUnsignedByte();
                // width and height (16.16 fixed point) close the box
                in.seek(position + header + (version == 1 ? 88 : 76));
                int width = in.readInt() >>> 16;
                int height = in.readInt() >>> 16;
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            }
            position += size;
        }
        return new int[]{0, 0};
    }

    // ---- stories ----

    /**
     * PublishRequestModel -> {cugId, result: {result}}. A cugId of 0 publishes a new story; another cugId
     * replaces that stored story (unknown: error). Images sent by URL get a picture id, images and videos
     * sent by id get their URL back, new tags get an id, the cover is matched to its image.
     */
    private static Object publishStory(JSONObject request, AppServer server) throws AppServer.ServerException {
        JSONObject detail = request.getJSONObject("cugDetail");
        if (detail == null) {
            throw new AppServer.ServerException(400, "no cugDetail");
        }
        AppServer.State state = server.state();
        long cugId = detail.getLongValue("cugId");
        if (cugId > 0 && !state.stories.containsKey(cugId)) {
            throw new AppServer.ServerException(404, "no such story: " + cugId);
        }
        JSONArray contents = detail.getJSONArray("contentList");
        if (contents == null || contents.isEmpty()) {
            throw new AppServer.ServerException(400, "story without content");
        }
        JSONObject cover = detail.getJSONObject("coverPic");
        for (int i = 0; i < contents.size(); i++) {
            JSONObject content = contents.getJSONObject(i);
            if (content.getLongValue("contentId") == 0) {
                content.put("contentId", state.newId());
            }
            JSONObject media = content.getJSONObject("mediaInfo");
            if (media == null) {
                media = new JSONObject();
                content.put("mediaInfo", media);
            }
            long type = content.getLongValue("contentType");
            if (type == 1) {
                resolvePicture(state, media);
            } else if (type == 2) {
                resolveVideo(state, media);
            } else if (type == 4) {
                content.put("poems", poemLines(content.getString("text")));
            }
        }
        if (cover != null) {
            resolveCover(contents, cover);
        }
        JSONArray tags = detail.getJSONArray("tagList");
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                resolveTag(server, tags.getJSONObject(i));
            }
        }
        if (cugId <= 0) {
            cugId = state.newId();
        }
        detail.put("cugId", cugId);
        JSONObject stored = new JSONObject();
        stored.put("cugDetail", detail);
        stored.put("guid", request.getString("guid"));
        stored.put("publishType", request.getIntValue("publishType"));
        stored.put("authorId", authorOf(request, server));
        state.stories.put(cugId, stored);
        JSONObject answer = new JSONObject();
        answer.put("cugId", cugId);
        answer.put("result", success());
        return answer;
    }

    /** The id of the user logged in by the request's head, 0 for nobody. */
    private static long authorOf(JSONObject request, AppServer server) {
        try {
            return ((JSONObject) server.call("user/current", request)).getLongValue("userId");
        } catch (AppServer.ServerException e) {
            return 0;
        }
    }

    /** {cugId} -> {cugDetail, result: {result}}; an unknown id is an error. */
    private static Object retrieveStory(JSONObject request, AppServer server) throws AppServer.ServerException {
        long cugId = request.getLongValue("cugId");
        JSONObject stored = server.state().stories.get(cugId);
        if (stored == null) {
            throw new AppServer.ServerException(404, "no such story: " + cugId);
        }
        JSONObject answer = new JSONObject();
        answer.put("cugDetail", stored.getJSONObject("cugDetail"));
        answer.put("result", success());
        return answer;
    }

    private static void resolvePicture(AppServer.State state, JSONObject media) throws AppServer.ServerException {
        long pictureId = media.getLongValue("resourceId");
        if (pictureId > 0) {
            JSONObject picture = state.pictures.get(pictureId);
            if (picture == null) {
                throw new AppServer.ServerException(404, "no such picture: " + pictureId);
            }
            media.put("resourceUrl", picture.getString("url"));
            return;
        }
        String url = media.getString("resourceUrl");
        if (url == null || url.isEmpty() || !url.startsWith(AppServer.FILE_URL_PREFIX)) {
            throw new AppServer.ServerException(400, "picture not uploaded: " + url);
        }
        JSONObject picture = new JSONObject();
        pictureId = state.newId();
        picture.put("pictureId", pictureId);
        picture.put("url", url);
        state.pictures.put(pictureId, picture);
        media.put("resourceId", pictureId);
    }

    private static void resolveVideo(AppServer.State state, JSONObject media) throws AppServer.ServerException {
        long videoId = media.getLongValue("resourceId");
        JSONObject video = state.videos.get(videoId);
        if (video == null) {
            throw new AppServer.ServerException(404, "no such video: " + videoId);
        }
        media.put("resourceUrl", video.getString("url"));
        media.put("mediaId", videoId);
        media.put("width", video.getIntValue("width"));
        media.put("height", video.getIntValue("height"));
    }

    /** The cover is the story's image with the cover's picture id or URL. */
    private static void resolveCover(JSONArray contents, JSONObject cover) {
        long pictureId = cover.getLongValue("pictureId");
        String url = cover.getString("fullUrl");
        for (int i = 0; i < contents.size(); i++) {
            JSONObject content = contents.getJSONObject(i);
            if (content.getLongValue("contentType") != 1) {
                continue;
            }
            JSONObject media = content.getJSONObject("mediaInfo");
            if ((pictureId > 0 && media.getLongValue("resourceId") == pictureId)
                    || (url != null && !url.isEmpty() && url.equals(media.getString("resourceUrl")))) {
                cover.put("pictureId", media.getLongValue("resourceId"));
                cover.put("fullUrl", media.getString("resourceUrl"));
                cover.put("coverUrl", media.getString("resourceUrl"));
                return;
            }
        }
    }

    /** A tag without id is looked up by name among known tags, or created. */
    private static void resolveTag(AppServer server, JSONObject tag) {
        if (tag.getLongValue("tagId") > 0) {
            return;
        }
        String name = tag.getString("name");
        for (JSONObject known : allTags(server)) {
            if (known.getString("name").equals(name)) {
                tag.put("tagId", known.getLongValue("tagId"));
                return;
            }
        }
        JSONObject created = new JSONObject();
        created.put("tagId", server.state().newId());
        created.put("name", name);
        created.put("poiIds", new JSONArray());
        created.put("hot", 0);
        server.state().createdTags.add(created);
        tag.put("tagId", created.getLongValue("tagId"));
    }

    private static JSONArray poemLines(String text) {
        JSONArray lines = new JSONArray();
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static JSONObject success() {
        JSONObject result = new JSONObject();
        result.put("result", true);
        return result;
    }

    // ---- places, tags, banners, map ----

    /**
     * {lat, lon, keyword, picLat, picLon, pageIndex (from 0), pageSize} -> {placeList}: the places whose
     * name, address or district holds the keyword, nearest first to the photo's position, else to the
     * user's; a pageSize of 0 or less gives all.
     */
    private static Object searchPois(JSONObject request, AppServer server) {
        String keyword = request.getString("keyword");
        double[] from = position(request.getString("picLat"), request.getString("picLon"));
        if (from == null) {
            from = position(request.getString("lat"), request.getString("lon"));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : from == null ? allPlaces(server) : placesByDistance(server, from)) {
            if (keyword == null || keyword.isEmpty()
                    || place.getString("name").contains(keyword)
                    || place.getString("address").contains(keyword)
                    || place.getString("districtName").contains(keyword)) {
                found.add(place);
            }
        }
        int pageSize = request.getIntValue("pageSize");
        int pageIndex = request.getIntValue("pageIndex");
        if (pageSize > 0) {
            int start = Math.min(found.size(), pageIndex * pageSize);
            found = found.subList(start, Math.min(found.size(), start + pageSize));
        }
        JSONArray placeList = new JSONArray();
        for (JSONObject place : found) {
            JSONObject item = new JSONObject();
            item.put("businessId", place.getLongValue("businessId"));
            item.put("name", place.getString("name"));
            item.put("poiId", place.getLongValue("poiId"));
            item.put("poiType", place.getLongValue("poiType"));
            item.put("districtId", place.getLongValue("districtId"));
            item.put("districtName", place.getString("districtName"));
            item.put("address", place.getString("address"));
            placeList.add(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("placeList", placeList);
        return answer;
    }

    /**
     * {keyword, poiId, poiType} -> {tagList}: with a keyword, the tags whose name holds it; without, the
     * recommended ones: the place's tags first, then the most used.
     */
    private static Object searchTags(JSONObject request, AppServer server) {
        String keyword = request.getString("keyword");
        final long poiId = request.getLongValue("poiId");
        List<JSONObject> tags = allTags(server);
        List<JSONObject> found = new ArrayList<>();
        if (keyword != null && !keyword.isEmpty()) {
            for (JSONObject tag : tags) {
                if (tag.getString("name").contains(keyword)) {
                    found.add(tag);
                }
            }
        } else {
            found.addAll(tags);
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int byPlace = Boolean.compare(hasPoi(b, poiId), hasPoi(a, poiId));
                    return byPlace != 0 ? byPlace : Integer.compare(b.getIntValue("hot"), a.getIntValue("hot"));
                }
            });
            found = found.subList(0, Math.min(found.size(), RECOMMENDED_TAG_COUNT));
        }
        JSONArray tagList = new JSONArray();
        for (JSONObject tag : found) {
            JSONObject item = new JSONObject();
            item.put("tagId", tag.getLongValue("tagId"));
            item.put("name", tag.getString("name"));
            tagList.add(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("tagList", tagList);
        return answer;
    }

    private static boolean hasPoi(JSONObject tag, long poiId) {
        JSONArray poiIds = tag.getJSONArray("poiIds");
        if (poiId == 0 || poiIds == null) {
            return false;
        }
        for (int i = 0; i < poiIds.size(); i++) {
            if (poiIds.getLongValue(i) == poiId) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> allTags(AppServer server) {
        List<JSONObject> tags = new ArrayList<>();
        JSONArray known = server.data("tags");
        for (int i = 0; i < known.size(); i++) {
            tags.add(known.getJSONObject(i));
        }
        tags.addAll(server.state().createdTags);
        return tags;
    }

    /** {position, districtId} -> {bannerList}: the position's banners for all districts and for the given one. */
    private static Object listBanners(JSONObject request, AppServer server) throws AppServer.ServerException {
        String position = request.getString("position");
        long districtId = request.getLongValue("districtId");
        JSONArray bannerList = new JSONArray();
        boolean knownPosition = false;
        JSONArray banners = server.data("banners");
        for (int i = 0; i < banners.size(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (!banner.getString("position").equals(position)) {
                continue;
            }
            knownPosition = true;
            long bannerDistrict = banner.getLongValue("districtId");
            if (bannerDistrict == 0 || bannerDistrict == districtId) {
                JSONObject item = new JSONObject();
                item.put("imgUrl", banner.getString("imgUrl"));
                item.put("linkUrl", banner.getString("linkUrl"));
                bannerList.add(item);
            }
        }
        if (!knownPosition) {
            throw new AppServer.ServerException(404, "no such banner position: " + position);
        }
        JSONObject answer = new JSONObject();
        answer.put("bannerList", bannerList);
        return answer;
    }

    /**
     * {head} -> {countryCount, cityCount, poiCount, pointInfosList}: the places of the stories that the
     * logged-in user published, one marker per place; 401 without login.
     */
    private static Object travelMap(JSONObject request, AppServer server) throws AppServer.ServerException {
        long userId = ((JSONObject) server.call("user/current", request)).getLongValue("userId");
        Set<Long> poiIds = new LinkedHashSet<>();
        Set<Long> cities = new LinkedHashSet<>();
        Set<String> countries = new LinkedHashSet<>();
        JSONArray points = new JSONArray();
        for (JSONObject story : server.state().stories.values()) {
            if (story.getLongValue("authorId") != userId) {
                continue;
            }
            JSONObject placeInfo = story.getJSONObject("cugDetail").getJSONObject("placeInfo");
            if (placeInfo == null || placeInfo.getLongValue("poiId") == 0 || !poiIds.add(placeInfo.getLongValue("poiId"))) {
                continue;
            }
            JSONObject place = placeOf(server, placeInfo.getLongValue("poiId"));
            JSONObject district = placeInfo.getJSONObject("districtInfo");
            if (district != null && district.getLongValue("districtId") != 0) {
                cities.add(district.getLongValue("districtId"));
            }
            if (place == null) {
                continue;
            }
            cities.add(place.getLongValue("districtId"));
            countries.add(place.getString("countryName"));
            JSONObject coord = new JSONObject();
            coord.put("latitude", place.getDoubleValue("lat"));
            coord.put("longitude", place.getDoubleValue("lon"));
            JSONObject point = new JSONObject();
            point.put("id", place.getIntValue("poiId"));
            point.put("name", place.getString("name"));
            point.put("googleCoordModel", coord);
            points.add(point);
        }
        JSONObject answer = new JSONObject();
        answer.put("countryCount", countries.size());
        answer.put("cityCount", cities.size());
        answer.put("poiCount", poiIds.size());
        answer.put("pointInfosList", points);
        return answer;
    }

    private static JSONObject placeOf(AppServer server, long poiId) {
        JSONArray places = server.data("places");
        for (int i = 0; i < places.size(); i++) {
            if (places.getJSONObject(i).getLongValue("poiId") == poiId) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    static List<JSONObject> allPlaces(AppServer server) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray places = server.data("places");
        for (int i = 0; i < places.size(); i++) {
            list.add(places.getJSONObject(i));
        }
        return list;
    }

    static List<JSONObject> placesByDistance(AppServer server, final double[] from) {
        List<JSONObject> list = allPlaces(server);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(from, a), distance(from, b));
            }
        });
        return list;
    }

    /** Latitude and longitude as sent (strings), or null for none (unparsable, 0/0, or out of range like -180). */
    static double[] position(String lat, String lon) {
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lon);
            if ((latitude == 0 && longitude == 0) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                return null;
            }
            return new double[]{latitude, longitude};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double distance(double[] from, JSONObject place) {
        double dLat = Math.toRadians(place.getDoubleValue("lat") - from[0]);
        double dLon = Math.toRadians(place.getDoubleValue("lon") - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(place.getDoubleValue("lat"))) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- cover poem ----

    /**
     * {imageUrl} (an uploaded cover) -> {imageUrl, imageId}: the poem image, kept as a new picture. This
     * replacement has no poet: the poem image is a copy of the cover.
     */
    private static Object writeCoverPoem(JSONObject request, AppServer server) throws AppServer.ServerException {
        File cover = server.localFileOf(request.getString("imageUrl"));
        if (cover == null) {
            throw new AppServer.ServerException(404, "no such image: " + request.getString("imageUrl"));
        }
        String url = server.putFile(cover.getPath());
        long pictureId = server.state().newId();
        JSONObject picture = new JSONObject();
        picture.put("pictureId", pictureId);
        picture.put("url", url);
        server.state().pictures.put(pictureId, picture);
        JSONObject answer = new JSONObject();
        answer.put("imageUrl", url);
        answer.put("imageId", pictureId);
        return answer;
    }
}
