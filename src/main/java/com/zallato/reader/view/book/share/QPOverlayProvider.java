/*
 * Supplies a map from overlay type keys to factory class names.
 */
package com.zallato.reader.view.book.share;

import java.util.HashMap;

public interface QPOverlayProvider
{
  public abstract HashMap<String, String> factoryClasses();
}
