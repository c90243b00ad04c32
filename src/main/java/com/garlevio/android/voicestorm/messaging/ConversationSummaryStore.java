/*
 * Keeps conversation summaries in memory by conversationId and notifies observers on each write.
 * The shared INSTANCE is the one the list request writes to and the list screen reads from, and
 * getAll returns an unsorted copy.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversationSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/*
 * An in memory data store for conversation summaries. Access is synchronized on the store.
 */
public class ConversationSummaryStore implements ConversationSummaryStoreType {

	FeedEvents observers = new FeedEvents();
	Map< String, DsApiConversationSummary> summaries = new HashMap<>();

	private static final ConversationSummaryStore INSTANCE = new ConversationSummaryStore();

	public static ConversationSummaryStore getInstance() {return INSTANCE;}


	@Override
	public void addObserver(Observer observer) {
		observers.addObserver(observer);
	}

	@Override
	public void removeObserver(Observer observer) {
		observers.deleteObserver(observer);
	}


	public synchronized String add(DsApiConversationSummary summary) {
		summaries.put(summary.conversationId, summary);
		// Replacing an existing summary still sends a type 0 event, and the event is sent with the
		// store's lock held.
		observers.notifyObservers( new FeedEvents.FeedAdapter(0,  summary, summary.conversationId));
		return summary.conversationId;
	}

	public String put(DsApiConversationSummary summary) {
		// Same as add: there is no separate update path.
		return add(summary);
	}

	@Override
	public synchronized List<DsApiConversationSummary> getAll() {
		Iterator<DsApiConversationSummary> it = summaries.values().iterator();
		List<DsApiConversationSummary> result;
		result = new ArrayList<>();
		while(it.hasNext()) {
			result.add(it.next());
		}

		return result;
	}
}
