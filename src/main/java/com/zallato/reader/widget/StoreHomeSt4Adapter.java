/*
 * Supplies the pages for a horizontal store carousel. Each list position holds one ElementGroup of
 * up to four elements, and getView inflates a four-image layout and fills each slot from its
 * element. A slot shows the element's bitmap when one is held and not recycled. Otherwise the slot
 * is cleared and an AsyncImageLoader is started whose callback later sets the loaded bitmap into
 * that same slot. Slots whose element is null are not touched, so they keep whatever the layout
 * gives them.
 */
package com.zallato.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.ElementGroup;
import com.zallato.reader.util.AsyncImageLoader;

import java.util.List;

public class StoreHomeSt4Adapter extends BaseAdapter{

	AsyncImageLoader imageLoader = null;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ElementGroup> mElementGroupList;
	
	/**
	 * Needs a Context that provides the layout inflater service. The list is kept by reference, so
	 * later changes to it change what getCount and getItem report.
	 */
	public StoreHomeSt4Adapter (Context context, List<ElementGroup> elementList) {
		
		mContext = context;
		mElementGroupList = elementList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mElementGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mElementGroupList.get(position);
	}

	/**
	 * The position itself serves as the id, so an id stays tied to an item only while the list
	 * order is unchanged.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is not reused: every call inflates a new layout with no parent and builds a new
	 * holder, so a callback started for an earlier view writes only into that earlier view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ElementGroup panel = mElementGroupList.get(position);
		// The holder is final so the anonymous callbacks below can capture it and reach the slot
		// they were started for.
		final SectionViewItem viewItem = new SectionViewItem();
		View view = mInflater.inflate(R.layout.store_home_st4_view_item, null);
		
		viewItem.image1 = (ReaderImageView)view.findViewById(R.id.store_home_st4_item_img1);
		viewItem.image2 = (ReaderImageView)view.findViewById(R.id.store_home_st4_item_img2);
		viewItem.image3 = (ReaderImageView)view.findViewById(R.id.store_home_st4_item_img3);
		viewItem.image4 = (ReaderImageView)view.findViewById(R.id.store_home_st4_item_img4);
		
		// Use the cached bitmap if present, otherwise load it asynchronously
		if(panel.getElement1() != null){
			// A recycled bitmap can no longer be drawn, so it counts as missing and leads to a
			// reload.
			if(panel.getElement1().getImage() != null && !panel.getElement1().getImage().isRecycled())
			{
				viewItem.image1.setImageBitmap(panel.getElement1().getImage());
			}
			else{
				// Cleared first so the slot shows nothing while the download runs.
				viewItem.image1.setImageBitmap(null);
				AsyncImageLoader imageLoader = new AsyncImageLoader(new AsyncImageLoader.ImageLoaderCallback() {
					
					@Override
					public void onImageLoaded(Bitmap imageDrawable, int actionId) {
						// Guards the late result: a null or recycled bitmap leaves the slot empty.
						if(imageDrawable != null && !imageDrawable.isRecycled()){
							viewItem.image1.setImageBitmap(imageDrawable);
						}
					}

					// The overload taking an ImageView has an empty body here, so a result
					// delivered through it changes nothing in this view.
					@Override
					public void onImageLoaded(Bitmap imageDrawable,
							ImageView imageView) {
						
					}
				});
				// The reference target id becomes a string by concatenation with "", so 1234
				// becomes "1234". The last argument is the action id handed to the loader.
				imageLoader.loadAndDownloadImage(panel.getElement1().getReferenceTargetId()+"",panel.getElement1().getSource(),panel.getElement1().getSourceType(),0);
			}
		}
		
		if(panel.getElement2() != null){
			if(panel.getElement2().getImage() != null && !panel.getElement2().getImage().isRecycled())
			{
				viewItem.image2.setImageBitmap(panel.getElement2().getImage());
			}
			else{
				viewItem.image2.setImageBitmap(null);
				AsyncImageLoader imageLoader = new AsyncImageLoader(new AsyncImageLoader.ImageLoaderCallback() {
					
					@Override
					public void onImageLoaded(Bitmap imageDrawable, int actionId) {
						if(imageDrawable != null && !imageDrawable.isRecycled()){
							viewItem.image2.setImageBitmap(imageDrawable);
						}
					}

					@Override
					public void onImageLoaded(Bitmap imageDrawable,
							ImageView imageView) {
						
					}
				});
				// Follows the same path as the first slot with its own action id. The callback
				// does not read the id, so a result reaches its slot through the captured holder
				// alone.
				imageLoader.loadAndDownloadImage(panel.getElement2().getReferenceTargetId()+"",panel.getElement2().getSource(),panel.getElement2().getSourceType(),2);
			}
		}
		
		if(panel.getElement3() != null){
			if(panel.getElement3().getImage() != null && !panel.getElement3().getImage().isRecycled())
			{
				viewItem.image3.setImageBitmap(panel.getElement3().getImage());
			}
			else{
				viewItem.image3.setImageBitmap(null);
				AsyncImageLoader imageLoader = new AsyncImageLoader(new AsyncImageLoader.ImageLoaderCallback() {
					
					@Override
					public void onImageLoaded(Bitmap imageDrawable, int actionId) {
						if(imageDrawable != null && !imageDrawable.isRecycled()){
							viewItem.image3.setImageBitmap(imageDrawable);
						}
					}

					@Override
					public void onImageLoaded(Bitmap imageDrawable,
							ImageView imageView) {
						
					}
				});
				imageLoader.loadAndDownloadImage(panel.getElement3().getReferenceTargetId()+"",panel.getElement3().getSource(),panel.getElement3().getSourceType(),3);
			}
		}
		
		if(panel.getElement4() != null){
			if(panel.getElement4().getImage() != null && !panel.getElement4().getImage().isRecycled())
			{
				viewItem.image4.setImageBitmap(panel.getElement4().getImage());
			}
			else{
				viewItem.image4.setImageBitmap(null);
				AsyncImageLoader imageLoader = new AsyncImageLoader(new AsyncImageLoader.ImageLoaderCallback() {
					
					@Override
					public void onImageLoaded(Bitmap imageDrawable, int actionId) {
						if(imageDrawable != null && !imageDrawable.isRecycled()){
							viewItem.image4.setImageBitmap(imageDrawable);
						}
					}

					@Override
					public void onImageLoaded(Bitmap imageDrawable,
							ImageView imageView) {
						
					}
				});
				imageLoader.loadAndDownloadImage(panel.getElement4().getReferenceTargetId()+"",panel.getElement4().getSource(),panel.getElement4().getSourceType(),4);
			}
		}
		
		return view;
	}
	
	/**
	 * Holds the four image views of one inflated page. getView creates one instance per call.
	 */
	private class SectionViewItem{
		
		private ReaderImageView image1;
		
		private ReaderImageView image2;
		
		private ReaderImageView image3;
		
		private ReaderImageView image4;
		
		
	}

}
