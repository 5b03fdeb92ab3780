/*
 * Lets the user build a list of at most five tags for a point of interest and returns that list to
 * the caller. The chosen tags sit as removable views in a flow layout, ahead of a trailing text
 * field. Each edit of that field sends a search with the poi id and type. An empty field fills the
 * recommended-tag flow with the response, and typed text fills a result list. Tapping a
 * recommended view or a result row calls addTag. A delete key press on an empty field removes the
 * last tag, and a tap on a chosen tag removes that tag. selectedTags and the flow layout's tag
 * children must stay in step, index for index.
 */
package ctrip.android.destination.story.tags;
import ctrip.android.destination.story.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.business.districtEx.XTravelSearchLabelResponse;
import ctrip.android.destination.business.districtEx.model.XTravelSearchLabelInfoModel;
import ctrip.android.destination.sender.destination.core.DataEvent;
import ctrip.android.destination.sender.destination.inter.ModuleManager;
import ctrip.android.destination.story.ui.ViewFactory;
import ctrip.android.destination.view.base.GSBaseActivity;
import ctrip.android.destination.view.common.flow.FlowLayout;
import ctrip.android.destination.view.util.TraceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagChooseActivity extends GSBaseActivity implements View.OnClickListener {
    public static final String TAG = TagChooseActivity.class.getCanonicalName();

    /**
     * Tag as passed through intents, hence Serializable; tagId 0 marks a tag made from typed text
     * in TagAdapter.
     */
    public static class TagInfo implements Serializable {
        public String name;
        public int tagId;

        public TagInfo() {
        }

        public TagInfo(String name, int tagId) {
            this.name = name;
            this.tagId = tagId;
        }


        /**
         * Two tags are equal only when both name and id match, so the same name under another id
         * counts as a different tag in addTag's duplicate check.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof TagInfo) {
                TagInfo info = (TagInfo) object;
                return info.name.equals(this.name) && info.tagId == this.tagId;
            }
            return false;
        }
    }

    private FlowLayout selectedTagsLayout;
    private ViewGroup defaultTagsContainer;
    private FlowLayout recommendTagsLayout;
    private ListView searchResultList;

    private EditText inputEdit;
    private View doneButton;
    private View cancelButton;

    /**
     * Chosen tags, in the same order as their views at the front of selectedTagsLayout; the edit
     * field follows them as the last child.
     */
    private List<TagInfo> selectedTags = new ArrayList<>();
    /**
     * Tags handed in through FIELD_TAGS; read only in initViews, to seed selectedTags.
     */
    private List<TagInfo> initialTags = new ArrayList<>();
    /**
     * Sent with every search; stays 0 when the extra is absent, as Bundle.getInt returns 0 for a
     * missing key.
     */
    private int poiId = 0;
    private int poiType = 0;
    /**
     * Field text as seen at the previous delete key release; because it starts non-empty, the
     * first delete on an empty field does not remove a tag (see removeLastTag).
     */
    private String lastText = "something";

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every change, including the setText("") in addTag, so adding a tag also
            // switches back to recommended tags and reloads them.
            searchTags(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the release of the delete key is handled, so one press causes one check;
            // returning false leaves the key to the field's own handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                removeLastTag();
            }
            return false;
        }
    };


    /**
     * Which of the two panes is visible; kept in step by setState.
     */
    private State state = State.REC_TAGS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "editepage_tag";
        // Extras must be read before initViews, which adds initialTags.
        readIntentExtras();
        setContentView(R.layout.destination_act_tag_choose);

        selectedTagsLayout = (FlowLayout) findViewById(R.id.dst_selected_tags_flowlayout);
        defaultTagsContainer = (ViewGroup) findViewById(R.id.dst_choose_tag_rec_tags);
        recommendTagsLayout = (FlowLayout) findViewById(R.id.dst_default_tags_flowlayout);
        searchResultList = (ListView) findViewById(R.id.dst_rec_tags_list);

        doneButton = findViewById(R.id.dst_choose_tag_done);
        cancelButton = findViewById(R.id.dst_choose_tag_cancel);

        // Applies the initial REC_TAGS visibility, which needs the views found above.
        setState(state);

        initViews();

        // An empty keyword loads the recommended tags for this poi.
        searchTags("");
    }

    public void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Serializable tags = getIntent().getExtras().getSerializable("FIELD_TAGS");
            if (tags != null) {
                // Unchecked cast; startWithTags writes an ArrayList of TagInfo under this key.
                initialTags = (List<TagInfo>) tags;
            }
            poiId = getIntent().getExtras().getInt("FIELD_POI_ID");
            poiType = getIntent().getExtras().getInt("FIELD_POI_TYPE");
        }
    }

    private void initViews() {
        // The field must exist before addTag runs, because addTag clears its text.
        inputEdit = ViewFactory.createEditText(this);
        for (TagInfo info : initialTags) {
            // The text watcher is attached only after this loop, so clearing the field here starts
            // no search for each initial tag.
            addTag(info);
        }
        // Added after the seeded tags, so it is the last child and tag i sits at child index i.
        selectedTagsLayout.addView(inputEdit, ViewFactory.createLayoutParams());
        inputEdit.setOnKeyListener(keyListener);
        inputEdit.addTextChangedListener(textWatcher);

        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void updateHint() {
        if (selectedTags.size() == 0) {
            inputEdit.setHint("");
        } else {
            inputEdit.setHint("");
        }
    }

    private void searchTags(String keyword) {
        // Captured for the callback, which therefore renders by the keyword that started the
        // request, not by the current state.
        final boolean searching = !TextUtils.isEmpty(keyword);
        if (searching) {
            setState(State.REC_LIST);
        } else {
            setState(State.REC_TAGS);
        }
        ModuleManager.getStorySender().getSearchedTags(new DataEvent<XTravelSearchLabelResponse>() {
            @Override
            public void onSuccess(Object o) {
                onResponse((XTravelSearchLabelResponse) o);
            }

            @Override
            public void onFail(int errorCode, ResponseModel responseModel) {

            }

            public void onResponse(XTravelSearchLabelResponse response) {
                if (response != null && response.tagList != null) {
                    if (searching) {
                        List<TagInfo> list = new ArrayList<>();
                        for (final XTravelSearchLabelInfoModel model : response.tagList) {
                            list.add(new TagInfo(model.name, model.tagId));
                        }
                        // The adapter gets the field's current text to decide whether to offer it
                        // as a new tag at the top.
                        searchResultList.setAdapter(new TagAdapter(TagChooseActivity.this, list, inputEdit.getText().toString()));
                    } else {
                        // Cleared first, so repeated empty searches replace the recommended views
                        // instead of appending to them.
                        recommendTagsLayout.removeAllViews();
                        for (final XTravelSearchLabelInfoModel model : response.tagList) {
                            View tagView = ViewFactory.createTextView(model.name, TagChooseActivity.this);
                            recommendTagsLayout.addView(tagView, ViewFactory.createLayoutParams());
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A fresh TagInfo per tap, so the duplicate check in addTag
                                    // relies on equals.
                                    addTag(new TagInfo(model.name, model.tagId));
                                    TraceUtil.write("c_recommandtag");
                                }
                            });
                        }
                    }
                }
            }
        }, keyword, poiId, poiType);
        updateHint();
    }

    private void addTag(final TagInfo info) {
        // contains uses TagInfo.equals, so a tag with the same name and id is refused and the
        // field is cleared.
        if (selectedTags.contains(info)) {
            CommonUtil.showToast("" + info.name + "");
            inputEdit.setText("");
        } else if (selectedTags.size() >= 5) {
            CommonUtil.showToast("最多只能添加5个标签");
            inputEdit.setText("");
        } else {
            selectedTags.add(info);
            // The new view goes at the index of the new list entry, just before the edit field;
            // e.g. with children [t0, t1, edit], index is 2 and the result is [t0, t1, t2, edit].
            final int index = selectedTags.size() - 1;
            selectedTagsLayout.addView(ViewFactory.createClickableTextView(info.name, this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the tag's position shifts when earlier tags are removed
                    int position = selectedTags.indexOf(info);
                    // indexOf gives -1 once the tag is gone, and then nothing is removed.
                    if (position >= 0) {
                        removeTagAt(position);
                    }
                    TraceUtil.write("c_label_delete");
                }
            }), index, ViewFactory.createLayoutParams());
            // Clearing the field triggers the watcher, and so a search with an empty keyword.
            inputEdit.setText("");
            TraceUtil.write("c_newtag");
        }
    }

    private void removeLastTag() {
        // A tag is removed only when the field was already empty at the previous delete release
        // and is still empty. E.g. with text "a", the release that empties the field stores "" and
        // keeps the tags; the next release on the empty field removes the last tag, and each later
        // one removes another.
        if (TextUtils.isEmpty(lastText) && TextUtils.isEmpty(inputEdit.getText().toString())) {
            lastText = inputEdit.getText().toString();
            Log.d(TAG, "removeOneTag: " + lastText);
            if (selectedTags.size() != 0) {
                // The last tag's view is at child index size-1, just before the edit field, so the
                // view and the list entry go together.
                selectedTagsLayout.removeViewAt(selectedTags.size() - 1);
                selectedTags.remove(selectedTags.size() - 1);
                updateHint();
            }
        } else {
            lastText = inputEdit.getText().toString();
        }
    }

    private void removeTagAt(int index) {
        // Storing the current text here means a later delete on an empty field removes a tag on
        // its first release.
        lastText = inputEdit.getText().toString();
        Log.d(TAG, "removeOneTag: " + lastText);
        if (this.selectedTags.size() != 0) {
            // index is valid for both the view group and the list, because the tag views come
            // first and in list order.
            selectedTagsLayout.removeViewAt(index);
            this.selectedTags.remove(index);
            updateHint();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dst_choose_tag_done) {
            submitResult();
            TraceUtil.write("c_done");
        } else if (v.getId() == R.id.dst_choose_tag_cancel) {
            TraceUtil.write("c_cancel");
            this.finish();
        }
    }

    private void submitResult() {
        Intent intent = new Intent();
        // Copied into an ArrayList so the extra is Serializable; the caller reads it from
        // SELECTED_TAGS.
        intent.putExtra("SELECTED_TAGS", new ArrayList(selectedTags));
        this.setResult(RESULT_OK, intent);
        finish();
    }

    public enum State {
        REC_TAGS, REC_LIST
    }

    /**
     * Shows either the search result list or the recommended tags container, never both.
     */
    public void setState(State state) {
        if (state == State.REC_TAGS) {
            searchResultList.setVisibility(View.GONE);
            defaultTagsContainer.setVisibility(View.VISIBLE);
        } else if (state == State.REC_LIST) {
            defaultTagsContainer.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
        }
        this.state = state;
    }

    public static void startForPoi(Activity activity, int poiId, int poiType){
        TraceUtil.write("c_tag");
        Intent intent = new Intent(activity, TagChooseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FIELD_POI_ID", poiId);
        bundle.putInt("FIELD_POI_TYPE", poiType);
        intent.putExtras(bundle);
        // The caller's onActivityResult should match request code 4393, which startWithTags uses
        // as well.
        activity.startActivityForResult(intent, 4393);
    }


    public static void startWithTags(Activity activity, List<TagInfo> tags, int poiId, int poiType) {
        TraceUtil.write("c_tag");
        Intent intent = new Intent(activity, TagChooseActivity.class);
        Bundle bundle = new Bundle();
        // Copied into an ArrayList, which is Serializable whatever list type the caller passes.
        bundle.putSerializable("FIELD_TAGS", new ArrayList(tags));
        bundle.putInt("FIELD_POI_ID", poiId);
        bundle.putInt("FIELD_POI_TYPE", poiType);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 4393);
    }


    /**
     * Lists search results. When the typed text is not itself among them, it is put first as a new
     * tag with id 0.
     */
    public static class TagAdapter extends BaseAdapter {

        private Context context;
        private List<TagInfo> tags;
        /**
         * True only when an entry for the typed text was put at position 0; the click handler uses
         * it to tell that entry apart.
         */
        private boolean hasTypedText = false;

        public TagAdapter(Context context, List<TagInfo> tags, String typedText) {
            this.context = context;
            this.tags = tags;

            if (! TextUtils.isEmpty(typedText)) {
                hasTypedText = true;
                for (TagInfo tagInfo : tags) {
                    // Exact, case-sensitive match; e.g. typed "beach" against ["beach hut"] finds
                    // none, so the list becomes ["beach", "beach hut"].
                    if (tagInfo.name != null && tagInfo.name.equals(typedText)) {
                        hasTypedText = false;
                        break;
                    }
                }

                if (hasTypedText) {
                    TagInfo newTagInfo = new TagInfo();
                    newTagInfo.tagId = 0;
                    newTagInfo.name = "" + typedText;
                    // Changes the list passed in; the caller creates a fresh list for each
                    // response.
                    tags.add(0, newTagInfo);
                }
            } else {
                hasTypedText = false;
            }
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return getTagInfo(position);
        }

        public TagInfo getTagInfo(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the list does not change after the constructor.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a row is only created here; text, icon and listener are set
            // below on every call.
            if (convertView == null) {
                convertView = ViewFactory.createItemView(getTagInfo(position).name, getTagInfo(position).name.contains(""), context);
            }

            final String name = getTagInfo(position).name;
            final boolean isNew = getTagInfo(position).name.contains("");
            ((TextView)convertView.findViewById(R.id.search_result_text)).setText(name);
            convertView.findViewById(R.id.dst_add_tag_icon).setBackgroundResource(
                    isNew? R.drawable.v_tag_add_icon_selected : R.drawable.v_tag_add_icon_unselected);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the typed-text entry only when hasTypedText is set, and it is
                    // added with id 0; other rows are added as the search returned them.
                    if (hasTypedText && position == 0) {
                        // create new tag;
                        TagInfo ti = getTagInfo(position);
                        ((TagChooseActivity)context).addTag(new TagInfo(ti.name, 0));
                    } else {
                        ((TagChooseActivity)context).addTag(getTagInfo(position));
                        TraceUtil.write("c_searchtag");
                    }
                }
            });

            return convertView;
        }
    }
}
