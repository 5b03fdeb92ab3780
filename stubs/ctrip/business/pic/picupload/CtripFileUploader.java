// Stands in for the host's image uploader: hands each file to the in-process server replacement (no network), results on the main Looper.
package ctrip.business.pic.picupload;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.httpv2.server.AppServer;

public class CtripFileUploader {

    public static class ImageUploadOption {
        public String channel;
        public String filePath;
        public boolean isPublic;
        public boolean needExif;
        public boolean needRotate;
    }

    public static class ExtraConfig {
        /** Whether the files may go up at once; the in-process server takes them one after another either way. */
        public boolean isConcurrent;
    }

    public static class UploadResultInfo {
        public String localFilePath;
        /** The remote URL. */
        public String remoteFilePath;
        /** The server's name of the file. */
        public String remoteFileName;
        public boolean uploadResult;
        public String erroReason;
    }

    public interface UploadFileListCallBack {
        void process(UploadResultInfo uploadResultInfo);

        void complete(ArrayList<UploadResultInfo> results);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    /** Uploads every file; process() follows each file, complete() all of them, on the main thread. */
    public void uploadImageFileList(List<ImageUploadOption> options, ExtraConfig config, final UploadFileListCallBack callBack) {
        final ArrayList<UploadResultInfo> results = new ArrayList<>();
        for (ImageUploadOption option : options) {
            final UploadResultInfo result = upload(option);
            results.add(result);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.process(result);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.complete(results);
            }
        });
    }

    /** Drops the results not yet delivered. */
    public void cancelAll() {
        canceled = true;
    }

    private UploadResultInfo upload(ImageUploadOption option) {
        UploadResultInfo result = new UploadResultInfo();
        result.localFilePath = option.filePath;
        JSONObject request = new JSONObject();
        request.put("filePath", option.filePath);
        request.put("channel", option.channel);
        request.put("isPublic", option.isPublic);
        request.put("needExif", option.needExif);
        request.put("needRotate", option.needRotate);
        try {
            JSONObject answer = (JSONObject) AppServer.get().call("image/upload", request);
            result.remoteFilePath = answer.getString("remoteFilePath");
            result.remoteFileName = answer.getString("remoteFileName");
            result.uploadResult = true;
        } catch (AppServer.ServerException e) {
            result.uploadResult = false;
            result.erroReason = e.getMessage();
        }
        return result;
    }

    private void post(final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    delivery.run();
                }
            }
        });
    }
}
