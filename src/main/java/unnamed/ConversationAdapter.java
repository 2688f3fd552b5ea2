/*
 * Binds a list of stored conversations to rows that show a name, an avatar and an animated badge.
 * Each row view carries its conversation as a tag, so one adapter-wide click handler passes the
 * tapped item to the ItemClickListener. Each row's action button gets its own
 * ConversationClickListener, which deletes that conversation. Row backgrounds alternate by
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import android.support.v4.content.ContextCompat;
import com.bumptech.glide.Glide;
import timber.log.Timber;

public class ConversationAdapter extends RealmListAdapter<Conversation, ConversationAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private ConversationAdapter.ItemClickListener listener;

    public ConversationAdapter(Context context, OrderedRealmCollection<Conversation> data, ItemClickListener listener) {
        // Both the base class and this adapter keep the application context, so the adapter does
        // not hold on to the caller's activity.
        super(context.getApplicationContext(), data, true);
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public ConversationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conversations, parent, false);
        // The adapter itself handles clicks on every row, and onClick gets the item back from the
        // tag that onBindViewHolder sets.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConversationAdapter.ViewHolder holder, int position) {
        Timber.d("Getting data for position %d", position);
        Conversation conversation = getData().get(position);
        holder.title.setText(conversation.getName());
        // Odd positions get white and even positions grey_100; for example, 0 is grey, 1 is white
        // and 2 is grey.
        if (position % 2 != 0) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_100));
        }

        // A new listener is created on each bind, so the button refers to the conversation
        // currently shown in this recycled row.
        holder.actionButton.setOnClickListener(new ConversationClickListener(this,conversation));

        // The badge shows for ENABLED and UNKNOWN, and only DISABLED hides it; both branches run
        // on every bind because row views are reused.
        if(conversation.getBubbleStatus().value != Conversation.BubbleStatus.DISABLED.value){
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bubble_anim));
        }else holder.badge.setVisibility(View.GONE);


        // Show a default avatar when there is no profile image
        if (conversation.getProfileImage() != null) {
            Timber.d("Getting image",new Object[]{});
            // Glide loads the stored bytes directly, and dontAnimate turns off its default
            // transition.
            Glide.with(context).load(conversation.getProfileImage()).dontAnimate().into(holder.avatar);
        } else {
            Glide.with(context).load(conversation.isEnabled() ? R.drawable.ic_people_green : R.drawable.ic_person_green).dontAnimate().into(holder.avatar);
        }
        // onClick reads this tag, so it has to be set on every bind or a reused row would report
        // the conversation it showed before.
        holder.itemView.setTag(conversation); // set tag to the list item
    }

    @Override
    public int getItemCount() {
        // Reads the size of the live collection on each call.
        return getData().size();
    }

    @Override
    public void onClick(View view) {
        // The cast relies on the tag set in onBindViewHolder; the listener comes from the
        // constructor and is not checked for null.
        listener.onItemClick(view, (Conversation) view.getTag());
    }

    public interface ItemClickListener {
        void onItemClick(View view, Conversation item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView title;
        ImageButton actionButton;
        ImageView badge;
        private View container;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.conversation_avatar);
            title = (TextView) itemView.findViewById(R.id.conversation_title);
            actionButton = (ImageButton) itemView.findViewById(R.id.conversation_action);
            badge = (ImageView)itemView.findViewById(R.id.conversation_badge);
            badge.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            container = itemView.findViewById(R.id.item_container);
        }
    }
}
