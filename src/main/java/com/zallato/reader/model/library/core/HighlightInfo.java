/*
 * Value holder for one highlight rectangle: float position and size plus the covered text, all set
 * and read through plain accessors.
 */
package com.zallato.reader.model.library.core;

/**
 * One rectangle of a highlight on its page, with the text it covers.
 */
public class HighlightInfo {
	/**
	 * x and y give the rectangle's origin, and width and height extend from it, in the same units
	 * as the page that placed it.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	private String text;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
