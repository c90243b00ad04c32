/*
 * Keyed store: add or put an item, returning its id, or list all.
 */
package com.garlevio.android.voicestorm.messaging;

import java.io.Serializable;
import java.util.List;

interface Store<ID extends Serializable, T> {

	ID add(T item);

	ID put(T item);

	List<T> getAll();
}
