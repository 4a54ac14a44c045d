/*
 * Names the nine attribute kinds an outline or page entry can carry.
 */
package com.zallato.reader.model.book.core;

public enum QPAttributeKind {
  QPAttributeName, QPAttributePage, QPAttributeType,
  QPAttributeTitle, QPAttributeNumber, QPAttributeParent,
  QPAttributeTarget, QPAttributeIsLeaf, QPAttributeDesc
}
