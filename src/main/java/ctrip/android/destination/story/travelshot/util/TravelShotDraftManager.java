package ctrip.android.destination.story.travelshot.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishDraftInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Local drafts of the publish screens and their working files. A draft is kept as JSON in the
 * app's files folder, one file per draft class, so a newer draft of a screen replaces the older.
 */
public final class TravelShotDraftManager {

    private TravelShotDraftManager() {
    }

    /**
     * True for a non-empty path of an existing file.
     */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void saveDraft(Context context, Object draft) {
        if (context == null || draft == null) {
            return;
        }
        File file = draftFile(context, draft.getClass());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(JSON.toJSONString(draft).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The kept draft of this class, or null when there is none or it cannot be read.
     */
    public static <T> T loadDraft(Context context, Class<T> draftClass) {
        File file = draftFile(context, draftClass);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), draftClass);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Forgets the kept draft of this class.
     */
    public static void deleteDraft(Context context, Class<?> draftClass) {
        draftFile(context, draftClass).delete();
    }

    /**
     * The publish screen's draft is object.txt, the file that screen deletes once its page is handled.
     */
    private static File draftFile(Context context, Class<?> draftClass) {
        if (draftClass == GsPublishDraftInfo.class) {
            return new File(context.getFilesDir(), "object.txt");
        }
        return new File(context.getFilesDir(), "draft_" + draftClass.getSimpleName() + ".json");
    }
}
