/*
 * Contract for adding and removing listeners: singly, by class, or all.
 */
package com.zallato.reader.infrastructure;

public interface IObservable {
	<L> void addListener(L listener);

	<L> void removeListener(L listener);

	<L> void removeListeners(Class<L> clazz);

	void removeAllListeners();

}
