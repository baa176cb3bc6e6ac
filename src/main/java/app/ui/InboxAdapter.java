/*
 * Feeds the inbox list from the shared SecretCache.sAllChats list, reading it on every call
 * instead of keeping a copy, so the row count and the items follow whatever the cache holds when
 * the list asks.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.model.SecretCache;

/**
 * The inbox rows: one per chat in SecretCache.sAllChats, with its title, its last message and a
 * dot while it has a new message.
 */
public class InboxAdapter extends BaseAdapter {
    private final Context context;

    public InboxAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count comes straight from sAllChats, so the list must be told through
        // notifyDataSetChanged whenever that list changes.
        return SecretCache.sAllChats.size();
    }

    @Override
    public Object getItem(int position) {
        return SecretCache.sAllChats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused when the list offers one; a new row is inflated only otherwise.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.messages_inbox_row, parent, false);
        }
        SecretApi.ClientChat chat = (SecretApi.ClientChat) getItem(position);
        ((TextView) row.findViewById(R.id.inbox_title)).setText(chat.Title);
        // Null or empty Messages leaves last null, which clears any text a recycled row still
        // showed; otherwise the newest (last) message is shown.
        String last = null;
        List<SecretApi.ChatMessage> messages = chat.Messages;
        if (messages != null && !messages.isEmpty()) {
            last = messages.get(messages.size() - 1).Message;
        }
        ((TextView) row.findViewById(R.id.inbox_last_message)).setText(last);
        row.findViewById(R.id.inbox_new_dot).setVisibility(chat.NewMessage ? View.VISIBLE : View.GONE);
        return row;
    }
}
