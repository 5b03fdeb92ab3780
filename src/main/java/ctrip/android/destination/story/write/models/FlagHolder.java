package ctrip.android.destination.story.write.models;

/**
 * Event posted on the event bus when the editor saves its draft (before a publish as well), so
 * that screens showing drafts know to refresh.
 */
public class FlagHolder {

    public final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
