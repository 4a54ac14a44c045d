/*
 * Builds one store-home section as a ViewFlow carousel. The section's elements are packed in order
 * into groups of four, and each group becomes one page drawn by StoreHomeSt4Adapter. All the work
 * runs from the constructor: it inflates the layout into this LinearLayout, groups the elements,
 * then hands the grouped list to the adapter and the ViewFlow.
 */
package com.zallato.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.ElementGroup;
import com.zallato.reader.model.library.core.Section;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class StoreHomeSt4View extends LinearLayout{
	
	private Context mContext;
	private Section mSection;
	private View mView;

	private ViewFlow mViewFlow;
	
	private List<ElementGroup> elementGroupList = new ArrayList<ElementGroup>();
	
	public StoreHomeSt4View(Context context,Section section) {
		
		super(context);
		mContext = context;
		mSection = section;
		initViews();
	}
	
	/**
	 * Grouping has to run before the adapter and the side buffer are set, because both depend on
	 * the size of elementGroupList.
	 */
	private void initViews(){
		
		LayoutInflater layoutInflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.store_home_st4_view, this);
		
        mViewFlow = (ViewFlow) mView.findViewById(R.id.store_home_st4_viewflow);
        
        fromatList();  // 组装
        
        StoreHomeSt4Adapter adapter = new StoreHomeSt4Adapter(mContext,elementGroupList);
        
        // The side buffer equals the group count: 10 elements give 3 groups and a buffer of 3, and
        // an empty section gives 0.
        mViewFlow.setmSideBuffer(elementGroupList.size());
        mViewFlow.setAdapter(adapter);
	}
	
	// Groups the section's elements four at a time
	private void fromatList(){

		// With 6 elements, i=0 starts group A holding element 0 and i=1..3 fill A. Then i=4 starts
		// group B with element 4 and i=5 sets B's second slot, leaving its third and fourth slots
		// null for the adapter to skip. A group is created only at multiples of four, so group is
		// never null in cases 1 to 3.
		ElementGroup group = null;
		for(int i = 0; i < mSection.getElementList().size(); i++){
			
			switch (i%4) {
			case 0:
				   group = new ElementGroup();
				   elementGroupList.add(group);
				
				   group.setElement1(mSection.getElementList().get(i));
				
				break;
			case 1:
				
				   group.setElement2(mSection.getElementList().get(i));
				
				break;
			case 2:
				
				   group.setElement3(mSection.getElementList().get(i));
				
				break;
			case 3:
			
				   group.setElement4(mSection.getElementList().get(i));
				
				break;
			// i is never negative, so i%4 is always 0 to 3 and this branch is never taken.
			default:
				break;
			}
			
		}
	}
}
