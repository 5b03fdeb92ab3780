package ctrip.android.destination.story.travelshot.photoviewer;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.travelshot.filter.FilterFileHelper;
import ctrip.android.destination.story.travelshot.filter.FilterPage;

/**
 * Writes the filtered copy of every photo that has a filter, on a background thread, and records it
 * as the photo's originalFilterUrl ("file://" path). Photos and pages are index-aligned; the page
 * shown (currentIndex) is written first. Posts message 4 to the handler when all are written, 5
 * when one fails.
 */
public class PhotoFilterTask extends Thread {

    public static final int MSG_SAVED = 4;
    public static final int MSG_FAILED = 5;

    private final ArrayList<GsImageInfo> imageInfos;
    private final List<FilterPage> pages;
    private final Handler handler;
    private final int currentIndex;

    public PhotoFilterTask(ArrayList<GsImageInfo> imageInfos, List<FilterPage> pages, Handler handler, int currentIndex) {
        this.imageInfos = imageInfos;
        this.pages = pages;
        this.handler = handler;
        this.currentIndex = currentIndex;
    }

    @Override
    public void run() {
        List<Integer> order = new ArrayList<>();
        if (currentIndex >= 0 && currentIndex < imageInfos.size()) {
            order.add(currentIndex);
        }
        for (int i = 0; i < imageInfos.size(); i++) {
            if (i != currentIndex) {
                order.add(i);
            }
        }
        String dir = FilterFileHelper.getImageDir(true);
        long stamp = System.currentTimeMillis();
        for (int index : order) {
            GsImageInfo info = imageInfos.get(index);
            if (info.getFilterModel() == null) {
                info.setOriginalFilterUrl(null);
                continue;
            }
            if (index >= pages.size()) {
                handler.sendEmptyMessage(MSG_FAILED);
                return;
            }
            String outPath = dir + File.separator + "filter_" + stamp + "_" + index + ".jpg";
            if (!pages.get(index).saveFilteredImage(outPath)) {
                handler.sendEmptyMessage(MSG_FAILED);
                return;
            }
            info.setOriginalFilterUrl("file://" + outPath);
        }
        handler.sendEmptyMessage(MSG_SAVED);
    }
}
