/*
 * Positioned piece of page content, named by its key and typed by a string. Geometry, stacking
 * order and display flags are kept as properties under reserved names resolved through QPDocument,
 * so they read back through QPContent's parsing getters. The overlay links to its page when added
 * to a QPOverlayCollection and drops that link on any removal.
 */
package com.zallato.reader.model.book.core;

public class QPOverlay extends QPContent {

	private QPPage page;

	private String type;

	private String label;

	protected QPOverlay(String name, String type) {
		this.key = name;
		this.setType(type);
	}

	/**
	 * Prefers the label and falls back to the key, so an unlabelled overlay keyed "title" shows
	 * "title".
	 */
	String displayName() {
		return (null != this.getLabel()) ? this.getLabel() : this.key;
	}

	/**
	 * Missing geometry reads as 0.0; setLeft(10) stores "10.0", and left() then returns 10.0.
	 */
	public double left() {
		return super.getDoubleWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedLeft));
	}

	void setLeft(double left) {
		super.setDouble(left, QPDocument.stringByReservedName(QPReservedName.QPReservedLeft));
	}

	public double top() {
		return super.getDoubleWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedTop));
	}

	void setTop(double top) {
		super.setDouble(top, QPDocument.stringByReservedName(QPReservedName.QPReservedTop));
	}

	public double width() {
		return super.getDoubleWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedWidth));
	}

	void setWidth(double width) {
		super.setDouble(width, QPDocument.stringByReservedName(QPReservedName.QPReservedWidth));
	}

	public double height() {
		return super.getDoubleWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedHeight));
	}

	void setHeight(double height) {
		super.setDouble(height, QPDocument.stringByReservedName(QPReservedName.QPReservedHeight));
	}

	/**
	 * Read with Integer.parseInt, so a stored value such as "2.0" throws NumberFormatException;
	 * setZ_index writes plain integers such as "2".
	 */
	public int z_index() {
		return super.getIntegerWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedZIndex));
	}

	void setZ_index(int zIndex) {
		super.setInteger(zIndex, QPDocument.stringByReservedName(QPReservedName.QPReservedZIndex));
	}

	@SuppressWarnings("rawtypes")
	void didAddIntoCollection(QPCollection collection) {
		if (collection instanceof QPOverlayCollection) {
			this.setPage(((QPOverlayCollection) collection).getPage());
		}
	}

	@SuppressWarnings("rawtypes")
	void didRemoveFromCollection(QPCollection collection) {
		this.setPage(null);
	}

	void compare() {

	}

	static QPOverlay overlayWithName(String name, String type) {
		return new QPOverlay(name, type);
	}

	public QPPage getPage() {
		return page;
	}

	public void setPage(QPPage page) {
		this.page = page;
	}

	public String getType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}

	/**
	 * The override keeps its own label field, so QPContent's label field is not set for overlays
	 * through these methods; setLabel also becomes public here.
	 */
	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * True only when the stored text is "true" in any letter case; an absent property means false.
	 */
	public boolean isPassive() {
		return super.getBooleanWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedIsPassive));
	}

	public boolean isFullScreenMode() {
		return super.getBooleanWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedFullScreenModeEnabled));
	}

	/**
	 * These style and super-overlay values are returned as raw text, or null when the property is
	 * absent.
	 */
	public String getBackgroundColor() {
		return super.getStringWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedBackgroundColor));
	}

	public String getBackgroundOpacity() {
		return super.getStringWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedBackgroundOpacity));
	}

	public String getSuperOverlay() {
		return super.getStringWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedSuperOverlay));
	}

	public String getSuperOverlayStateId() {
		return super.getStringWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedSuperOverlayStateId));
	}

	public String getHasReversibleAction() {
		return super.getStringWithName(QPDocument.stringByReservedName(QPReservedName.QPReservedHasreversibleAction));
	}

}
