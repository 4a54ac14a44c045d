/*
 * The four item kinds that QPItem.itemByType maps to concrete subclasses.
 */
package com.zallato.reader.model.book.core;

public enum QPItemType {
	QPItemArray, QPItemString, QPItemReference, QPItemDictionary
}
