/*
 * Binds a conversation's message list to the list view, picking a layout by whether the session
 * user sent the message. The list passed in is kept as is and edited in place by add, replace and
 * remove, each of which notifies the view of the exact position changed.
 */
package com.garlevio.android.voicestorm.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.MessageView;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import java.util.List;

class MessageListAdapter extends RecyclerView.Adapter {
  List<DsApiConversationMessage> messages;

  public MessageListAdapter(List<DsApiConversationMessage> messages) {
    this.messages = messages;
    // Item ids come from getItemId, the hash of each message's id.
    setHasStableIds(true);
  }

  public void addMessage(DsApiConversationMessage message) {
    messages.add(message);
    notifyItemInserted(messages.size() - 1);
  }

  public void replaceMessage(String key, DsApiConversationMessage message) {
    // Searches from the newest end, where appended replies sit, and changes only the first match.
    // An unknown key changes nothing.
    for (int i = messages.size() - 1; i > -1; --i) {
      if (key.equals(messages.get(i).conversationMessageId)) {
        messages.set(i, message);
        notifyItemChanged(i);
        break;
      }
    }
  }

  public void removeMessage(DsApiConversationMessage message) {
    for (int i = messages.size() - 1; i > -1; --i) {
      // Matches on text, so with ["hi", "ok", "hi"] removing a "hi" message takes out index 2
      // only.
      if (message.messageText.equals(messages.get(i).messageText)) {
        messages.remove(i);
        notifyItemRemoved(i);
        break;
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layout;
    switch (viewType) {
      case 1:
        layout = R.layout.item_conversation_message_user;
        break;
      default:
        layout = R.layout.item_conversation_message_default;
    }
    MessageView messageView = (MessageView)LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    return new MessageViewHolder(messageView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    DsApiConversationMessage message = getMessage(position);
    ((MessageViewHolder)holder).bind(message);
  }

  @Override
  public int getItemViewType(int position) {
    DsApiConversationMessage message = getMessage(position);
    // A position past the end yields null from getMessage and falls back to type 0.
    if (message == null) {
      return 0;
    }
    // Type 1 marks messages whose userId is == the session's user id, and these get the user
    // layout.
    if (message.userId == DsApiSession.getInstance().getUserId()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  @Override
  public long getItemId(int position) {
    // Unlike getItemViewType, this has no null guard, so it needs a position inside the list.
    return getMessage(position).conversationMessageId.hashCode();

  }

  public DsApiConversationMessage getMessage(int position) {
    return (position < messages.size()) ? messages.get(position) : null;
  }

  class MessageViewHolder extends RecyclerView.ViewHolder {

    MessageView messageView;

    public MessageViewHolder(MessageView messageView) {
      super(messageView);
      this.messageView = messageView;
    }

    public void bind(DsApiConversationMessage message) {
      if (messageView != null) {
        messageView.bind(message);
      }
    }
  }
}
