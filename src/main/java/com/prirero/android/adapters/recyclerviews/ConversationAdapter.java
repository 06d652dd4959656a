/*
 * Shows conversation messages in a RecyclerView. preCalculateRow renders the nav's row templates
 * once per message into a ConversationRowInfo; the caller pairs that info with the values and
 * passes it to addItem or setList. Binding reads only the precalculated info, so templates are not
 * rendered again while scrolling.
 */
package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavDocument;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter of the conversation messages; each item pairs a message's precalculated row
 * info with its render values. The nav document's row templates "title" (the sender), "subtitle"
 * (the message) and "image" (the sender's photo URL) render the rows; the sender and photo show
 * only where "display_photo" is true.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MessageHolder> {

    protected final NavDocument mNavDoc;
    /**
     * Replaced by a copy in setList and grown in place by addItem.
     */
    private List<Pair<ConversationRowInfo, RenderValues>> mItems = new ArrayList<>();

    public ConversationAdapter(NavDocument navDoc) {
        mNavDoc = navDoc;
    }

    public ConversationRowInfo preCalculateRow(RenderValues renderValues) {
        ConversationRowInfo info = new ConversationRowInfo();
        // The "_id" and "fp_owner" values must be strings or null, or the casts throw
        // ClassCastException.
        info.id = (String) renderValues.get("_id");
        info.fpOwner = (String) renderValues.get("fp_owner");
        // Only a Boolean true shows the sender; a missing value or the string "true" does not.
        info.displayPhoto = Boolean.TRUE.equals(renderValues.get("display_photo"));
        info.title = render("title", renderValues);
        info.text = render("subtitle", renderValues);
        info.photo = render("image", renderValues);
        return info;
    }

    private String render(String key, RenderValues renderValues) {
        // A nav without row templates leaves title, text and photo null.
        return mNavDoc.getRowTemplates() == null ? null : MustacheHelper.execute(mNavDoc.getRowTemplates().get(key), renderValues);
    }

    public Pair<ConversationRowInfo, RenderValues> getItem(int position) {
        return mItems.get(position);
    }

    public void addItem(int position, Pair<ConversationRowInfo, RenderValues> item) {
        mItems.add(position, item);
        // Inserting at a position notifies only that item, so the list can animate the single new
        // message.
        notifyItemInserted(position);
    }

    public void setList(List<Pair<ConversationRowInfo, RenderValues>> list) {
        // Copies the list so later changes to the caller's list do not affect the adapter without
        // a notification.
        mItems = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ConversationRowInfo info = getItem(position).first;
        holder.title.setText(info.title);
        // The title is removed entirely when hidden, while the photo below keeps its space.
        holder.title.setVisibility(info.displayPhoto ? View.VISIBLE : View.GONE);
        holder.text.setText(info.text);
        // Hidden photos keep their room, so the messages of one sender stay aligned.
        holder.photo.setVisibility(info.displayPhoto ? View.VISIBLE : View.INVISIBLE);
        // An empty rendered URL is turned into null, the same value a hidden photo passes.
        ImageLoader.getInstance().displayImage(info.displayPhoto ? Strings.emptyToNull(info.photo) : null, holder.photo);
    }

    /**
     * What a message row shows, worked out once from its render values.
     */
    public static class ConversationRowInfo {
        /**
         * Public so code outside the package can read a message's id and owner; the other fields
         * are read only in this adapter.
         */
        public String id;
        public String fpOwner;
        String title;
        String text;
        String photo;
        boolean displayPhoto;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;
        final ImageView photo;

        MessageHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            text = (TextView) view.findViewById(R.id.text);
            photo = (ImageView) view.findViewById(R.id.photo);
        }
    }
}
