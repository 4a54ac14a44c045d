/*
 * Fixed list of fourteen reserved-name constants; they carry no fields, so each constant's
 * identity and ordinal are all it holds.
 */
package com.zallato.reader.model.book.core;

public enum QPReservedName
{
	QPReservedTop,
	QPReservedLeft,
	QPReservedWidth,
	QPReservedHeight,
	QPReservedCatalog,
	QPReservedZIndex,
	QPReservedPageIndex,
	QPReservedIsPassive,
	QPReservedFullScreenModeEnabled,
	QPReservedBackgroundColor,
	QPReservedBackgroundOpacity,
	QPReservedSuperOverlay,
	QPReservedSuperOverlayStateId,
	QPReservedHasreversibleAction;
}
