/*
 * Observable store of one conversation's messages that can swap a message under one id for
 * another.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

interface MessageStore extends Store<String, DsApiConversationMessage>, ObservableSource {
  void replace(String messageIdtoReplace, DsApiConversationMessage newMessage);
}
