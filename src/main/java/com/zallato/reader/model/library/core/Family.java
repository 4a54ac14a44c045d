package com.zallato.reader.model.library.core;

/**
 * A family reference of the catalog response; only used as a list element type.
 */
public class Family {
}
