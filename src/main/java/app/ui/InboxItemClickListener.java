/*
 * Opens the conversation for a tapped inbox row: the row's position is looked up as a chat in the
 * owner's list adapter, and that chat's SessionId is passed to the owner's openChat.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import ly.secret.android.api.SecretApi;

class InboxItemClickListener implements AdapterView.OnItemClickListener{
    final MessagesInboxView owner;
    InboxItemClickListener(MessagesInboxView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        SecretApi.ClientChat chatItem = (SecretApi.ClientChat) this.owner.listAdapter.getItem(position);
        this.owner.openChat(chatItem.SessionId);
    }
}
