/*
 * Serializable value holding one content block of a story: its id, content type code, text, poem
 * lines and attached media details.
 */
package ctrip.android.destination.story.write.serverconn;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentList implements Serializable {
    public long contentId = 0;
    public long contentType;// 内容类型, 1 – 图片 , 2 – 视频, 3 – 文字, 4 - 古诗
    public int nodeSource;
    public String text;
    public ArrayList<String> poems = new ArrayList();// 古诗内容
    public MediaInfo mediaInfo = new MediaInfo();

}
