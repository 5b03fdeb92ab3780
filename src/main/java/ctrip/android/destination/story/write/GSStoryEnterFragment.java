/*
 * Shows an entry screen with an image option, a video option and a close button, hosted in
 * GSGenericFragmentActivity through goWithActivity. The optional from_where argument, read in
 * onCreate, decides both the title and hint texts and where each choice leads: a single-item
 * picker from MultiSelectImageActivity when it equals "Comment", otherwise
 * GSStoryActivity.openAfterLogin. A click is first stored in pendingClickView, and a camera
 * permission check runs through PermissionsDispatcher. When the listener's granted callback sees
 * the camera permission, it replays the stored view into dealWithClick. The system permission
 * result is passed back to the dispatcher together with the same listener.
 */
package ctrip.android.destination.story.write;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.view.base.GSBaseFragment;
import ctrip.android.destination.view.common.GSGenericFragmentActivity;
import ctrip.android.destination.view.util.TraceUtil;

public class GSStoryEnterFragment extends GSBaseFragment implements View.OnClickListener{

    TextView multiImageOption;
    TextView videoOption;
    ImageView closeButton;

    private TextView titleText;
    private TextView hintTextFirst;
    private TextView hintTextSecond;

    private boolean hasPendingClick = false;
    /**
     * Holds the last clicked view between the permission request and its granted callback; it is
     * set back to null whenever the view is inflated again.
     */
    private View pendingClickView = null;
    /**
     * Starts empty, so with no from_where argument the comment checks compare false and the story
     * flow is taken.
     */
    private String fromPage = "";

    /**
     * Sent with the camera check; the granted callback acts only when it receives this code back.
     */
    public static final int REQUEST_CODE_CAMERA = 0x01;

    public static String FROM_WHERE = "from_where";
    public static String FROM_COMMENT = "Comment";

    /**
     * Passes an empty bundle, so fromPage stays empty and the plain story flow is used.
     */
    public static void goWithActivity(Activity activity){
        Bundle bundle = new Bundle();
        GSGenericFragmentActivity.start(activity, GSStoryEnterFragment.class, bundle);
    }

    /**
     * The value is stored under FROM_WHERE; passing FROM_COMMENT switches the screen to the
     * comment flow.
     */
    public static void goWithActivity(Activity activity, String from){
        Bundle bundle = new Bundle();
        bundle.putString(FROM_WHERE, from);
        GSGenericFragmentActivity.start(activity, GSStoryEnterFragment.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("StoryTest","GSStoryEnterFragment onCreate");
        TraceUtil.changePageCode("comments_write_dish");
        // The origin is read here, before onCreateView, because bindHintTexts depends on it.
        if (getArguments() != null && getArguments().containsKey(FROM_WHERE)) {
            fromPage = getArguments().getString(FROM_WHERE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.gs_story_enter_act,null);
        Log.e("StoryTest","GSStoryEnterFragment onCreateView");
        titleText = (TextView) view.findViewById(R.id.gs_story_enter_titile_text);
        hintTextFirst = (TextView) view.findViewById(R.id.gs_story_enter_hint_text_first);
        hintTextSecond = (TextView) view.findViewById(R.id.gs_story_enter_hint_text_second);
        multiImageOption = (TextView) view.findViewById(R.id.gs_write_pic);
        videoOption = (TextView) view.findViewById(R.id.gs_write_video);
        closeButton = (ImageView) view.findViewById(R.id.activity_close_icon);

        multiImageOption.setOnClickListener(this);
        videoOption.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        hasPendingClick = false;
        pendingClickView = null;
        // This must run after the findViewById calls above, since it writes to titleText and both
        // hint views.
        bindHintTexts();

        Log.e("StoryTest","GSStoryEnterFragment onCreateView end");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // Every click is handled only after the camera permission is granted
    @Override
    public void onClick(View v) {
        // The view is remembered because the permission outcome arrives later through
        // permissionListener, not inside this call.
        pendingClickView = v;
        requestCameraPermission(REQUEST_CODE_CAMERA,Manifest.permission.CAMERA);
    }

    /**
     * Routes by view id. For the two media options, the comment origin opens a picker with
     * fromPage passed on, and any other origin opens the story editor with false for images or
     * true for video. Both options then finish the host activity, so this entry screen does not
     * stay on the back stack; close only finishes.
     */
    public void dealWithClick(View v) {
        int id = v.getId();
        if (id ==R.id.gs_write_pic) {
            if(fromPage.equals(FROM_COMMENT))
                MultiSelectImageActivity.startSingleImageFrom(getActivity(), 15, fromPage);
            else
                GSStoryActivity.openAfterLogin(getActivity(), false, fromPage);
            getActivity().finish();
        }
        if (id == R.id.gs_write_video) {
            if(fromPage.equals(FROM_COMMENT))
                MultiSelectImageActivity.startSingleVideoFrom(getActivity(), 1, fromPage);
            else
                GSStoryActivity.openAfterLogin(getActivity(), true, fromPage);
            getActivity().finish();
        }
        if (id == R.id.activity_close_icon) {
            getActivity().finish();
        }
    }

    /**
     * The comment origin shows a choice title and both hints; any other origin hides the hints and
     * shows the new-story title.
     */
    private void bindHintTexts(){
        if(fromPage.equals(FROM_COMMENT)){
            titleText.setText("你可以选择");
            hintTextFirst.setVisibility(View.VISIBLE);
            hintTextSecond.setVisibility(View.VISIBLE);
        }else{
            titleText.setText("发布新的拍拍游记");
            hintTextFirst.setVisibility(View.GONE);
            hintTextSecond.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the dispatcher with this fragment and the shared listener; requestCode comes
     * back in the listener callbacks.
     */
    private void requestCameraPermission(int requestCode,String... inputPermission){
        PermissionsDispatcher.checkPermissionsByFragment(this,requestCode,permissionListener,inputPermission);
    }

    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissionNames) {
            // Only this fragment's camera request with a non-empty name list is handled. The
            // stored click is replayed when CAMERA appears among the names, and the activity check
            // skips the replay if the fragment is no longer attached.
            if (requestCode == REQUEST_CODE_CAMERA && permissionNames != null && permissionNames.length > 0) {
                for (int i = 0; i < permissionNames.length; i++) {
                    if (Manifest.permission.CAMERA.equalsIgnoreCase(permissionNames[i])) {
                        if (getActivity()!=null){
                            dealWithClick(pendingClickView);
                        }
                    }
                }
            }
        }


        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissionNames) {

        }

        @Override
        public void onShowRequestPermissionRationale(final int requestCode, boolean showRequestPermission, final String... permissionNames) {
            // When showRequestPermission is true, the permissions are requested again directly on
            // the host activity with the same request code.
            if (true == showRequestPermission) {
                PermissionsDispatcher.requestPermissions(GSStoryEnterFragment.this.getActivity(), requestCode, permissionNames);
            }
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String message, String... permissionNames) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system result goes to the dispatcher with permissionListener, so the outcome is
        // reported through the callbacks above.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }
}
