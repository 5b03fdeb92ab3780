package ctrip.android.destination.story.travelshot.phonefriends.contract;

import android.content.Context;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFriendUserInfos;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootAttention;

/**
 * The contacts screen as its presenter sees it.
 */
public interface ContactFriendsContract {

    Context getContext();

    /**
     * The contacts that are users (null when the answer had none).
     */
    void showFriends(GsFriendUserInfos friends);

    void onFollowSuccess(int position, GsTravelShootAttention attention);

    void onFollowAllSuccess(GsTravelShootAttention attention);

    void showEmptyView();

    void openVideoList();

    void openVideoEditor();
}
