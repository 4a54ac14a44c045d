/*
 * Holds a horizontal and vertical scale plus an x and y offset; instantiateWithScale fills all
 * four in that argument order.
 */
package com.zallato.reader.view.book.share;

public class QPTransform {
	public float xScale;
	public float yScale;
	public float xOffset;
	public float yOffset;

	public static QPTransform instantiateWithScale(float xScale,float yScale,float xOffset,float yOffset)
	{
		QPTransform transform = new QPTransform();
		transform.xScale = xScale;
		transform.yScale = yScale;
		transform.xOffset = xOffset;
		transform.yOffset =yOffset;
		
		return transform;
	}
}
