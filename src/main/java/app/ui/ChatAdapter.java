/*
 * Feeds a list view with one conversation: row 0 is a header built from the chat's original
 * comment or secret, and each later row is a message that SecretCache returns for that position
 * minus one. getView inflates one of eight row layouts, chosen by getItemViewType, and stores a
 * holder as the view's tag. bindView then fills that holder for the current position on every
 * call, whether the view is new or recycled. Message rows share a single open timestamp through
 * expandedHolder, and CollapseListener and ExpandListener animate its height. Image rows are
 * recorded in holdersByUrl so that getHolderForUrl can find the holder bound to a given image URL.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.api.SecretApi.ChatMessage;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.StreamItem;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private String conversationId;
    /**
     * Maps an image URL to the holder most recently bound with it. Entries are added or
     * overwritten but never removed here.
     */
    private HashMap<String, MessageHolder> holdersByUrl;
    /**
     * Reloaded from SecretCache in notifyDataSetChanged. While it is null, getCount reports no
     * rows and initColors does nothing.
     */
    private SecretApi.ClientChat chat;

    private int otherBubbleColor;
    private int brandColor;
    private int myBubbleColor;
    /**
     * The one holder whose timestamp is currently open, or null when none is open.
     */
    private MessageHolder expandedHolder;
    private int timestampHeight;
    private int timerGrey;
    /**
     * Set only by initColors, and only when my bubble color parsed; until then each new row
     * retries the load.
     */
    private boolean resourcesLoaded;
    private int textColor;

    private Drawable imageOverlay;
    private SwipeHandler.SwipeCallback actionListener;
    private SwipeHandler chatActions;

    /**
     * The chat is read once here, and again on every notifyDataSetChanged.
     */
    public ChatAdapter(Context context, String conversationId, SwipeHandler handler, SwipeHandler.SwipeCallback callback) {
        this.context = context;
        this.conversationId = conversationId;
        this.chat = SecretCache.getChatForConversation(conversationId);
        this.actionListener = callback;
        this.chatActions = handler;
        holdersByUrl = new HashMap<>();
        initColors();
    }

    /**
     * Loads colors, the timestamp height and the overlay drawable. It runs only once a chat exists
     * and until a load succeeds.
     */
    private void initColors() {
        if (!resourcesLoaded && chat != null) {
            Resources res = context.getResources();
            textColor = res.getColor(R.color.black);
            // Color.RED is the fallback when the other side is not OP and its hex fails to parse.
            otherBubbleColor = Color.RED;
            brandColor = res.getColor(R.color.brand_red);
            if (chat.OtherIsOP) {
                otherBubbleColor = brandColor;
            } else {
                // Any exception, including one caused by a null or malformed hex, keeps the
                // fallback color.
                try {
                    otherBubbleColor = Color.parseColor(ChatUtils.toHexColor(chat.OtherColorHex));
                } catch (Exception e) {
                }
            }
            // Unlike the other color, a failure here leaves resourcesLoaded false, so the whole
            // load runs again on the next call.
            boolean myColorParsed = true;
            try {
                myBubbleColor = Color.parseColor(ChatUtils.toHexColor(chat.MyColorHex));
            } catch (IllegalArgumentException e) {
                myColorParsed = false;
            }

            timerGrey = res.getColor(R.color.secret_grey_c);
            timestampHeight = res.getDimensionPixelOffset(R.dimen.chat_timestamp_height);
            imageOverlay = res.getDrawable(R.drawable.image_overlay_grey);
            // When parsing fails, myBubbleColor keeps its earlier value, which is 0 before any
            // success.
            resourcesLoaded = myColorParsed;
        }
    }

    @Override
    public int getCount() {
        // Either no chat or no messages gives an empty list, so the header row never appears on
        // its own.
        if (chat == null) {
            return 0;
        }

        if (SecretCache.getMessagesList(conversationId).size() == 0) {
            return 0;
        }
        // One extra row for the chat header at position 0
        return SecretCache.getMessagesList(conversationId).size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the chat object itself. Position n is message n-1; for example, position 3
        // gives the message at index 2.
        if (position == 0) {
            return chat;
        } else
            return SecretCache.getMessagesList(conversationId).get(position-1);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row's position, so it names a slot in the list rather than a particular
        // message.
        return i;
    }

    /**
     * View type ids must lie between 0 and getViewTypeCount()-1, because ListView uses them to
     * pick views to recycle.
     */
    private static final int CHAT_MINE = 0;
    private static final int CHAT_OTHER = 1;
    private static final int CHAT_READ = 2;
    private static final int CHAT_SECRET = 3;
    private static final int CHAT_COMMENT = 4;
    private static final int CHAT_SYSTEM_MESSAGE = 5;
    private static final int CHAT_SLASH_ME= 6;
    private static final int CHAT_SEEN = 7;

    @Override
    public int getItemViewType(int position) {
        // When both are set, the original comment takes priority over the original secret.
        if (position == 0) {
            if (chat.OriginalComment != null) {
                return CHAT_COMMENT;
            } else if (chat.OriginalSecret != null) {
                return CHAT_SECRET;
            }
        }

        // Checks run in a fixed priority: seen-image marker, system message, null text as a read
        // receipt, /me text, and finally the sender side. A seen marker therefore wins even when
        // the message also has text.
        ChatMessage message = (ChatMessage) getItem(position);
        if (message.ImageSeen)
            return CHAT_SEEN;
        if (message.SystemMessage)
            return CHAT_SYSTEM_MESSAGE;
        if (message.Message == null)
            return CHAT_READ;
        if (message.isSlashMe())
            return CHAT_SLASH_ME;
        if (message.Self)
            return CHAT_MINE;
        else
            return CHAT_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // One type for each of the eight constants, CHAT_MINE through CHAT_SEEN.
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // Only new views are inflated and wired. ListView hands back a recycled view of the same
        // type, so its tag already holds the matching holder for bindView.
        if (convertView == null) {
            // The chat may have appeared after construction, so resource loading is retried
            // whenever a row is inflated.
            initColors();

            switch (type) {
                case CHAT_MINE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.messaging_row, parent, false);
                    MessageHolder holder = new MessageHolder(convertView);

                    holder.messageText.setOnClickListener(this);
                    // The holder is stored as the tag so that onClick can recover it from the
                    // clicked view.
                    holder.messageText.setTag(holder);
                    holder.isOtherSide = false;

                    holder.timerText.setTag(holder);
                    // Each image row gets its own SwipeTouchListener, bound to this holder and
                    // sharing the adapter's handler and callback.
                    SwipeTouchListener listener = new SwipeTouchListener(context, actionListener, holder, chatActions);
                    holder.image.setOnClickListener(this);
                    holder.image.setOnTouchListener(listener);

                    // New rows start with the timestamp at zero height, with no animation.
                    collapse(holder, false);

                    convertView.setTag(holder);
                    break;
                // Wired the same way as CHAT_MINE, except that isOtherSide is true.
                case CHAT_OTHER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.messaging_row, parent, false);
                    holder = new MessageHolder(convertView);

                    holder.messageText.setOnClickListener(this);
                    holder.messageText.setTag(holder);
                    holder.image.setOnClickListener(this);
                    holder.timerText.setTag(holder);
                    holder.isOtherSide = true;

                    listener = new SwipeTouchListener(context, actionListener, holder, chatActions);
                    holder.image.setOnTouchListener(listener);
                    collapse(holder, false);
                    convertView.setTag(holder);
                    break;
                // The read row keeps no tag, and bindView has no case for it, so everything it
                // shows is set here.
                case CHAT_READ:
                    convertView = LayoutInflater.from(context).inflate(R.layout.messaging_read_item, parent, false);
                    TextView readIndicator = (TextView) convertView.findViewById(R.id.read_indicator);
                    readIndicator.setText(R.string.chat_read);
                    readIndicator.setVisibility(View.VISIBLE);
                    break;
                case CHAT_SECRET:
                    convertView = LayoutInflater.from(context).inflate(R.layout.phoenix_row_no_gutter, parent, false);

                    StreamItemViewHolder secretHolder = new StreamItemViewHolder(convertView, context);

                    convertView.setTag(secretHolder);
                    break;
                case CHAT_COMMENT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false);

                    StreamItemAdapter.CommentHolder commentHolder = new StreamItemAdapter.CommentHolder(convertView, context);

                    convertView.setTag(commentHolder);
                    break;
                case CHAT_SYSTEM_MESSAGE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.messaging_system_message, parent, false);
                    SystemMessageHolder systemHolder = new SystemMessageHolder(convertView);

                    convertView.setTag(systemHolder);
                    break;
                case CHAT_SLASH_ME:
                    convertView = LayoutInflater.from(context).inflate(R.layout.messaging_slash_me, parent, false);
                    SlashMeHolder slashHolder = new SlashMeHolder(convertView);

                    convertView.setTag(slashHolder);
                    break;
                // Seen rows reuse MessageHolder but are marked expandable. They get no swipe
                // listener and start with the layout's own timestamp height, because collapse is
                // not called for them.
                case CHAT_SEEN:
                    convertView = LayoutInflater.from(context).inflate(R.layout.messaging_seen_chat, parent, false);
                    MessageHolder messageHolder = new MessageHolder(convertView);

                    messageHolder.messageText.setOnClickListener(this);
                    messageHolder.messageText.setTag(messageHolder);

                    messageHolder.expandable = true;

                    convertView.setTag(messageHolder);
                    break;
                default:
                    break;
            }
        }

        // Binding runs for new and recycled views alike, so all per-message state must be set in
        // bindView.
        bindView(convertView, position);
        return convertView;
    }

    private void bindView(View convertView, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case CHAT_MINE:
                MessageHolder holder = (MessageHolder) convertView.getTag();

                ChatMessage message = (ChatMessage) getItem(position);
                // A server image URL shows the picture, an optimistic photo shows the local file,
                // and anything else shows the text.
                if (!TextUtils.isEmpty(message.ImageUrl) && !message.optimisticPhoto) {
                    holder.messageText.setVisibility(View.GONE);
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    // The load starts only when the URL differs from the one the holder already
                    // shows. Rebinding the same row therefore does not restart it, and any load
                    // still pending on this image view is cancelled first.
                    if (!message.ImageUrl.equals(holder.imageUrl)) {
                        ImageLoader.cancel(holder.image);

                        ImageLoader.with(new ChatImageOptions(context)).load(message.ImageUrl).into(holder.image);

                        holder.imageLoaded = true;
                        holder.imageUrl = message.ImageUrl;
                    }

                    // Registered under its URL so that getHolderForUrl can reach this row.
                    holdersByUrl.put(holder.imageUrl, holder);
                } else if (message.optimisticPhoto){
                    holder.messageText.setVisibility(View.GONE);
                    holder.imageContainer.setVisibility(View.VISIBLE);

                    // Show the local file until the upload has finished
                    Bitmap optimisticImage = BitmapFactory.decodeFile(message.optimisticUrl);

                    // decodeFile returns null when the file cannot be decoded, which leaves the
                    // image view empty.
                    holder.image.setImageBitmap(optimisticImage);

                    holder.imageLoaded = true;
                    // The message's ImageUrl may be null or empty on this branch; HashMap accepts
                    // a null key.
                    holder.imageUrl = message.ImageUrl;
                    holdersByUrl.put(holder.imageUrl, holder);
                } else {
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(message.Message);
                    holder.messageText.setTextColor(textColor);
                    holder.imageContainer.setVisibility(View.GONE);
                    message.optimisticPhoto = false;
                    // With imageLoaded false, isTimerEnabled returns false for this holder.
                    holder.imageLoaded = false;
                    holder.imageUrl = null;
                }

                // Own messages never show the countdown timer, and their separator is always grey.
                holder.timerText.setVisibility(View.GONE);
                holder.timerCircle.setVisibility(View.GONE);
                holder.leftSeparator.setBackgroundColor(timerGrey);
                holder.leftSeparator.invalidate();

                // A zero SentTime is replaced on the message itself, so the timestamp reads as now
                // and stays fixed on later binds.
                if (message.SentTime == 0) {
                    message.SentTime = System.currentTimeMillis();
                }
                holder.timestamp.setText(ChatUtils.formatRelativeTime(context, message.SentTime));
                break;
            case CHAT_OTHER:
                holder = (MessageHolder) convertView.getTag();

                message = (ChatMessage) getItem(position);
                // Text messages hide the timer views, while image messages show them.
                if (TextUtils.isEmpty(message.ImageUrl)) {
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(message.Message);
                    holder.messageText.setTextColor(textColor);
                    holder.messageText.setTextColor(otherBubbleColor);
                    holder.imageContainer.setVisibility(View.GONE);
                    holder.imageUrl = null;
                    holder.imageLoaded = false;
                    holder.timerText.setVisibility(View.GONE);
                    holder.timerCircle.setVisibility(View.GONE);
                } else {
                    holder.messageText.setVisibility(View.GONE);
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    if (!message.ImageUrl.equals(holder.imageUrl)) {
                        // Unlike the own-message branch, this clears the old picture first, so the
                        // recycled image does not stay visible while the new one loads.
                        holder.image.setImageDrawable(null);
                        ImageLoader.cancel(holder.image);

                        ImageLoader.with(new ChatImageOptions(context)).load(message.ImageUrl).into(holder.image);

                        holder.imageLoaded = true;
                        holder.imageUrl = message.ImageUrl;
                    }

                    holder.timerText.setVisibility(View.VISIBLE);
                    holder.timerCircle.setVisibility(View.VISIBLE);
                    holdersByUrl.put(holder.imageUrl, holder);
                }
                // The separator takes the other side's color for both text and image messages.
                holder.leftSeparator.setBackgroundColor(otherBubbleColor);
                holder.leftSeparator.invalidate();

                if (message.SentTime == 0) {
                    message.SentTime = System.currentTimeMillis();
                }
                holder.timestamp.setText(ChatUtils.formatRelativeTime(context, message.SentTime));
                break;
            case CHAT_SECRET:
                bindSecret(convertView, chat.OriginalSecret);
                break;
            case CHAT_COMMENT:
                StreamItemAdapter.CommentHolder commentHolder = (StreamItemAdapter.CommentHolder) convertView.getTag();
                bindComment(chat.OriginalComment, commentHolder);
                break;
            case CHAT_SLASH_ME:
                SlashMeHolder slashMeHolder = (SlashMeHolder) convertView.getTag();

                ChatMessage msg = (ChatMessage) getItem(position);
                // substring(3) keeps the space after the command, so "/me waves" is shown as "
                // waves".
                slashMeHolder.text.setText(msg.Message.substring("/me ".length()-1));

                // A crown in the brand color marks the original poster: either self when self owns
                // the secret, or the other side when it is flagged OP.
                if (chat.OriginalSecret != null && msg.Self && chat.OriginalSecret.owner) {
                    slashMeHolder.avatar.setColorFilter(brandColor);
                    slashMeHolder.avatar.setImageResource(R.drawable.avatar_crown);
                } else if (!msg.Self && chat.OtherIsOP) {
                    slashMeHolder.avatar.setColorFilter(brandColor);
                    slashMeHolder.avatar.setImageResource(R.drawable.avatar_crown);
                } else {
                    // Otherwise the sender's avatar loads from its URL, tinted with that side's
                    // bubble color.
                    String url = null;

                    if (msg.Self) {
                        url = chat.getMyAvatarUrl(context);
                        slashMeHolder.avatar.setColorFilter(myBubbleColor);
                    } else {
                        url = chat.getOtherAvatarUrl(context);
                        slashMeHolder.avatar.setColorFilter(otherBubbleColor);
                    }
                    ImageLoader.load(url).into(slashMeHolder.avatar);
                }
                break;
            case CHAT_SYSTEM_MESSAGE:
                SystemMessageHolder systemHolder = (SystemMessageHolder) convertView.getTag();

                msg = (ChatMessage) getItem(position);
                systemHolder.message.setText(msg.Message);
                break;
            case CHAT_SEEN:
                // Only the separator color and the timestamp are bound here. Unlike on message
                // rows, a zero SentTime is not replaced.
                message = (ChatMessage) getItem(position);
                holder = (MessageHolder) convertView.getTag();

                if (message.Self)
                    holder.leftSeparator.setBackgroundColor(timerGrey);
                else
                    holder.leftSeparator.setBackgroundColor(otherBubbleColor);

                holder.timestamp.setText(ChatUtils.formatRelativeTime(context, message.SentTime));
                break;
        }
    }

    /**
     * Reached from onClick for message text and for expandable rows.
     */
    private void toggleExpanded(MessageHolder holder) {
        if (holder.expanded) {
            collapse(holder, true);
        } else {
            expand(holder, true);
        }
    }

    private void collapse(MessageHolder holder, boolean animate) {
        if (animate) {

            // The animation always runs from the full timestampHeight down to 0 over 150 ms,
            // whatever height the view has at the time.
            ValueAnimator animator = ValueAnimator.ofInt(timestampHeight, 0);

            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(150L);
            animator.addUpdateListener(new CollapseListener(this, holder));
            animator.start();

        } else {
            holder.timestamp.getLayoutParams().height = 0;
            holder.timestamp.requestLayout();
        }

        // The flag changes as soon as collapse is called, not when the animation ends.
        holder.expanded = false;

        // The shared pointer is cleared only when this holder owns it.
        if (expandedHolder == holder)
            expandedHolder = null;
    }

    // Only one row shows its timestamp at a time
    private void expand(MessageHolder holder, boolean animate) {
        // The previously open row is collapsed first, using the same animate choice, which keeps
        // at most one timestamp open.
        if (expandedHolder != null) {
            collapse(expandedHolder, animate);
        }

        expandedHolder = holder;

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofInt(0, timestampHeight);

            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(150L);
            animator.addUpdateListener(new ExpandListener(this, holder));
            animator.start();
        } else {
            // Without animation, the height jumps straight to timestampHeight and a layout pass is
            // requested.
            holder.timestamp.getLayoutParams().height = timestampHeight;
            holder.timestamp.requestLayout();
        }

        holder.expanded = true;
    }

    /**
     * Holder for system-message rows. SlashMeHolder reads its text from the same system_message
     * id.
     */
    static class SystemMessageHolder {
        TextView message;
        public SystemMessageHolder(View root) {
            message = (TextView)root.findViewById(R.id.system_message);
        }
    }

    static class SlashMeHolder {
        ImageView avatar;
        TextView  text;
        public SlashMeHolder(View root) {
            avatar = (ImageView)root.findViewById(R.id.slash_me_image);
            text = (TextView)root.findViewById(R.id.system_message);
        }
    }

    /**
     * Fills the comment header as a read-only row, with the heart, menu and heart count hidden.
     */
    private void bindComment(SecretComment comment, StreamItemAdapter.CommentHolder holder) {
        holder.animating = false;
        holder.body.setText(comment.comment);
        if (!TextUtils.isEmpty(comment.deliveredLabel)) {
            holder.author.setText(comment.deliveredLabel);
        } else {
            holder.author.setText("");
        }

        // The author label and its dot separator are shown or hidden together, depending on
        // whether a label was set.
        if (holder.author.length() == 0) {
            holder.author.setVisibility(View.GONE);
            holder.dotSeparator.setVisibility(View.GONE);
        } else {
            holder.author.setVisibility(View.VISIBLE);
            holder.dotSeparator.setVisibility(View.VISIBLE);
        }

        holder.heartIcon.setVisibility(View.GONE);
        holder.moreMenu.setVisibility(View.GONE);
        holder.comment = comment;

        holder.heartCount.setVisibility(View.GONE);

        holder.timestamp.setText(ChatUtils.formatRelativeTime(context, comment.sentTime));

        holder.bottomSeparator.setVisibility(View.VISIBLE);

        // The avatar is tinted with the comment's RGB. The circle behind it uses the same color at
        // alpha 64 out of 255, which is about 25% opaque.
        int color = Color.rgb(comment.avatarColorR, comment.avatarColorG, comment.avatarColorB);
        int color_alpha = Color.argb(64, comment.avatarColorR, comment.avatarColorG, comment.avatarColorB);
        // When the other side is OP, a white crown on a brand-colored circle replaces the
        // comment's own avatar symbol.
        if (!chat.OtherIsOP) {

            holder.avatar.setColorFilter(color);

            ImageLoader.load(comment.getAvatarSymbolUrl(context)).into(holder.avatar);
            Drawable circle = context.getResources().getDrawable(R.drawable.avatar_circle);
            circle.setColorFilter(color_alpha, PorterDuff.Mode.SRC_ATOP);
            ChatUtils.setBackgroundCompat(holder.avatar, circle);
        } else {
            holder.avatar.setColorFilter(Color.WHITE);

            holder.avatar.setImageResource(R.drawable.avatar_crown);
            Drawable circle = context.getResources().getDrawable(R.drawable.avatar_circle);
            circle.setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
            ChatUtils.setBackgroundCompat(holder.avatar, circle);
        }
    }

    /**
     * Uses the shared stream-item binder and then hides the heart count. It returns the same view
     * it was given.
     */
    private View bindSecret(View convertView, StreamItem secret) {
        StreamItemViewHolder secretHolder = (StreamItemViewHolder)convertView.getTag();

        StreamItemViewHolder.bind(context, secretHolder, secret);

        secretHolder.heartCountContainer.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        chat = SecretCache.getChatForConversation(conversationId);
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The holder comes from the tag that getView set.
        switch(view.getId()) {
            case R.id.message_text:
                toggleExpanded((MessageHolder)view.getTag());
                break;
            case R.id.expandable_imageview:
                // A tap on the expandable image ends the current swipe through the callback.
                actionListener.finishSwipe();
                break;
            case R.id.image_preview:
                MessageHolder holder = (MessageHolder)view.getTag();

                // Expandable rows toggle their timestamp; any other holder starts the countdown,
                // with null as the second argument.
                if (holder.expandable) {
                    toggleExpanded(holder);
                }
                else
                    actionListener.startCountdown(holder, null);
                break;
            case R.id.image_container:
                holder = (MessageHolder)view.getTag();
                if (holder.expandable) {
                    toggleExpanded(holder);
                }
                break;
        }
    }

    /**
     * Returns the holder most recently bound for url, or null if there is none. An entry stays in
     * the map after its holder is rebound to another message.
     */
    public MessageHolder getHolderForUrl(String url) {
        return holdersByUrl.get(url);
    }

    /**
     * View references for message and seen rows. The holder also acts as the swipe target that
     * exposes the image and the timer view.
     */
    public static class MessageHolder implements SwipeTouchListener.SwipeTarget {
        public boolean expandable;

        public String imageUrl;

        /**
         * Tracks whether the timestamp is open. Only expand and collapse change it.
         */
        boolean expanded;
        boolean imageLoaded;

        public MessageHolder(View root) {
            messageText = (TextView) root.findViewById(R.id.message_text);
            timestamp = (TextView) root.findViewById(R.id.message_timestamp);
            leftSeparator = (ImageView) root.findViewById(R.id.left_separator);
            image = (ImageView) root.findViewById(R.id.image);
            imageContainer = root.findViewById(R.id.image_container);

            timerCircle = root.findViewById(R.id.timer_circle);
            timerText = (TextView)root.findViewById(R.id.timer_text);

            rowView = root;
        }

        TextView messageText;
        TextView timestamp;
        ImageView leftSeparator;
        View imageContainer;
        public View rowView;

        ImageView image;
        public View timerCircle;
        public TextView timerText;
        public boolean isOtherSide;

        @Override
        public boolean isTimerEnabled() {
            // True only after bindView has started an image load or shown an optimistic photo for
            // this holder.
            return imageLoaded;
        }

        @Override
        public ImageView getImageView() {
            return image;
        }

        @Override
        public TextView getTimerView() {
            return timerText;
        }
    }



    /**
     * The id given at construction, which every SecretCache lookup uses.
     */
    public String getConversationId() {
        return conversationId;
    }
}
