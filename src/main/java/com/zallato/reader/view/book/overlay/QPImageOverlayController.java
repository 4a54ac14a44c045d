/*
 * Shows an image overlay whose picture can change with its state. initResources reads a state's
 * "content" property into a QPImageInfo. createView builds the QPImageViewContainer from state 0,
 * and stateInstantiation swaps in the image of another state. instantiateState then wraps the
 * container's scale and offset in a QPTransform for that state.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;
import com.zallato.reader.view.book.share.QPStateInfo;
import com.zallato.reader.view.book.share.QPTransform;

public class QPImageOverlayController extends QPOverlayController {
	private QPImageViewContainer image;
	
	public QPImageOverlayController(QPOverlayContext context,
			Context mContext) {
		super(context, mContext);
	}
	
	/**
	 * 读取指定 State 的 content 图片信息，没有 content 时返回 null
	 * 
	 * @param stateIndex State 标签获得地顺序
	 * @return QPImageInfo 返回的是对象值
	 */
	public QPImageInfo initResources(int stateIndex) {
		QPState qpState = context.states.get(stateIndex);

		QPProperty property = (QPProperty) qpState.item.dictionary.objectByKey("content");
		
		QPImageInfo imageInfo = null;
		if (property != null) {
			imageInfo = new QPImageInfo();
			// Only the resource name is stored; QPImageView joins it to the resource path when it
			// reads the file.
			imageInfo.imageURL = property.item.getReference().context.getResourceName();
	         // Option 0 is taken as the width and option 1 as the height; with fewer than two options
	         // both stay 0.
	         if(property.item.getReference().options.size() > 1){
	             imageInfo.imageWidth = Float.parseFloat( (String)property.item.getReference().options.get(0).getValue());
	         	 imageInfo.imageHeight = Float.parseFloat( (String)property.item.getReference().options.get(1).getValue());
	         }
		}

		return imageInfo;
	}
	
	@Override
	public View createView() {
		// The first image comes from state 0; if that state has no content, the container receives
		// null.
		QPImageInfo imageInfo = this.initResources(0);
		
		image = new QPImageViewContainer(mContext, this, imageInfo, false);
		return image;
	}

	@Override
	public View stateInstantiation(Integer stateIndex) {
		QPImageInfo imageInfo = this.initResources(stateIndex);
		// A state without content keeps the image already shown.
		if (imageInfo != null) {
			((QPImageViewContainer) view).updateBitmap(imageInfo);
			((QPImageViewContainer) view).changeImageToNormalScreen();
		}

		return view;
	}

	@Override
	public QPStateInfo instantiateState(int stateIndex) {
		QPImageViewContainer imageViewContainer = (QPImageViewContainer) this.stateInstantiation(stateIndex);

		// Scale and offset are read after the bitmap update, so the transform matches the new
		// state's image.
		PointF scale = imageViewContainer.getSubScale();
		PointF offset = imageViewContainer.getSubOffset();
		QPTransform transform = QPTransform.instantiateWithScale(scale.x, scale.y, offset.x, offset.y);
		QPStateInfo stateInfo = QPStateInfo.stateInfoWithView(imageViewContainer, transform);
		return stateInfo;
	}

	@Override
	public void viewWillDisappear() {
		if(image != null){
			// The bitmap is released before the base class handles the disappearance.
			image.recycleBitmap();
		}
		super.viewWillDisappear();
	}
}
