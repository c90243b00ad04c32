/*
 * Lets stores register and drop java.util.Observer listeners.
 */
package com.garlevio.android.voicestorm.messaging;

import java.util.Observer;

interface ObservableSource {
	void addObserver(Observer observer);
	void removeObserver(Observer observer);
}
