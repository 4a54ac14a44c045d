package com.zallato.reader.infrastructure;

/**
 * Generic listener registry contract keyed by listener type.
 */
public abstract interface IObservable {
	<L> void addListener(L paramL);

	<L> void removeListener(L paramL);

	<L> void removeListeners(Class<L> paramClass);

	void removeAllListeners();

}
