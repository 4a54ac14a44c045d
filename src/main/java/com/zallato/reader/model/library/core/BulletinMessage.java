package com.zallato.reader.model.library.core;

/**
 * A server bulletin; only used as a list element type.
 */
public class BulletinMessage {
}
