/*
 * Holds the friend list and a parallel list of followed flags; setData resets every flag to false,
 * and markFollowed or markAllFollowed set flags and redraw rows. Binding reads the flag for each
 * row to choose the follow button's text, colour and enabled state. Follow taps and row taps reach
 * a ContactActionListener with the row's current position and its friend.
 */
package ctrip.android.destination.story.travelshot.phonefriends.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFriendUserInfo;
import ctrip.android.destination.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per contact that is a user: the user's nick name, the name in the contacts and a follow
 * button, which turns to "followed" once the follow has gone through. Tapping the row opens the
 * user's home page.
 */
public class ContactFriendsAdapter extends RecyclerView.Adapter<ContactFriendsAdapter.FriendHolder> {

    private final ContactActionListener listener;
    private List<GsFriendUserInfo> data = new ArrayList<>();
    /**
     * Index i holds whether row i is followed; after setData its size equals the data list's size.
     */
    private final List<Boolean> followed = new ArrayList<>();

    public ContactFriendsAdapter(ContactActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<GsFriendUserInfo> data) {
        // null becomes a new empty list; a given list is kept by reference. Nothing is notified
        // here, so the list redraws only when a notify call is made.
        this.data = data == null ? new ArrayList<GsFriendUserInfo>() : data;
        followed.clear();
        for (int i = 0; i < this.data.size(); i++) {
            followed.add(false);
        }
    }

    public List<GsFriendUserInfo> getData() {
        return data;
    }

    public void markFollowed(int position) {
        // Out-of-range positions are ignored, for example a position from a longer list that
        // setData has since replaced.
        if (position >= 0 && position < followed.size()) {
            followed.set(position, true);
            notifyItemChanged(position);
        }
    }

    public void markAllFollowed() {
        for (int i = 0; i < followed.size(); i++) {
            followed.set(i, true);
        }
        // Every row may change, so the whole list is redrawn instead of row by row.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_item_travelshoot_contact_friend, parent, false);
        return new FriendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FriendHolder holder, int position) {
        GsFriendUserInfo friend = data.get(position);
        // A friend without a user base shows an empty nick name.
        holder.nickName.setText(friend.getUserBase() != null ? friend.getUserBase().getNickName() : "");
        holder.contactName.setText(friend.getContactName());
        boolean isFollowed = followed.get(position);
        // A followed row gets the followed label in grey and a disabled button, so it cannot be
        // followed twice; otherwise the follow label in orange.
        holder.follow.setText(isFollowed ? "已关注" : "关注");
        holder.follow.setTextColor(isFollowed ? Color.parseColor("#FF999999") : Color.parseColor("#FFFF7700"));
        holder.follow.setEnabled(!isFollowed);
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, because rows can move
                // after binding; NO_POSITION means the row is no longer in the adapter.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // The listener is called with no null check, so the adapter needs a non-null
                    // one from its constructor.
                    listener.onFollowClick(pos, data.get(pos));
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onHomeClick(pos, data.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final TextView nickName;
        final TextView contactName;
        final TextView follow;

        FriendHolder(@NonNull View itemView) {
            super(itemView);
            nickName = itemView.findViewById(R.id.tv_friend_nick_name);
            contactName = itemView.findViewById(R.id.tv_friend_contact_name);
            follow = itemView.findViewById(R.id.tv_friend_follow);
        }
    }

    public interface ContactActionListener {
        void onFollowClick(int position, GsFriendUserInfo friend);

        void onHomeClick(int position, GsFriendUserInfo friend);
    }
}
