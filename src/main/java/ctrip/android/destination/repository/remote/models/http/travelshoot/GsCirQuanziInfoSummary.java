/*
 * Answer class of GSApiManager.getCircleSummary, filled through its setters. The circle's own
 * fields sit one level down in the nested QuanziInfo, so quanziInfo is null when the answer lacks
 * that object.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * A circle as the server describes it.
 */
public class GsCirQuanziInfoSummary implements Serializable {

    private QuanziInfo quanziInfo;

    public QuanziInfo getQuanziInfo() {
        return quanziInfo;
    }

    public void setQuanziInfo(QuanziInfo quanziInfo) {
        this.quanziInfo = quanziInfo;
    }

    /**
     * The circle's id, name and tag list.
     */
    public static class QuanziInfo implements Serializable {

        private long id;
        private String quanziName;
        /**
         * Stays null when the answer lists no tags; getQuanziTagList returns this list itself, not
         * a copy.
         */
        private List<GsCirTagDto> quanziTagList;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getQuanziName() {
            return quanziName;
        }

        public void setQuanziName(String quanziName) {
            this.quanziName = quanziName;
        }

        public List<GsCirTagDto> getQuanziTagList() {
            return quanziTagList;
        }

        public void setQuanziTagList(List<GsCirTagDto> quanziTagList) {
            this.quanziTagList = quanziTagList;
        }
    }
}
