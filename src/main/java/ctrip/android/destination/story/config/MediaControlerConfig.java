/*
 * Holds media-picker settings as public fields. A caller sets them through chained build methods,
 * each of which writes one field and returns the same object. Because the class is Serializable, a
 * configured instance can be put into a Bundle or an Intent extra.
 */
package ctrip.android.destination.story.config;

import java.io.Serializable;

public class MediaControlerConfig implements Serializable {

    public static String MEDIA_SHOW_CONFIG = "MEDIA_SHOW_CONFIG";
    public static String AD_IMAGE_SHOW = "AD_IMAGE_SHOW";
    //选择
    public static int SELECT_TYPE_MULTI = 0;
    public static int SELECT_TYPE_SINGLE = 1;

    //类型
    public static int SHOW_TYPE_IMAGE = 1;
    public static int SHOW_TYPE_VIDEO = 2;

    //类型
    public int mSelectType = SELECT_TYPE_MULTI;
    public int mShowType = 0;

    public boolean mIsSelectCover = false;
    /**
     * By default up to 100 items in total, 100 images and 1 video can be picked. The builder
     * methods accept any int without checking its range.
     */
    public int mSelectAllMaxNum  = 100;
    public int mSelectImageMaxNum = 100;
    public int mSelectVideoMaxNum = 1;



    public MediaControlerConfig buildSelectType(int selectType){
        mSelectType = selectType;
        return this;
    }

    public MediaControlerConfig buildTypeShow(int showType){
        mShowType = showType;
        return this;
    }

    public MediaControlerConfig buildSelectCover(boolean selectCover){
        mIsSelectCover = selectCover;
        return this;
    }

    public MediaControlerConfig buildSelectAllMaxNum(int num){
        mSelectAllMaxNum = num;
        return this;
    }

    public MediaControlerConfig buildSelectImageMaxNum(int num){
        mSelectImageMaxNum= num;
        return this;
    }

    public MediaControlerConfig buildSelectVideoMaxNum(int num){
        mSelectVideoMaxNum = num;
        return this;
    }


}
