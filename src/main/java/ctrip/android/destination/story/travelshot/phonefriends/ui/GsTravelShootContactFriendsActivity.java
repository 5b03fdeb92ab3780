/*
 * Shows which of the device's contacts are registered users and lets the viewer follow them one at
 * a time or all at once. loadData asks for READ_CONTACTS through PermissionsDispatcher. The shared
 * permissionListener then either shows the denied layout or reads contacts from ContactsPresenter
 * and asks it for matching friends. The presenter answers through the ContactFriendsContract
 * callbacks: showFriends fills the adapter, and the follow results mark rows as followed. Row taps
 * come back through ContactActionListener. The presenter is attached in initViews and detached in
 * onDestroy.
 */
package ctrip.android.destination.story.travelshot.phonefriends.ui;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsContactDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFriendUserInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFriendUserInfos;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootAttention;
import ctrip.android.destination.story.travelshot.base.GsBaseActivity;
import ctrip.android.destination.story.travelshot.phonefriends.presenter.ContactsPresenter;
import ctrip.android.destination.story.travelshot.phonefriends.contract.ContactFriendsContract;
import ctrip.android.destination.story.video.router.VideoRouter;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.view.h5.CtripH5Manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GsTravelShootContactFriendsActivity extends GsBaseActivity implements View.OnClickListener, ContactFriendsContract, ContactFriendsAdapter.ContactActionListener {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private ContactFriendsAdapter contactAdapter;
    private TextView followAllView;
    /**
     * Contacts read from the device by the presenter. showFriends looks up display names here by
     * phone, so it has to be set before friend results arrive.
     */
    private List<GsContactDto> contacts;
    private ContactsPresenter presenter = new ContactsPresenter();
    /**
     * Request code used both when asking for the permission and when handling the result; the
     * listener loads contacts only when the code matches this value.
     */
    public static int PERMISSION_REQUEST_CODE = 100;
    private RelativeLayout emptyLayout, permissionDeniedLayout;

    /**
     * Reveals the layout that tells the user contact access was refused; nothing here hides it
     * again.
     */
    private void showPermissionDenied() {
        permissionDeniedLayout.setVisibility(View.VISIBLE);
    }

    public static void start(FragmentActivity fragmentActivity) {
        Intent intent = new Intent(fragmentActivity, GsTravelShootContactFriendsActivity.class);
        fragmentActivity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        CtripStatusBarUtil.setStatusBarForWhiteTitleBar(this);
        setContentView(R.layout.gs_activity_travelshoot_contact_friends);
        // Attaching before loadData runs lets the presenter's callbacks reach this view.
        presenter.attachView(this);
        recyclerView = findViewById(R.id.rv_friends);
        followAllView = (TextView) findViewById(R.id.tv_follow_all);
        backButton = (ImageView) findViewById(R.id.iv_back);
        emptyLayout = findViewById(R.id.ll_empty);
        permissionDeniedLayout = findViewById(R.id.ll_permission_dined);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        contactAdapter = new ContactFriendsAdapter(this);
        recyclerView.setAdapter(contactAdapter);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    private boolean hasContactPermission(String permission) {
        return PermissionChecker.checkSelfPermission(this, permission)
            == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Takes the contact list from the presenter and passes it on to loadFriends; the matched
     * friends arrive later through showFriends.
     */
    public void loadContacts() {
        contacts = presenter.getContacts();
        if (presenter != null) {
            presenter.loadFriends(contacts, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtil.changePageCode("gs_tripshoot_contacts");
    }

    /**
     * The only permission this screen requests; loadData passes it to the dispatcher.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};

    @Override
    protected void loadData() {
        // The outcome comes back through permissionListener, either directly or after
        // onRequestPermissionsResult forwards the system's answer.
        PermissionsDispatcher.checkPermissions(this, PERMISSION_REQUEST_CODE, permissionListener, permissions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        followAllView.setOnClickListener(this);
    }

    @Override
    public void showFriends(GsFriendUserInfos dataList) {
        if (dataList == null) {
            return;
        }
        // The list is checked for emptiness twice: once as received, and again after entries
        // without a user base are dropped.
        List<GsFriendUserInfo> friendUserList = dataList.getFriendUserList();
        if (friendUserList == null || friendUserList.size() <= 0) {
            this.showEmptyView();
        } else {
            // Copies each friend's local contact name by searching contacts for a DTO that carries
            // only the phone number, so the match relies on GsContactDto's equality. For example,
            // a friend whose phone equals the phone of contacts[3] takes the name stored in
            // contacts[3].
            for (GsFriendUserInfo friendUserInfo : friendUserList) {
                GsContactDto gsTravelShootContactModel = new GsContactDto();
                gsTravelShootContactModel.setPhone(friendUserInfo.getPhone());
                int index = contacts.indexOf(gsTravelShootContactModel);
                if (index != -1) {
                    friendUserInfo.setContactName(contacts.get(index).getContactName());

                }
            }
            // Rows need a user base for follow and home actions, so friends without one are
            // removed in place through the iterator. If two friends both lack it, the list becomes
            // empty and the empty view is shown.
            Iterator<GsFriendUserInfo> iterator = friendUserList.iterator();
            while (iterator.hasNext()) {
                GsFriendUserInfo friendUserInfo = iterator.next();
                if (friendUserInfo.getUserBase() == null) {
                    iterator.remove();
                }
            }
            if (friendUserList == null || friendUserList.size() <= 0) {
                this.showEmptyView();
            } else {
                // The follow-all button appears only when at least one usable friend remains.
                followAllView.setVisibility(View.VISIBLE);
                contactAdapter.setData(friendUserList);
                contactAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the dispatcher with the same listener used by loadData, so
        // both paths end in the same callbacks.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... deniedPermissions) {
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                // Contacts load only when the request code matches and READ_CONTACTS is confirmed
                // granted at that moment.
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    if (hasContactPermission(Manifest.permission.READ_CONTACTS)) {
                        // Stores "true" under this storage domain and key, passing -1 as the last
                        // argument, before the contacts are read.
                        CTStorage.getInstance().set("CTDestTravelRecord", "CTDestTRHasVisitContactKey", "true", -1L);
                        loadContacts();
                    }
                }
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... deniedPermissions) {
            showPermissionDenied();
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String msg, String... deniedPermissions) {

        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean isTryAgain, String... deniedPermissions) {
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                // When a rationale would be shown, the denied permissions are requested again at
                // once, with no explanation shown first.
                PermissionsDispatcher.requestPermissions(GsTravelShootContactFriendsActivity.this, requestCode, deniedPermissions);
            }
        }
    };

    @Override
    public void onFollowSuccess(int position, GsTravelShootAttention attentionResult) {

        // A toast appears only when the reward score is positive and its message is non-empty. The
        // row is marked followed in either case.
        if (attentionResult.getRewardInfo() != null && attentionResult.getRewardInfo().getScore() > 0) {
            String message = attentionResult.getRewardInfo().getMessage();

            if (message != null && !TextUtils.isEmpty(message)) {
                CommonUtil.showToast(attentionResult.getRewardInfo().getMessage());
            }
        }

        contactAdapter.markFollowed(position);
    }

    @Override
    public void onFollowAllSuccess(GsTravelShootAttention attentionResult) {
        // Hides follow-all after a successful bulk follow so it cannot be sent twice, then marks
        // every row as followed.
        followAllView.setVisibility(View.GONE);
        contactAdapter.markAllFollowed();
    }

    @Override
    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFollowClick(int position, GsFriendUserInfo friendUserInfo) {
        TraceUtil.write("c_gs_tripshoot_contacts_follow");
        // The tap is logged first; the follow request is sent only when the row has a user base
        // with a non-empty clientAuth, and otherwise it is ignored.
        if (presenter != null && friendUserInfo.getUserBase() != null) {
            if (!TextUtils.isEmpty(friendUserInfo.getUserBase().getClientAuth())) {
                presenter.follow(position, friendUserInfo.getUserBase().getClientAuth());
            }
        }
    }

    @Override
    public void onHomeClick(int position, GsFriendUserInfo friendUserInfo) {
        TraceUtil.write("c_gs_tripshoot_contacts_home");
        if (friendUserInfo != null && friendUserInfo.getUserBase() != null
            && friendUserInfo.getUserBase().getClientAuth() != null) {
            if (!TextUtils.isEmpty(friendUserInfo.getUserBase().getClientAuth())) {
                // Puts the user's clientAuth into the user-home web page address and opens that
                // page in the H5 container.
                String url = String.format("https://m.travel.example/webapp/you/tripshoot/user/home?seo=0&clientAuth=%s&isHideHeader=true&isHideNavBar=YES", friendUserInfo.getUserBase().getClientAuth());
                CtripH5Manager.openUrl(this, url, null);
            }
        }
    }

    @Override
    public void openVideoList() {
        VideoRouter.openVideoList(this);
    }

    @Override
    public void openVideoEditor() {
        VideoRouter.openVideoEditor(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_follow_all) {
            TraceUtil.write("c_gs_tripshoot_contacts_allfollow");
            if (presenter != null && contactAdapter != null) {
                // Collects the clientAuth of every row currently in the adapter and sends them
                // together in one followAll call; with no rows, nothing is sent.
                List<GsFriendUserInfo> dataList = contactAdapter.getData();
                List<String> clientAuthList = new ArrayList<>();
                if (dataList != null && dataList.size() > 0) {
                    for (GsFriendUserInfo friendUserInfo : dataList) {
                        clientAuthList.add(friendUserInfo.getUserBase().getClientAuth());
                    }
                    if (clientAuthList.size() > 0) {
                        presenter.followAll(clientAuthList);
                    }
                }
            }
        }
    }
}
