/*
 * Holds the messages of one conversation in a map and reports each change to observers as a typed
 * event: 0 when a message is added, 6 when one is updated or replaced. getAll returns a fresh copy
 * sorted by creation date. put chooses between add and update by message id, and replace lets a
 * message kept under a temporary id give way to the server's version while observers learn the old
 * id.
 */
package com.garlevio.android.voicestorm.messaging;

import android.util.Log;

import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Messages of one conversation keyed by conversationMessageId. Access is synchronized on the store.
 */
class ConversationMessageStore implements MessageStore {


	private static final String logTag = ConversationMessageStore.class.getSimpleName();


	FeedEvents observers = new FeedEvents();
	Map< String, DsApiConversationMessage> messages = new HashMap<>();


	public ConversationMessageStore() {
		
	}

	@Override
	public void addObserver(Observer observer) {
		observers.addObserver(observer);
	}

	@Override
	public void removeObserver(Observer observer) {
		observers.deleteObserver(observer);
	}


	public synchronized String add(DsApiConversationMessage message) {
		messages.put(message.conversationMessageId, message);
		// The event is sent while the store's lock is held, from whatever thread called add.
		observers.notifyObservers( new FeedEvents.FeedAdapter(0,  message, message.conversationId));
		Log.d(logTag, "create " + message.conversationMessageId);
		return message.conversationMessageId;
	}



	@Override
	public synchronized List<DsApiConversationMessage> getAll() {
		Iterator<DsApiConversationMessage> it = messages.values().iterator();

		// Kept only for the log line below.
		int dbgCount = messages.values().size();

		List<DsApiConversationMessage> result;
		result = new ArrayList<>();

		while(it.hasNext()) {
			result.add(it.next());
		}

		// sort ascending.
		Collections.sort(result, new Comparator<DsApiConversationMessage>(){
			@Override
			public int compare(DsApiConversationMessage lhs, DsApiConversationMessage rhs) {
				return compareMessages(lhs, rhs);
			}

			public int compareMessages(DsApiConversationMessage lhs, DsApiConversationMessage rhs) {
				// Oldest first, as the view stacks from the end. Messages from 10:00 and 10:05
				// come out as 10:00, then 10:05. A null createdDate throws.
				return lhs.createdDate.compareTo(rhs.createdDate);
			}
		});

		Log.d(logTag, "findAll" + dbgCount);
		return result;
	}

	public synchronized String update(DsApiConversationMessage updatedMessage) {
		messages.put(updatedMessage.conversationMessageId, updatedMessage);
		// The event carries the message id, which the message screen uses to find the row to swap.
		observers.notifyObservers( new FeedEvents.FeedAdapter(6,  updatedMessage, updatedMessage.conversationMessageId));
		Log.d(logTag, "update " + updatedMessage.conversationMessageId);
		return updatedMessage.conversationMessageId;
	}


	public String put(DsApiConversationMessage message) {
		String messageId;
		// The check and the write share one lock, so two threads putting the same new id cannot
		// both take the add path.
		synchronized (this) {
			messageId = message.conversationMessageId;
			if (messages.containsKey(messageId)) {
				update(message);
			} else {
				add(message);
			}
		}
		return messageId;
	}

	@Override
	public synchronized void replace(String idToReplace, DsApiConversationMessage newMessage) {
		// A known id is removed before the new message goes in under its own id, and the event
		// names the old id so a viewer can find the row it held. For example, replacing "-123"
		// with a server message "m9" leaves only "m9" in the map and sends a type 6 event with id
		// "-123". An unknown id falls back to add.
		if(messages.containsKey(idToReplace)) {
			messages.remove(idToReplace);
			messages.put(newMessage.conversationMessageId, newMessage);
			observers.notifyObservers(new FeedEvents.FeedAdapter(6, newMessage, idToReplace));
			Log.d(logTag, "update " + newMessage.conversationMessageId);
		} else {
			add(newMessage);
		}
	}
}
