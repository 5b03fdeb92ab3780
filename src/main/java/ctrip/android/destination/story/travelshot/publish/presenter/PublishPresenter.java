/*
 * Connects the publish page to server calls and to local image work. Every page update goes
 * through the proxy made by attachView, which drops calls once the hosting activity is finishing
 * or destroyed, so attachView must run before any load, publish or poem method. In the poem flow,
 * generatePoem uploads a local first photo when needed, and requestPoem records the uploaded URL
 * with its local file and keeps the last poem. composePoemImage then draws that poem under the
 * photo on a background thread and either hands the result to the post or saves it through
 * saveImageToAlbum. stopPoem sets a flag that every poem callback checks, and cancels the upload
 * and the request.
 */
package ctrip.android.destination.story.travelshot.publish.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.GSApiManager;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShotRequest;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoemResult;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig;
import ctrip.android.destination.story.travelshot.util.AsyncTaskRunner;
import ctrip.android.destination.story.travelshot.publish.view.PublishView;
import ctrip.android.destination.story.write.util.ImageSaveUtil;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.business.pic.picupload.CtripFileUploader;

/**
 * Talks to the server for the travel shot publish page: the article to edit, suggested places and
 * topics, the page configuration, the publish itself, and the poem for a photo with its
 * illustrated images. Answers reach the page only while it is alive.
 */
public class PublishPresenter {

    /**
     * composePoemImage and saveImageToAlbum post their background results through this handler, so
     * the page is only touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A proxy over the page, set by attachView and null until then.
     */
    private PublishView view;
    /**
     * Set only when the attached target is an Activity. The proxy uses it for its lifecycle check,
     * and copyToAlbum uses it as the context for media scanning.
     */
    private Activity activity;

    /**
     * Uploader of the local photo for the current poem, kept so stopPoem can cancel it.
     */
    private CtripFileUploader poemUploader;
    /**
     * Poem request in flight; cleared by either callback or by stopPoem.
     */
    private CTHTTPRequest<GsTsPoemResult> poemRequest;
    /**
     * Set by stopPoem and reset by generatePoem. The poem callbacks check it, so an answer that
     * arrives after a stop is ignored even if the cancel did not reach it.
     */
    private boolean poemStopped;
    /**
     * Latest poem received; composePoemImage draws its content for whichever URL it is given.
     */
    private GsTsPoemResult lastPoem;
    /**
     * The local photo behind each uploaded photo URL a poem was asked for; the illustrated images
     * of a poem are composed from it.
     */
    private final Map<String, String> poemSources = new HashMap<>();

    /**
     * Keeps the page as its view interface. Calls made after the page has finished are dropped.
     */
    @SuppressWarnings("unchecked")
    public <V> void attachView(final V target, Class<V> viewType) {
        // A target that is not an Activity leaves activity unchanged, so if no Activity was
        // attached before, the proxy forwards every call.
        if (target instanceof Activity) {
            activity = (Activity) target;
        }
        // The proxy implements only viewType, so the cast succeeds only when viewType is
        // PublishView or a subtype of it.
        view = (PublishView) Proxy.newProxyInstance(viewType.getClassLoader(), new Class<?>[]{viewType}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString go straight to the target, so the proxy stands in
                // for the page in hashing and logs even after the page has finished.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(target, args);
                }
                // A dropped call returns null; for a view method with a primitive return type, the
                // proxy would then throw NullPointerException when the value is unboxed.
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    return null;
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the page's own exception. Throwing the checked reflection wrapper
                    // would reach the caller as an UndeclaredThrowableException.
                    throw e.getCause();
                }
            }
        });
    }

    public void loadArticle(long articleId) {
        GSApiManager.getTripShoot(articleId, new GSCallback<GsPublish>() {
            @Override
            public void onSuccess(@Nullable GsPublish result) {
                // A null article is handled like a failure: loading is hidden and a fixed
                // load-failed message is shown. On success, the page receives the article and is
                // not told to hide loading here.
                if (result == null) {
                    view.hideLoading();
                    view.showMessage("笔记加载失败");
                    return;
                }
                view.onPublishInfoLoaded(result);
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
                view.hideLoading();
                // The server message is preferred; the fixed text is used when the message is null
                // or empty.
                view.showMessage(TextUtils.isEmpty(msg) ? "笔记加载失败" : msg);
            }
        });
    }

    public void loadTopics(int poiType, long poiId, double picLon, double picLat, double lon, double lat) {
        GSApiManager.getPublishTopics(poiType, poiId, picLon, picLat, lon, lat, new GSCallback<JSONObject>() {
            @Override
            public void onSuccess(@Nullable JSONObject result) {
                // Null results and failures are ignored, so the topic section keeps whatever it
                // already shows.
                if (result == null) {
                    return;
                }
                // getIntValue gives 0 when the key is absent.
                view.setMaxTopicCount(result.getIntValue("maxTopicCount"));
                view.onTopicsLoaded(parseList(result, "topics", GsPublishTagItem.class));
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
            }
        });
    }

    public void loadRecommendPois(double picLon, double picLat, double lon, double lat, long businessId, long poiType) {
        GSApiManager.getRecommendPois(picLon, picLat, lon, lat, businessId, poiType, new GSCallback<JSONObject>() {
            @Override
            public void onSuccess(@Nullable JSONObject result) {
                if (result == null) {
                    return;
                }
                view.onPoiListLoaded(parseList(result, "pois", GsPublishPoiItem.class));
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
            }
        });
    }

    public void loadPublishConfig(double lat, double lon) {
        GSApiManager.getPublishConfig(lat, lon, new GSCallback<JSONObject>() {
            @Override
            public void onSuccess(@Nullable JSONObject result) {
                if (result == null) {
                    return;
                }
                // Each key is read on its own: a missing config key gives null, and a missing list
                // key gives an empty list through parseList.
                view.onQuickTagConfigLoaded(parseConfig(result, "titleConfig"), parseConfig(result, "groupConfig"));
                view.onContentConfigLoaded(parseConfig(result, "contentConfig"));
                view.onQuickWordsLoaded(parseList(result, "quickWords", String.class));
                view.onTitleHintsLoaded(parseList(result, "titleHints", String.class));
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
            }
        });
    }

    /**
     * publishImages and publishVideo share publish and differ only by the type string their
     * callers pass.
     */
    public CTHTTPRequest<GsPublish> publishImages(GsTripShotRequest tripShot, String type) {
        return publish(tripShot, type);
    }

    public CTHTTPRequest<GsPublish> publishVideo(GsTripShotRequest tripShot, String type) {
        return publish(tripShot, type);
    }

    /**
     * After cancelling, clearRequest lets the page drop its handle to the request.
     */
    public void cancelRequest(CTHTTPRequest<GsPublish> request) {
        GSApiManager.cancel(request);
        view.clearRequest();
    }

    private CTHTTPRequest<GsPublish> publish(GsTripShotRequest tripShot, String type) {
        return GSApiManager.publishTripShot(tripShot, type, new GSCallback<GsPublish>() {
            @Override
            public void onSuccess(@Nullable GsPublish result) {
                // Success and failure follow the same order: drop the request handle, signal that
                // preparation has ended, dismiss the dialog, then report. A null result is passed
                // on as it is.
                view.clearRequest();
                view.onPublishPrepared();
                view.dismissLoadingDialog();
                view.onPublishResult(result);
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
                view.clearRequest();
                view.onPublishPrepared();
                view.dismissLoadingDialog();
                view.showMessage(TextUtils.isEmpty(msg) ? "发布失败" : msg);
            }
        });
    }

    /**
     * Asks for a poem on the first photo: a local photo is uploaded first. The answer goes to
     * onPoemGenerated, a failure to onPoemError (0 when the photo could not be uploaded).
     */
    public void generatePoem(List<GsImageInfo> images) {
        // With no photos, nothing happens and neither poem callback fires.
        if (images == null || images.isEmpty()) {
            return;
        }
        // Resets the flag so that a poem asked for after stopPoem is delivered.
        poemStopped = false;
        GsImageInfo image = images.get(0);
        // The filtered image is used when a filter model exists and its URL is non-empty;
        // otherwise the original URL is used.
        String url = image.getFilterModel() != null && !TextUtils.isEmpty(image.getOriginalFilterUrl())
                ? image.getOriginalFilterUrl() : image.getOriginalUrl();
        if (url == null) {
            view.onPoemError(0);
            return;
        }
        // A remote URL is sent straight away with no local source, so composePoemImage later has
        // no file to draw from for it.
        if (!url.startsWith("file://")) {
            requestPoem(url, null);
            return;
        }
        final String localPath = url.substring(7);
        CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
        option.channel = "tripshoot";
        option.filePath = localPath;
        option.isPublic = true;
        option.needExif = true;
        option.needRotate = false;
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        config.isConcurrent = false;
        poemUploader = new CtripFileUploader();
        poemUploader.uploadImageFileList(Collections.singletonList(option), config, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
                // After stopPoem, no callback reaches the page.
                if (poemStopped) {
                    return;
                }
                // A missing result, a failed upload or an empty remote path all report error code
                // 0.
                if (results == null || results.isEmpty() || !results.get(0).uploadResult
                        || TextUtils.isEmpty(results.get(0).remoteFilePath)) {
                    view.onPoemError(0);
                    return;
                }
                // The remote path becomes the poemSources key that maps back to the local file.
                requestPoem(results.get(0).remoteFilePath, localPath);
            }
        });
    }

    private void requestPoem(String imageUrl, String localPath) {
        // The URL is recorded before the request is sent, whatever its outcome; URLs that were
        // remote from the start map to null.
        poemSources.put(imageUrl, localPath);
        poemRequest = GSApiManager.writePoem(imageUrl, new GSCallback<GsTsPoemResult>() {
            @Override
            public void onSuccess(@Nullable GsTsPoemResult result) {
                // The handle is cleared before the stop check, so stopPoem never cancels a request
                // that has already finished.
                poemRequest = null;
                if (poemStopped) {
                    return;
                }
                if (result == null) {
                    view.onPoemError(0);
                    return;
                }
                lastPoem = result;
                view.onPoemGenerated(result);
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
                poemRequest = null;
                if (!poemStopped) {
                    // A null HTTP code becomes 0, the same code used for upload failures.
                    view.onPoemError(httpCode == null ? 0 : httpCode);
                }
            }
        });
    }

    /**
     * Drops the poem under way; nothing of it reaches the page.
     */
    public void stopPoem() {
        // The flag is set first, so callbacks that are already queued are ignored as well.
        poemStopped = true;
        if (poemUploader != null) {
            poemUploader.cancelAll();
            poemUploader = null;
        }
        if (poemRequest != null) {
            GSApiManager.cancel(poemRequest);
            poemRequest = null;
        }
    }

    /**
     * Composes the illustrated poem image of the chosen style (the photo with the poem written
     * under it). addToPost: the image goes to the post (onPoemImageSelected) and the style dialog
     * closes; otherwise it is saved to the album, with the watermark drawn when waterMarked.
     */
    public void composePoemImage(final String url, final boolean addToPost, final boolean waterMarked) {
        // url must be a key recorded by requestPoem. An unknown URL, or one that was remote from
        // the start, gives a null source, and the failure message follows.
        final String source = poemSources.get(url);
        // The text of the last poem, or an empty string when there is none; an empty poem still
        // adds a blank band below the photo.
        final String poem = lastPoem == null ? "" : lastPoem.getContent();
        AsyncTaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The watermark is drawn only when saving to the album with waterMarked set. An
                // image for the post never gets it, although its info records waterMarked.
                final String path = source == null ? null : composeImage(source, poem, !addToPost && waterMarked);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the style dialog stays open with its loading hidden.
                        if (path == null) {
                            view.hidePoemStyleLoading();
                            view.showMessage("诗歌配图生成失败");
                            return;
                        }
                        if (addToPost) {
                            // A bounds-only decode fills in the width and height without loading
                            // the pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            GsImageInfo info = new GsImageInfo();
                            info.setOriginalUrl("file://" + path);
                            info.setWidth(options.outWidth);
                            info.setHeight(options.outHeight);
                            info.setIsWaterMarked(waterMarked);
                            view.dismissPoemStyle();
                            view.onPoemImageSelected(info);
                        } else {
                            // Copies the composed file to the album. fromStyleDialog is true so
                            // the dialog's loading view is hidden once the copy ends.
                            saveImageToAlbum(path, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies an image into the public pictures folder and has it scanned. fromStyleDialog: the
     * style dialog's loading view is hidden afterwards.
     */
    public void saveImageToAlbum(final String path, final boolean fromStyleDialog) {
        AsyncTaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The copy runs off the main thread; the page learns the outcome on the main
                // thread.
                final String saved = copyToAlbum(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fromStyleDialog) {
                            view.hidePoemStyleLoading();
                        }
                        view.showMessage(saved != null ? "已保存到相册" : "保存失败");
                    }
                });
            }
        });
    }

    private String copyToAlbum(String path) {
        File source = new File(path);
        // A missing or non-regular source gives null, so the failure message is shown.
        if (!source.isFile()) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // The millisecond stamp plus the source name, for example
        // tripshoot_<millis>_poem_<millis>.jpg, keeps repeated saves of one file apart.
        File target = new File(dir, "tripshoot_" + System.currentTimeMillis() + "_" + source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any read or write error reports failure; try-with-resources closes both streams.
            return null;
        }
        // Without an attached Activity the file is copied but not scanned, and success is still
        // reported.
        if (activity != null) {
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{target.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        return target.getAbsolutePath();
    }

    private String composeImage(String sourcePath, String poem, boolean drawWatermark) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        // A file that cannot be decoded gives null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves the decode size until the longer side is at most 1600. For example, 4000x3000
        // tries 4000, then 2000, then 1000, so the sample size is 4 and the photo is about
        // 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1600) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = BitmapFactory.decodeFile(sourcePath, options);
        if (photo == null) {
            return null;
        }
        int width = photo.getWidth();
        String[] lines = TextUtils.isEmpty(poem) ? new String[0] : poem.split("\n");
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#333333"));
        // Text scales with width with a minimum of 24. A width of 1000 gives about 45.5.
        textPaint.setTextSize(Math.max(24f, width / 22f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = textPaint.getTextSize() * 1.6f;
        // One line height per poem line plus one extra. For 4 lines at size 45.5, the line height
        // is about 72.7 and the band is 363 px.
        int textArea = (int) (lineHeight * (lines.length + 1));
        Bitmap output = Bitmap.createBitmap(width, photo.getHeight() + textArea, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(photo, 0, 0, null);
        // The first baseline sits one line height below the photo, and each further line is one
        // line height lower.
        float y = photo.getHeight() + lineHeight;
        for (String line : lines) {
            canvas.drawText(line, width / 2f, y, textPaint);
            y += lineHeight;
        }
        if (drawWatermark) {
            Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            markPaint.setColor(Color.WHITE);
            markPaint.setTextSize(Math.max(18f, width / 30f));
            markPaint.setTextAlign(Paint.Align.RIGHT);
            // The watermark is right-aligned and inset by one text size from the photo's right and
            // bottom edges, so it falls on the photo and not on the white band.
            canvas.drawText("示例旅拍", width - markPaint.getTextSize(), photo.getHeight() - markPaint.getTextSize(), markPaint);
        }
        // The photo bitmap is freed once drawn; the output is freed after saving.
        photo.recycle();
        File dir = new File(ImageSaveUtil.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = ImageSaveUtil.imageDir + File.separator + "poem_" + System.currentTimeMillis() + ".jpg";
        ImageSaveUtil.saveBitmap(path, output);
        output.recycle();
        // Success is judged by the file existing, since the result of saveBitmap is not checked.
        return new File(path).isFile() ? path : null;
    }

    private static GsTsPublishConfig parseConfig(JSONObject result, String key) {
        JSONObject config = result.getJSONObject(key);
        // A missing key gives null.
        return config == null ? null : config.toJavaObject(GsTsPublishConfig.class);
    }

    private static <T> List<T> parseList(JSONObject result, String key, Class<T> type) {
        String json = result.getString(key);
        // A missing or empty value gives a new empty list rather than null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, type);
    }
}
