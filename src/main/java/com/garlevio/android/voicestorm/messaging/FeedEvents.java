package com.garlevio.android.voicestorm.messaging;

import java.util.Observable;

/**
 * The observers of one messaging store. Every notification reaches them; the event says what
 * changed (type 0 created, 3 deleted, 6 updated), the object itself and the id it concerns.
 */
public class FeedEvents extends Observable {

	@Override
	public void notifyObservers(Object event) {
		setChanged();
		super.notifyObservers(event);
	}

	public static class FeedAdapter {
		public final int type;
		public final Object payload;
		public final String id;

		public FeedAdapter(int type, Object payload, String id) {
			this.type = type;
			this.payload = payload;
			this.id = id;
		}
	}
}
