/*
 * Builds a local message stamped with the current time and the session's user id. The message id
 * is left unset for the caller to fill in, as the reply job does with its temporary id.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import java.util.Date;

public class MessageFactory {
  public static DsApiConversationMessage create(String message, String conversationId) {
    DsApiConversationMessage result = new DsApiConversationMessage();
    result.messageText = message;
    result.conversationId = conversationId;
    result.createdDate = new Date(System.currentTimeMillis());
    result.userId = DsApiSession.getInstance().getUserId();
    return result;
  }
}
