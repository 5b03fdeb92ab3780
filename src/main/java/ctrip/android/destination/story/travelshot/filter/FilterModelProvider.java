package ctrip.android.destination.story.travelshot.filter;

import android.content.Context;
import android.graphics.ColorMatrix;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo filters: the list the filter strip shows (the first, with no model, is the original
 * photo) and the colour transform each model stands for.
 */
public class FilterModelProvider {

    private static final String[][] FILTERS = {
            {null, "原图"},
            {"warm", "暖阳"},
            {"cool", "清冷"},
            {"vivid", "鲜艳"},
            {"fade", "淡雅"},
            {"vintage", "复古"},
            {"mono", "黑白"},
    };

    public static List<GsFilterItem> getFilterItems(Context context) {
        List<GsFilterItem> items = new ArrayList<>();
        for (String[] filter : FILTERS) {
            GsFilterItem item = new GsFilterItem();
            item.setModel(filter[0]);
            item.setName(filter[1]);
            items.add(item);
        }
        return items;
    }

    /**
     * The 4x5 colour matrix (rows R, G, B, A; channel values 0..255) of a model, or null for no
     * filter or an unknown model.
     */
    public static float[] getColorMatrix(String model) {
        if (model == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        switch (model) {
            case "warm":
                matrix.setScale(1.1f, 1.0f, 0.85f, 1f);
                break;
            case "cool":
                matrix.setScale(0.9f, 1.0f, 1.15f, 1f);
                break;
            case "vivid":
                matrix.setSaturation(1.5f);
                break;
            case "fade":
                matrix.set(new float[]{
                        0.8f, 0, 0, 0, 30,
                        0, 0.8f, 0, 0, 30,
                        0, 0, 0.8f, 0, 30,
                        0, 0, 0, 1, 0});
                break;
            case "vintage":
                matrix.setSaturation(0.2f);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1.07f, 0.95f, 0.8f, 1f);
                matrix.postConcat(tint);
                break;
            case "mono":
                matrix.setSaturation(0f);
                break;
            default:
                return null;
        }
        return matrix.getArray();
    }
}
