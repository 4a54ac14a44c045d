/*
 * Builds a two-level table of contents from the document outline held by QPSingleton, shows it in
 * an expandable list, and turns taps on chapters or sections into page changes on the ReaderView
 * before asking the parent QPTocView to run its animation. setupOutlines fills the first-level
 * list, the second-level map and a page-to-thumbnail map, and the adapter is then built over those
 * same collections. On larger tablets each thumbnail is loaded asynchronously into
 * thumbImagesBitmap, which is handed to the adapter, with one list refresh per loaded image.
 * updateContentList expands the group that holds the displayed page, or the nearest earlier entry,
 * and passes both pages to the adapter for highlighting.
 */
package com.zallato.reader.view.book.toc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zallato.reader.R;
import com.zallato.reader.model.book.core.QPOutlineCollection;
import com.zallato.reader.model.book.core.QPPageOutline;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.ReaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class QPContentListView extends ExpandableListView {

	private Vector<QPOutlineItem> outlines = new Vector<QPOutlineItem>();

	private List<QPOutlineItem> fisrtLevelOutLines = new ArrayList<QPOutlineItem>();

	/**
	 * Children of each first-level entry, keyed by the parent's page as a string, so two parents
	 * on the same page share one key and the later one wins.
	 */
	private HashMap<String, List<QPOutlineItem>> secondLevelOutLines = new HashMap<String, List<QPOutlineItem>>();

	private QPOutlineAdapter adapter;

	/**
	 * Page number to thumbnail resource; a section on the same page as its chapter replaces the
	 * chapter's entry.
	 */
	private HashMap<Integer, String> thumbImages = new HashMap<Integer, String>();

	private AsyncImageLoader imageLoder;

	/**
	 * Filled by the image callback, one bitmap per page, after the view is already showing.
	 */
	private HashMap<Integer, Bitmap> thumbImagesBitmap = new HashMap<Integer, Bitmap>();

	private QPTocView parent;

	private int bookId;
	
	private ReaderView readerView;
	
	/**
	 * Zero-based page of the nearest entry before the displayed page when no entry matches it
	 * exactly; -1 otherwise.
	 */
	private int redPage;
	
	/**
	 * Group opened by expendCurrentGroup, or -1 when the displayed page comes before every entry.
	 */
	private int expendGroupId;

	@SuppressWarnings("deprecation")
	public QPContentListView(Context c, final ReaderView readerView,final QPTocView parent,
			boolean isLargerTabletDevice, int bookId) {
		super(c);
		this.bookId = bookId;
		this.readerView = readerView;
		this.parent = parent;
		AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
		this.setLayoutParams(pa);
		// Fills the collections before the adapter is built over them.
		setupOutlines();
		adapter = new QPOutlineAdapter(LayoutInflater.from(c), outlines,
				fisrtLevelOutLines, secondLevelOutLines, isLargerTabletDevice,
				thumbImages);
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setAdapter(adapter);
		this.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Outline pages are one-based and view indices zero-based, so an entry on page 5
				// shows index 4.
				readerView.setDisplayedViewIndex(adapter.getOutlineItem(
						groupPosition, childPosition).page - 1);
				QPContentListView.this.parent.startTocAnimation();
				return true;
			}
		});
		
		this.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A child position of -1 asks the adapter for the group's own entry.
				readerView.setDisplayedViewIndex(adapter.getOutlineItem(groupPosition, -1).page - 1);
				QPContentListView.this.parent.startTocAnimation();
				// Returning true skips the default expand toggle; collapsing as well makes a tap
				// on a chapter only jump to it.
				QPContentListView.this.collapseGroup(groupPosition);
				return true;
			}
		});
		
		this.setChildDivider(getResources().getDrawable(R.color.line));
		this.setGroupIndicator(null);
		this.setClickable(true);
		this.setOnGroupExpandListener(new OnGroupExpandListener() { 
            @Override 
            public void onGroupExpand(int groupPosition) {
         
            	// Collapses every other group so at most one stays open.
            	for(int i = 0;i < adapter.getGroupCount(); i++)
                {
                    if(groupPosition != i)
                    {
                        collapseGroup(i);
                    }
                }
                
            }
            
        });
		// On smaller devices no thumbnails are fetched and the bitmap map is never given to the
		// adapter.
		if (isLargerTabletDevice) {
			imageLoder = new AsyncImageLoader(this.imageLoaderCallBack);
			loadImages();
			adapter.setThumbImagesMap(thumbImagesBitmap);
		}
	}

	/**
	 * 加载图片
	 * */
	private void loadImages() {
		if (thumbImages != null && thumbImages.size() > 0) {
			Iterator<Map.Entry<Integer, String>> iter = thumbImages.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				int key = Integer.parseInt(entry.getKey().toString());
				String val = entry.getValue();
				// Each request carries its page so the callback can store the bitmap under that
				// page.
				imageLoder.loadTocImage(String.valueOf(bookId), val, key);
			}

		}
	}

	/**
	 * 初始化ListView
	 * */
	private void initListView() {
		this.invalidate();
	}

	AsyncImageLoader.ImageLoaderCallback imageLoaderCallBack = new AsyncImageLoader.ImageLoaderCallback() {

		@Override
		public void onImageLoaded(Bitmap image, ImageView imageView) {
		}

		@Override
		public void onImageLoaded(Bitmap image, int page) {
			// Every loaded image triggers its own refresh, so ten thumbnails mean ten redraws.
			thumbImagesBitmap.put(page, image);
			adapter.notifyDataSetChanged();
			initListView();
		}

	};
	
	/**
	 * 展开当前选中节点所在节组并且选中当前节点
	 * */
	public void expendCurrentGroup(){
		// Walks groups and their children in list order, recording each entry's zero-based page
		// and a label of the form "group-" or "group-child". A match on a group header ends the
		// whole scan; a match on a child ends only that group's children.
		boolean flag = false;
		redPage = -1;
		
		int groupCount = adapter.getGroupCount();
		int currentPage = readerView.getDisplayedViewIndex();
		List<String> positonList = new ArrayList<String>();
		List<Integer> pageNum = new ArrayList<Integer>();
		for(int i = 0;i < groupCount;i++){
			positonList.add(i + "-");
			pageNum.add(adapter.getOutlineItem(i, -1).page - 1);
			if((adapter.getOutlineItem(i, -1).page - 1) == currentPage){
				expandGroup(i);
				expendGroupId = i;
				flag = true;
				break;
			}
			for(int j = 0;j < adapter.getChildrenCount(i);j++){
				positonList.add(i + "-" + j);
				pageNum.add(adapter.getOutlineItem(i, j).page - 1);
				if((adapter.getOutlineItem(i, j).page - 1) == currentPage){
					expandGroup(i);
					flag = true;
					expendGroupId = i;
					break;
				}
			}
		}
		
		// Without an exact match the lists hold every entry. If the displayed page lies strictly
		// between two consecutive recorded pages, the earlier one wins: pages 0, 4, 9 and
		// displayed page 6 give redPage 4. A page past the last entry takes the last one. The
		// group comes from the label text before its last '-', so "2-3" and "2-" both give 2.
		if(!flag){
			expendGroupId = -1;
			for(int k = 0;k < pageNum.size();k++){
				if(k < pageNum.size() - 1 && (currentPage > pageNum.get(k)) && (currentPage < pageNum.get(k + 1))){
					redPage = pageNum.get(k);
					expendGroupId =Integer.valueOf(positonList.get(k).substring(0,positonList.get(k).lastIndexOf("-")));
					
				}
				if(currentPage > pageNum.get(pageNum.size() - 1)){
					redPage = pageNum.get(pageNum.size() - 1);
					expendGroupId =Integer.valueOf(positonList.get(pageNum.size() - 1).substring(0,positonList.get(pageNum.size() - 1).lastIndexOf("-")));
					
				}
			}
			if(expendGroupId != -1)
				expandGroup(expendGroupId);
	    }
	}

	/**
	 * 选中展开的父节点
	 * */
	@Override
	public void setSelectedGroup(int groupPosition) {
			super.setSelectedGroup(groupPosition);
	}

	@Override
	public void setSelectionFromTop(int index, int y) {
		super.setSelectionFromTop(index, y);
	}

	/**
	 * 建立目录
	 */
	public void setupOutlines() {
		// Without an outline every collection stays empty and the list shows nothing.
		if (QPSingleton.getSinglton().doucument.getPageOutline() == null)
			return;
		QPOutlineCollection outlineCollection = QPSingleton.getSinglton().doucument
				.getPageOutline().outlines;
		for (int i = 0; i < outlineCollection.size(); i++) {
			QPPageOutline firstLevelOutline = (QPPageOutline) outlineCollection
					.get(i);
			QPOutlineItem item = QPOutlineItem.parseOutline(firstLevelOutline);
			this.outlines.addElement(item); // 一级目录对象
			this.fisrtLevelOutLines.add(item); // 一级目录列表
			this.thumbImages.put(item.page, item.thumbnailResource); // 一级目录封面
			if ((firstLevelOutline.outlines != null)
					&& (firstLevelOutline.outlines.size() > 0)) {
				List<QPOutlineItem> tempList = new ArrayList<QPOutlineItem>();
				for (int j = 0; j < firstLevelOutline.outlines.size(); j++) {
					QPPageOutline secondLevelOutLine = (QPPageOutline) firstLevelOutline.outlines
							.get(j);
					QPOutlineItem innerItem = QPOutlineItem
							.parseOutline(secondLevelOutLine);
					this.thumbImages.put(innerItem.page,innerItem.thumbnailResource); // 二级目录封面
					tempList.add(innerItem); // 二级目录列表
				}
				// Stored only when the entry has children.
				this.secondLevelOutLines.put(String.valueOf(item.page),
						tempList); // 当前二级目录统一放置在其父节点目录中

			}
		}
	}

	/**
	 * expendCurrentGroup must run first because it sets expendGroupId and redPage, which the next
	 * two calls read.
	 */
	public void updateContentList() {
		expendCurrentGroup();
		setSelectedGroup(expendGroupId);
		adapter.updateCurrentSelection(readerView.getDisplayedViewIndex(),redPage);
		adapter.notifyDataSetChanged();
		
	}

}
