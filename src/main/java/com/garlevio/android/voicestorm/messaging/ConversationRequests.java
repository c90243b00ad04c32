/*
 * Queues the messaging API calls as background jobs and writes their results into the stores that
 * the screens observe. setQueue must run before any load or send, since every request goes to the
 * static queue. The list request fills the summary store, and the load request fills the detail
 * store and the conversation's message store. The reply request shows a preliminary message at
 * once, then swaps it for the server's copy on success.
 */
package com.garlevio.android.voicestorm.messaging;

import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiConversation;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.garlevio.dsapi.v1.type.DsApiConversationSummary;
import com.garlevio.dsapi.v1.type.DsApiConversations;

public class ConversationRequests {

  static JobManager queue;

  public static void setQueue(JobManager queue) {
    ConversationRequests.queue = queue;
  }


  public static void loadConversations() {
    queue.addJobInBackground(new ConversationListRequest());
  }

  public static void loadConversation(String conversationId) {
    queue.addJobInBackground(new ConversationLoadRequest(conversationId));
  }

  public static void sendReply(String conversationId, String message, String tag) {
    queue.addJobInBackground(new MessageReplyRequest(conversationId, message, tag));
  }

  static class MessageReplyRequest extends ApiRequest<DsApiConversationMessage> {

    private String conversationId;
    private String messageText;
    private String tempId;
    private String replyTargetId;

    public MessageReplyRequest(String conversationId, String messageText, String replyTargetId) {
      super(new Params(5).addTags("conversationReply"));
      this.conversationId = conversationId;
      this.messageText = messageText;
      this.replyTargetId = replyTargetId;
      // The temporary id is the current time in milliseconds with a minus sign, so a job created
      // at 123456 ms uses "-123456". onAdded and onSuccess both rely on it naming the same
      // preliminary message.
      this.tempId = String.valueOf(-System.currentTimeMillis());
      
    }

    @Override
    public void onAdded() {
      super.onAdded();
      // Runs when the job enters the queue, before the API call, so the message appears in the
      // conversation right away.
      DsApiConversationMessage preliminaryMessage = MessageFactory.create(messageText, conversationId);
      preliminaryMessage.conversationMessageId = tempId;
      MessageStoreRegistry.getInstance().getMessageStore(conversationId).add(preliminaryMessage);
    }

    @Override
    public DsApiResponse<DsApiConversationMessage> createResponse() {
      super.createResponse();
      return ApiCalls.replyToConversation(conversationId, messageText, replyTargetId);
    }

    @Override
    protected void onSuccess() {
      super.onSuccess();

      MessageStore dataStore = MessageStoreRegistry.getInstance().getMessageStore(conversationId);
      // Replacing rather than adding drops the preliminary message, and the type 6 event names
      // tempId so the message screen swaps that row.
      dataStore.replace(tempId, response.result);
      Log.d(TAG, tempId + " updated");
    }

  }

  static class ConversationLoadRequest extends ApiRequest<DsApiConversation> {

    private String conversationId;

    protected ConversationLoadRequest(String conversationId) {
      this.conversationId = conversationId;
    }

    @Override
    public DsApiResponse<DsApiConversation> createResponse() {
      super.createResponse();
      return ApiCalls.getConversation(conversationId, 0, 5, null, null, false);
    }

    @Override
    protected void onSuccess() {
      super.onSuccess();

      MessageStoreRegistry.getInstance().getDetailStore().put(response.result);
      MessageStore messageStore = MessageStoreRegistry.getInstance().getMessageStore(conversationId);
      for (DsApiConversationMessage message : response.result.messages) {
        // put updates messages already in the store instead of adding them again, so reloading a
        // conversation sends update events for known ids.
        messageStore.put(message);
      }
    }
  }

  static class ConversationListRequest extends ApiRequest<DsApiConversations> {
    @Override
    public DsApiResponse<DsApiConversations> createResponse() {
      super.createResponse();
      return ApiCalls.getConversations(false, 0, 10, null);
    }

    @Override
    protected void onSuccess() {
      super.onSuccess();

      ConversationSummaryStore store = ConversationSummaryStore.getInstance();
      for (DsApiConversationSummary summary : response.result.conversations) {
        // Each summary triggers its own store event.
        store.add(summary);
      }
    }

  }
}
