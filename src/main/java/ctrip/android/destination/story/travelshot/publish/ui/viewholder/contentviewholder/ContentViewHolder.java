package ctrip.android.destination.story.travelshot.publish.ui.viewholder.contentviewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Range;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig;
import ctrip.android.destination.repository.remote.models.http.travelshoot.v2.GsPublishAtFriendDto;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsTsPublishContentEditTextView;
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.GsTsPublishQuickTagViewHolder;
import ctrip.foundation.imm.CtripInputMethodManager;

/**
 * The body text of the publish page. Topics ("#name "), places and @-mentions are inserted as
 * coloured tokens: the cursor cannot stop inside one, and the first backspace after a token selects
 * it whole (the second deletes it). Typing '#' asks the page for a topic. The count view shows the
 * length against MAX_LENGTH and the clear view empties the text.
 */
public class ContentViewHolder {

    public static final int MAX_LENGTH = 3000;

    private static final int TOPIC_COLOR = Color.parseColor("#0086F6");
    private static final int POI_COLOR = Color.parseColor("#0086F6");
    private static final int MENTION_COLOR = Color.parseColor("#3A6FD8");

    public interface ContentCallback {
        /**
         * '#' was typed: the page opens the topic picker.
         */
        void onTopicInputClick();
    }

    /**
     * A token in the text. The kind decides what it stands for; the payload is the topic, place or
     * user.
     */
    private static class TokenSpan extends ForegroundColorSpan {
        final Object payload;

        TokenSpan(int color, Object payload) {
            super(color);
            this.payload = payload;
        }
    }

    private final GsTsPublishContentEditTextView editText;
    private final Activity activity;
    private ContentCallback callback;
    private TextView countView;
    private View clearView;
    private GsTsPublishQuickTagViewHolder.State state = GsTsPublishQuickTagViewHolder.State.NONE;
    private boolean selfChange;

    public ContentViewHolder(GsTsPublishContentEditTextView editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (selfChange) {
                    return;
                }
                // A single typed '#' asks for a topic; pasted text containing one does not.
                if (count == 1 && before == 0 && s.charAt(start) == '#' && callback != null) {
                    callback.onTopicInputClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeBrokenTokens(s);
                refreshCount();
            }
        });
        editText.setOnSelectionChangedListener(new GsTsPublishContentEditTextView.SelectionChangedListener() {
            @Override
            public void onSelectionChanged(int start, int end) {
                // A collapsed cursor inside a token is moved to the token's end.
                if (start != end) {
                    return;
                }
                Editable text = editText.getText();
                if (text == null) {
                    return;
                }
                for (TokenSpan span : text.getSpans(start, end, TokenSpan.class)) {
                    int spanStart = text.getSpanStart(span);
                    int spanEnd = text.getSpanEnd(span);
                    if (start > spanStart && start < spanEnd) {
                        editText.setSelection(spanEnd);
                        return;
                    }
                }
            }

            @Override
            public Range<Integer> getTargetRange(int position) {
                Editable text = editText.getText();
                if (text == null) {
                    return null;
                }
                for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
                    if (text.getSpanEnd(span) == position) {
                        return new Range<>(text.getSpanStart(span), position);
                    }
                }
                return null;
            }
        });
        refreshCount();
    }

    public void setCallback(ContentCallback callback) {
        this.callback = callback;
    }

    public void setCountView(TextView countView) {
        this.countView = countView;
        refreshCount();
    }

    public void setClearView(View clearView) {
        this.clearView = clearView;
        if (clearView != null) {
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContent("");
                }
            });
        }
        refreshCount();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setContent(String content) {
        editText.setText(content == null ? "" : content);
        editText.setSelection(editText.length());
    }

    public void appendContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        editText.append(content);
        editText.setSelection(editText.length());
    }

    public String getContent() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public int getContentLength() {
        return editText.length();
    }

    public boolean isEmpty() {
        return getContent().trim().isEmpty();
    }

    /**
     * Puts a topic at the end of the text, within the limit of max topics (used for topics the
     * page brings along, such as from a draft).
     */
    public void insertTopic(GsPublishTagItem item, boolean showToast, int max) {
        editText.setSelection(editText.length());
        addTopic(item, false, max, showToast);
    }

    /**
     * Inserts a topic at the cursor. fromHash: the topic was picked after typing '#', which it
     * replaces. Returns false (with a toast when showToast) when the topic is already in the text
     * or max topics are there.
     */
    public boolean addTopic(GsPublishTagItem item, boolean fromHash, int max, boolean showToast) {
        if (item == null || TextUtils.isEmpty(item.getTopicName())) {
            return false;
        }
        Set<Integer> selected = getSelectedTopicIds();
        if (selected.contains(item.getTopicId())) {
            if (showToast) {
                CommonUtil.showToast("已添加该话题");
            }
            return false;
        }
        if (selected.size() >= max) {
            if (showToast) {
                CommonUtil.showToast(String.format(activity.getResources().getString(1141375004), max));
            }
            return false;
        }
        Editable text = editText.getText();
        int cursor = Math.max(0, editText.getSelectionStart());
        if (fromHash && cursor > 0 && text.charAt(cursor - 1) == '#') {
            selfChange = true;
            text.delete(cursor - 1, cursor);
            selfChange = false;
            cursor--;
        }
        insertToken("#" + item.getTopicName(), new TokenSpan(TOPIC_COLOR, item), cursor);
        return true;
    }

    public Set<Integer> getSelectedTopicIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        Editable text = editText.getText();
        if (text == null) {
            return ids;
        }
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (TokenSpan span : spans) {
            if (span.payload instanceof GsPublishTagItem) {
                ids.add(((GsPublishTagItem) span.payload).getTopicId());
            }
        }
        return ids;
    }

    public void insertPoi(GsPublishPoiItem poi) {
        if (poi == null || TextUtils.isEmpty(poi.getPoiName())) {
            return;
        }
        insertToken(poi.getPoiName(), new TokenSpan(POI_COLOR, poi), Math.max(0, editText.getSelectionStart()));
    }

    /**
     * Inserts a mention (the name carries its '@'). showInput: the user came from the @ button and
     * goes on typing, so the field gets focus and the keyboard.
     */
    public void insertAtFriend(GsPublishAtFriendDto friend, boolean showInput) {
        if (friend == null || TextUtils.isEmpty(friend.getName())) {
            return;
        }
        insertToken(friend.getName(), new TokenSpan(MENTION_COLOR, friend), Math.max(0, editText.getSelectionStart()));
        if (showInput) {
            editText.requestFocus();
            CtripInputMethodManager.showSoftInput(editText);
        }
    }

    /**
     * Follows the quick-tag panel: the cursor shows only while the panel or keyboard is up.
     */
    public void updateState(GsTsPublishQuickTagViewHolder.State state) {
        this.state = state;
        editText.setCursorVisible(state != GsTsPublishQuickTagViewHolder.State.NONE);
    }

    /**
     * The body's configuration: its title is the hint of the empty field.
     */
    public void setConfig(GsTsPublishConfig config) {
        if (config != null && !TextUtils.isEmpty(config.getTitle())) {
            editText.setHint(config.getTitle());
        }
    }

    /**
     * Suggested openings: one of them becomes the hint of the empty field.
     */
    public void setQuickWords(List<String> words) {
        if (words == null || words.isEmpty()) {
            return;
        }
        String word = words.get((int) (Math.random() * words.size()));
        if (!TextUtils.isEmpty(word)) {
            editText.setHint(word);
        }
    }

    /**
     * The page scrolled: a scroll of more than the touch slop while typing hides the keyboard.
     */
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int slop = ViewConfiguration.get(editText.getContext()).getScaledTouchSlop();
        if (editText.hasFocus() && state == GsTsPublishQuickTagViewHolder.State.INPUT
                && Math.abs(scrollY - oldScrollY) > slop) {
            CtripInputMethodManager.hideSoftInput(editText);
        }
    }

    public void setContentBackgroundColor(int color) {
        editText.setBackgroundColor(color);
    }

    private void insertToken(String label, TokenSpan span, int position) {
        Editable text = editText.getText();
        position = Math.min(position, text.length());
        SpannableStringBuilder token = new SpannableStringBuilder(label);
        token.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        token.append(" ");
        selfChange = true;
        text.insert(position, token);
        selfChange = false;
        editText.setSelection(Math.min(text.length(), position + token.length()));
    }

    /**
     * A token whose text was edited (partly deleted) no longer stands for its topic, place or
     * user: its span is dropped so it is plain text.
     */
    private void removeBrokenTokens(Editable text) {
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || end <= start || !text.subSequence(start, end).toString().equals(labelOf(span))) {
                text.removeSpan(span);
            }
        }
    }

    private String labelOf(TokenSpan span) {
        if (span.payload instanceof GsPublishTagItem) {
            return "#" + ((GsPublishTagItem) span.payload).getTopicName();
        } else if (span.payload instanceof GsPublishPoiItem) {
            return ((GsPublishPoiItem) span.payload).getPoiName();
        } else if (span.payload instanceof GsPublishAtFriendDto) {
            return ((GsPublishAtFriendDto) span.payload).getName();
        }
        return "";
    }

    private void refreshCount() {
        int length = editText.length();
        if (countView != null) {
            countView.setText(length + "/" + MAX_LENGTH);
            countView.setTextColor(length > MAX_LENGTH ? Color.parseColor("#FF4A4A") : Color.parseColor("#999999"));
        }
        if (clearView != null) {
            clearView.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
