/*
 * Caches full conversation records in memory by conversationId and tells observers about each one
 * stored. add and put both write to the map and send a type 0 event carrying the conversation and
 * its id, and getAll hands back a copy of the values.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

class ConversationDetailCache implements ConversationDetailStore {

	FeedEvents observers = new FeedEvents();
	Map< String, DsApiConversation> conversations = new HashMap<>();


	protected ConversationDetailCache() {
	}

	@Override
	public void addObserver(Observer observer) {
		observers.addObserver(observer);
	}

	@Override
	public void removeObserver(Observer observer) {
		observers.deleteObserver(observer);
	}


	public String add(DsApiConversation conversation) {
		conversations.put(conversation.conversationId, conversation);
		// A conversation already in the map is replaced, yet observers still get the same type 0
		// event as for a new one.
		observers.notifyObservers( new FeedEvents.FeedAdapter(0,  conversation, conversation.conversationId));
		return conversation.conversationId;
	}

	public String put(DsApiConversation conversation) {
		return add(conversation);
	}

	@Override
	public List<DsApiConversation> getAll() {
		Iterator<DsApiConversation> it = conversations.values().iterator();
		List<DsApiConversation> result;
		result = new ArrayList<>();
		while(it.hasNext()) {
			result.add(it.next());
		}

		return result;
	}
}
