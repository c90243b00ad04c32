/*
 * Hands out one message store per conversation key plus a single detail store, from a lazily
 * created process-wide registry. Creation and lookups share one lock.
 */
package com.garlevio.android.voicestorm.messaging;

import java.util.HashMap;
import java.util.Map;

public class MessageStoreRegistry {

  private static MessageStoreRegistry instance;
  private static final Object lock = new Object();
  
  private ConversationSummaryStoreType summaryStore;
  private Map<String, MessageStore> messageStores;
  private ConversationDetailStore detailStore;

  public static MessageStoreRegistry getInstance() {
    synchronized(lock) {
      if(instance == null) {
        instance = new MessageStoreRegistry();
      }
    }
    return instance;
  }

  private MessageStoreRegistry() {
    summaryStore = new ConversationSummaryStore();
    messageStores = new HashMap<>();
    detailStore = new ConversationDetailCache();
  }


  public MessageStore getMessageStore(String conversationKey) {
    synchronized (lock) {
      // Stores are made on first request and kept, so every caller asking for the same key, such
      // as the reply job and the message screen, works with the same store.
      if (!messageStores.containsKey(conversationKey)) {
        messageStores.put(conversationKey, new ConversationMessageStore());
      }
      return messageStores.get(conversationKey);
    }
  }

  public ConversationDetailStore getDetailStore() {
    return detailStore;
  }
}
