/*
 * Feeds an ExpandableListView a two-level outline: each group row is an entry of
 * fisrtLevelOutLines, and its children are the list stored in secondLevelOutLines under that
 * group's page number as a string (a group on page 12 looks up "12"). Each row view is inflated
 * once, its subviews are cached in a holder set as the view's tag, and the row is refilled on
 * reuse. On large screens, a non-empty thumbnail name for the page in thumbNameMap switches the
 * row to a wider indent and shows a bitmap from thumbImagesMap. updateCurrentSelection sets the
 * two zero-based pages whose rows are drawn red.
 */
package com.zallato.reader.view.book.toc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.reader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class QPOutlineAdapter extends BaseExpandableListAdapter {
	
	private final LayoutInflater mInflater;
    /**
     * Top-level entries in display order; group positions index this list directly.
     */
    private List<QPOutlineItem> fisrtLevelOutLines;
    /**
     * Child lists keyed by the parent group's page number as a string; a group whose key is absent
     * has no children.
     */
    private HashMap<String,List<QPOutlineItem>> secondLevelOutLines;
    /**
     * Zero-based page, compared against a row's one-based page minus one.
     */
    private int currenSelection;
    /**
     * Page number to thumbnail name; the code only checks whether the name is present and
     * non-empty, and only on large screens.
     */
    private HashMap<Integer, String>thumbNameMap;
    /**
     * Page number to bitmap; stays null until setThumbImagesMap is called, which must happen
     * before large-screen rows that have a thumbnail name are drawn.
     */
    private HashMap<Integer, Bitmap>thumbImagesMap;
    private int redPage;
	private boolean isLargeScreen=false;
    /**
     * Keeps references to the given collections, so later changes to them show up when rows are
     * next bound.
     */
    public QPOutlineAdapter(LayoutInflater mInflater, Vector<QPOutlineItem> items, List<QPOutlineItem> fisrtLevelOutLines,HashMap<String,List<QPOutlineItem>> secondLevelOutLines,boolean isLargeScreen,HashMap<Integer,String> thumbNameMap) {
        this.mInflater = mInflater;
        this.fisrtLevelOutLines=fisrtLevelOutLines;
    	this.secondLevelOutLines=secondLevelOutLines;
    	this.isLargeScreen=isLargeScreen;
    	this.thumbNameMap=thumbNameMap;
    }

    
    
    public HashMap<Integer, Bitmap> getThumbImagesMap() {
		return thumbImagesMap;
	}



	public void setThumbImagesMap(HashMap<Integer, Bitmap> thumbImagesMap) {
		this.thumbImagesMap = thumbImagesMap;
	}



	/**
	 * A childPosition of -1 returns the group entry itself; any other value requires a child list
	 * under the group's page key.
	 */
	public QPOutlineItem getOutlineItem(int groupPosition, int childPosition) {
    	int mapKey=fisrtLevelOutLines.get(groupPosition).page;
    	if (childPosition==-1) {
    		return fisrtLevelOutLines.get(groupPosition);
		}else {
    		return secondLevelOutLines.get(mapKey+"").get(childPosition);
		}
    }
    
    /**
     * selection is the current selection and red the red page, both zero-based, so a row on
     * one-based page 5 is highlighted when either equals 4. Returns the stored selection.
     */
    public int updateCurrentSelection(int selection,int red){
    	redPage=red;
    	currenSelection=selection;
    	return currenSelection;
    }
    
	  /**
	   * Valid only for groups where getChildrenCount is above zero, because the child list is read
	   * without a null check.
	   */
	  @Override
	  public Object getChild(int groupPosition, int childPosition) {
		  int mapKey=fisrtLevelOutLines.get(groupPosition).page;
		    return secondLevelOutLines.get(mapKey+"").get(childPosition);
	  }
	  
	  /**
	   * Ids are plain positions, which hasStableIds reports as stable.
	   */
	  @Override
	  public long getChildId(int groupPosition, int childPosition) {
	    return childPosition;
	  }

	  /**
	   * Returns 0 when no child list is stored under the group's page key, e.g. a group on page 3
	   * with no "3" entry.
	   */
	  @Override
	   public int getChildrenCount(int groupPosition) {
	    int mapKey=fisrtLevelOutLines.get(groupPosition).page;
	    int childCount=0;
	    if (secondLevelOutLines.get(mapKey+"")!=null) {
	    	childCount=secondLevelOutLines.get(mapKey+"").size();
		}
	    return childCount;
	  }
	  
	  
	  @Override
	  public Object getGroup(int groupPosition) {
	    return fisrtLevelOutLines.get(groupPosition);
	  }
	  
	  @Override
	  public int getGroupCount() {

	    return fisrtLevelOutLines.size();
	  }

	  @Override
	  public long getGroupId(int groupPosition) {

	    return groupPosition;
	  }

	  @Override
	  public View getChildView(int groupPosition, final int childPosition,
	      boolean isLastChild, View convertView, ViewGroup parent) {

		  int mapKey=fisrtLevelOutLines.get(groupPosition).page;
		  // One-based page of this child; it drives the thumbnail lookup, the page label and the
		  // highlight.
		  int pageNum=secondLevelOutLines.get(mapKey+"").get(childPosition).page;
		  
		  final ChildItemView itemView;

		  if(convertView == null){
			  convertView = mInflater.inflate(R.layout.outline_sublist,null);
			  itemView = new ChildItemView();
			  
			  itemView.subThumb    	= (ImageView)convertView.findViewById(R.id.sub_thumb);
			  itemView.subTitle    	= (TextView)convertView.findViewById(R.id.sub_title);
			  itemView.subPage   	= (TextView)convertView.findViewById(R.id.sub_page);
			  itemView.subDecs      = (TextView) convertView.findViewById(R.id.sub_decs);
			  
			  convertView.setTag(itemView);
		  }else{
			  itemView = (ChildItemView)convertView.getTag();
		  }
		  
		  // Rows are recycled, so title, page text and thumbnail are blanked before refilling.
		  // Padding and description colour are not reset here.
		  itemView.clear();
		  // Padding values are pixels; the wider indent leaves room for the thumbnail, and a
		  // missing description gets a larger top pad instead.
		  if (isLargeScreen) {
				String imageName=thumbNameMap.get(pageNum);
				if (imageName != null && !imageName.isEmpty()) {
					if (secondLevelOutLines.get(mapKey+"").get(childPosition).desc != null && !secondLevelOutLines.get(mapKey+"").get(childPosition).desc.isEmpty()) {
						itemView.subTitle.setPadding(65, 10, 0, 10);
						itemView.subDecs.setPadding(65, 10, 0, 10);
						itemView.subDecs.setText(secondLevelOutLines.get(mapKey+"").get(childPosition).desc);
					}else {
						itemView.subTitle.setPadding(65, 30, 0, 0);
						itemView.subDecs.setText("");
					}
					
					// A missing bitmap leaves the thumbnail empty, because clear() has already
					// removed any image from the reused view.
					Bitmap thumImage=thumbImagesMap.get(pageNum);
					if (thumImage != null) {
						itemView.subThumb.setImageBitmap(thumImage);
					}
				}else {
					if (secondLevelOutLines.get(mapKey+"").get(childPosition).desc != null && !secondLevelOutLines.get(mapKey+"").get(childPosition).desc.isEmpty()) {
						itemView.subTitle.setPadding(10, 10, 0, 0);
						itemView.subDecs.setPadding(10, 0, 0, 10);
						itemView.subDecs.setText(secondLevelOutLines.get(mapKey+"").get(childPosition).desc);
					}else {
						itemView.subDecs.setText("");
						itemView.subTitle.setPadding(10, 30, 0, 0);
					}
				}
			}
			itemView.subTitle.setText(secondLevelOutLines.get(mapKey+"").get(childPosition).title);
			// Pads to three digits between dashes: page 7 gives "-007-", 42 gives "-042-", 123
			// gives "-123-".
			if (pageNum < 10) {
				itemView.subPage.setText("-00"+String.valueOf(pageNum)+"-");
			}else if (pageNum >= 10 && pageNum < 100) {
				itemView.subPage.setText("-0"+String.valueOf(pageNum)+"-");
			}else if (pageNum >= 100) {
				itemView.subPage.setText("-"+String.valueOf(pageNum)+"-");
			}
		  
		  // Red when the row's page matches either the selection or the red page; with selection
		  // 4, a row on page 5 turns red.
		  if (pageNum-1 == currenSelection || pageNum-1 == redPage) {
			  itemView.subTitle.setTextColor(Color.rgb(204, 0, 0));
			  itemView.subPage.setTextColor(Color.rgb(204, 0, 0));
			  // Description colour changes only when the item has a description; otherwise the
			  // view keeps its previous colour.
			  if (itemView.subDecs != null) {
				  if (secondLevelOutLines.get(mapKey+"").get(childPosition).desc != null && !secondLevelOutLines.get(mapKey+"").get(childPosition).desc.isEmpty()) {
					  itemView.subDecs.setTextColor(Color.rgb(204, 0, 0));
				  }
			  }
		  }else{
			  itemView.subTitle.setTextColor(Color.rgb(51, 51, 51));
			  itemView.subPage.setTextColor(Color.rgb(51, 51, 51));
			  if (itemView.subDecs != null) {
				  if (secondLevelOutLines.get(mapKey+"").get(childPosition).desc != null && !secondLevelOutLines.get(mapKey+"").get(childPosition).desc.isEmpty()) {
					  itemView.subDecs.setTextColor(Color.rgb(51, 51, 51));
				  }
			  }
		  }
		  
	    return convertView;
	  }

	  @Override
	  public View getGroupView(final int groupPosition, final boolean isExpanded,
	      View convertView, final ViewGroup parent) {
		  
		  final GroupItemView itemView;
		   // One-based page of the group entry, also used as the key for its children.
		   final int pageNum=fisrtLevelOutLines.get(groupPosition).page;
		  if(convertView == null){
			  convertView = mInflater.inflate(R.layout.outline_entry, null);
			  itemView = new GroupItemView();
			  itemView.groupIcon    = (ImageView)convertView.findViewById(R.id.group_icon);
			  itemView.thumb 		= (ImageView)convertView.findViewById(R.id.thumb);
			  itemView.title    	= (TextView)convertView.findViewById(R.id.title);
			  itemView.page    		= (TextView)convertView.findViewById(R.id.page);
			  itemView.decs         = (TextView) convertView.findViewById(R.id.decs);
			  
			  convertView.setTag(itemView);
		  }else{
			  itemView = (GroupItemView)convertView.getTag();
		  }
		  
		  // Same recycling reset as child rows: only title, page text and thumbnail are cleared.
		  itemView.clear();
		  if (isLargeScreen) {
				String imageResource =thumbNameMap.get(pageNum);
				if (imageResource != null && !imageResource.isEmpty()) {
					if (fisrtLevelOutLines.get(groupPosition).desc != null && !fisrtLevelOutLines.get(groupPosition).desc.isEmpty()) {
						itemView.title.setPadding(104, 10, 0, 0);
						itemView.decs.setPadding(104, 0, 0, 10);
						itemView.decs.setText(fisrtLevelOutLines.get(groupPosition).desc);
					}else {
						itemView.decs.setText("");
						itemView.title.setPadding(104, 30, 0, 0);
					}
					
					Bitmap thumImage=thumbImagesMap.get(pageNum);
					if (thumImage != null) {
						itemView.thumb.setImageBitmap(thumImage);
					}
				}else {
					if (fisrtLevelOutLines.get(groupPosition).desc != null && !fisrtLevelOutLines.get(groupPosition).desc.isEmpty()) {
						itemView.title.setPadding(34, 10, 0, 0);
						itemView.decs.setPadding(34, 0, 0, 10);
						itemView.decs.setText(fisrtLevelOutLines.get(groupPosition).desc);
					}else {
						itemView.title.setPadding(34, 30, 0, 0);
						itemView.decs.setText("");
					}
				}
			}
			itemView.title.setText(fisrtLevelOutLines.get(groupPosition).title);
			if (pageNum < 10) {
				itemView.page.setText("-00"+String.valueOf(pageNum)+"-");
			}else if (pageNum >= 10 && pageNum < 100) {
				itemView.page.setText("-0"+String.valueOf(pageNum)+"-");
			}else if (pageNum >= 100) {
				itemView.page.setText("-"+String.valueOf(pageNum)+"-");
			}
		  Log.d("ida", "groupPosition--"+groupPosition+",childCount--"+getChildrenCount(groupPosition));
		  // Groups with children get an open or closed arrow that toggles expansion; childless
		  // groups get the none icon.
		  if (getChildrenCount(groupPosition)>0) {
			  if (isExpanded) {    
				  itemView.groupIcon.setImageResource(R.drawable.expend_open);
			  }else{
				  itemView.groupIcon.setImageResource(R.drawable.expend_close);
			  }
			  // Unfocusable, so the icon does not take focus away from the row and the row can
			  // still receive its own clicks.
			  itemView.groupIcon.setFocusable(false);
			  itemView.groupIcon.setClickable(true);
			  // isExpanded is captured from this bind, so the toggle direction is fixed until the
			  // row is bound again.
			  itemView.groupIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // Assumes the parent is the ExpandableListView hosting this adapter.
					 if (isExpanded) {    
						 ((ExpandableListView)parent).collapseGroup(groupPosition);    
					 }else {
						 ((ExpandableListView)parent).expandGroup(groupPosition);
					}
				}
			});
		}else {
			itemView.groupIcon.setImageResource(R.drawable.expend_none);
			// The listener is cleared because a reused row may still carry the listener from a
			// group that had children.
			itemView.groupIcon.setOnClickListener(null);
			itemView.groupIcon.setClickable(false);
		}
		  
		  
		 if (pageNum-1 == currenSelection || pageNum-1 == redPage) {
			 // A group is turned red only when none of its children holds a highlighted page, so
			 // the highlight lands on the matching child row; in that case the group's colours are
			 // not changed.
			 if (!isChildPageEqualGroupPage(groupPosition)) {
				 itemView.page.setTextColor(Color.rgb(204, 0, 0));
				  if (itemView.decs != null) {
					  itemView.decs.setTextColor(Color.rgb(204, 0, 0));
				  }
				  itemView.title.setTextColor(Color.rgb(204, 0, 0));
			}
			 
		  }else{
			  itemView.page.setTextColor(Color.rgb(51, 51, 51));
			  if (itemView.decs != null) {
				  itemView.decs.setTextColor(Color.rgb(51, 51, 51));
			  }
			  itemView.title.setTextColor(Color.rgb(51, 51, 51));
		  }
	    return convertView;
	  }
	  
	  /**
	   * True when any child's one-based page equals currenSelection+1 or redPage+1; with redPage
	   * 9, a child on page 10 makes this true.
	   */
	  public boolean isChildPageEqualGroupPage(int groupPosition){
		  boolean isEqual=false;
		  for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			if ((getOutlineItem(groupPosition, i) != null && getOutlineItem(groupPosition, i).page == currenSelection+1)  || getOutlineItem(groupPosition, i).page == redPage+1) {
				isEqual=true;
				break;
			}
		  }
		  return isEqual;
	  }

	  @Override
	  public boolean hasStableIds() {
	    return true;
	  }

	  @Override
	  public boolean isChildSelectable(int groupPosition, int childPosition) {
	    return true;
	  }
	  
	  /**
	   * View holder for a child row, stored as the row's tag so findViewById runs only on
	   * inflation.
	   */
	  private final class ChildItemView{                 
		  ImageView subThumb;
		  TextView subTitle;
		  TextView subPage;
		  TextView subDecs;
		  
		  public void clear(){
			  subTitle.setText("");
			  subPage.setText("");
			  subThumb.setImageDrawable(null);
		  }
	  }
	  
	  /**
	   * View holder for a group row, cached the same way as the child holder.
	   */
	  private final class GroupItemView{                 
		  ImageView groupIcon;
		  ImageView thumb;
		  TextView title;
		  TextView page;
		  TextView decs;
		  
		  public void clear(){
			  title.setText("");
			  page.setText("");
			  thumb.setImageDrawable(null);
		  }
	  }

}
