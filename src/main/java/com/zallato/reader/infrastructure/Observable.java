/*
 * Keeps listeners of any type in one list, with every access synchronized on that list; adding
 * skips a listener already present by equals, and lookups filter by class.
 */
package com.zallato.reader.infrastructure;

import java.util.ArrayList;
import java.util.List;

public class Observable{


	private final List<Object> mListeners = new ArrayList(4);

	public <L> boolean addListener(L listener) {
		synchronized (this.mListeners) {
			boolean addSuccess = !this.mListeners.contains(listener);
			if (addSuccess) {
				addSuccess = this.mListeners.add(listener);
			}
			return addSuccess;
		}
	}

	public <L> void removeListener(L listener) {
		synchronized (this.mListeners) {
			if (this.mListeners.contains(listener))
				this.mListeners.remove(listener);
		}
	}

	/**
	 * Builds a new list under the lock, so callers can iterate the result while other threads add
	 * or remove listeners.
	 */
	public <L> List<L> getListeners(Class<L> type) {
		List<L> resultListeners = new ArrayList();
		synchronized (this.mListeners) {
			for (Object listener : this.mListeners) {
				if (type.isInstance(listener)) {
					resultListeners.add(type.cast(listener));
				}
			}
		}
		return resultListeners;
	}

	public void removeAll() {
		synchronized (this.mListeners) {
			this.mListeners.clear();
		}
	}

	public <L> void removeListeners(Class<L> type) {
		synchronized (this.mListeners) {
			// getListeners takes the same lock again on this thread, which Java's reentrant
			// monitors allow.
			this.mListeners.removeAll(getListeners(type));
		}
	}

}
