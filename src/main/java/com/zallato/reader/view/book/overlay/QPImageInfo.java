package com.zallato.reader.view.book.overlay;

/**
 * 表示 Overlay 上某一个 State 下所对应的 Image。
 * 
 * <pre>
 * -> <Content>
 *     <Image location="image_narrow.png">
 *         <Option name="width" value="245" unit="px"/>
 *         <Option name="height" value="85" unit="px"/>
 *     </Image>
 *     
 *     <Description>
 *      This is the image for conent.
 *     </Description>
 *  </Content>
 * </pre>
 * 
 */
public class QPImageInfo {
	/**
	 * location="image_narrow.png"，即图片资源名
	 */
	public String imageURL;
	/**
	 * Image 的 width 大小
	 */
	public float imageWidth;
	/**
	 * Image 的 Height 大小
	 */
	public float imageHeight;
}
