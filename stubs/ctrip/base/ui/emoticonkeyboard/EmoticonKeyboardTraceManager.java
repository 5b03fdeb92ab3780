// Stands in for the host's emoticon keyboard: the business and page its taps are traced under.
package ctrip.base.ui.emoticonkeyboard;

public class EmoticonKeyboardTraceManager {
    public final String bizType;
    public final String pageId;

    public EmoticonKeyboardTraceManager(String bizType, String pageId) {
        this.bizType = bizType;
        this.pageId = pageId;
    }
}
