/*
 * Names sixteen state kinds: single kinds such as page, overlay and property, plus their list and
 * outline forms. Declaration order fixes each constant's ordinal.
 */
package com.zallato.reader.model.book.core;

public enum QPStateType
{
	QPStateDict,
	QPStatePage,

	QPStateArray,
	QPStateOption,
	QPStateString,
	QPStateOverlay,
	QPStateProperty,
	
	QPStatePageList,
	QPStateQuickPage,
	QPStateContentRef,
	QPStateOverlayList,
	QPStatePageOutline,
	QPStatePropertyList,

	QPStateOverlayOutline,
	QPStatePageOutlineList,
	QPStateOverlayOutlineList
}
