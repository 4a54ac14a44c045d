/*
 * Feeds a list of highlight notes to an Android list, building each row from a note's modify date,
 * page number, selected text and note text. Rows are inflated once and then reused through a
 * NoteItem holder kept in the view's tag. On large screens each row also shows its 1-based index
 * and alternates between two backgrounds.
 */
package com.zallato.reader.view.book.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.view.book.highlight.HighlightColor;

import java.util.ArrayList;
import java.util.List;

class NoteListAdapter extends BaseAdapter {

	private List<HighlightAxeList> noteList = new ArrayList<HighlightAxeList>();
	boolean isLargeScreen;
	Context context;
	
	public NoteListAdapter(Context context, boolean isLargeSize) {
		super();
		this.context = context;
		this.isLargeScreen = isLargeSize;
	}
	
	public void setNoteList(List<HighlightAxeList> noteList) {
		// The list is kept by reference and may be null; rows refresh only after
		// notifyDataSetChanged is called.
		this.noteList = noteList;
	}
	
	@Override
	public int getCount() {
		return noteList != null ? noteList.size() : 0 ;
	}

	@Override
	public Object getItem(int pos) {
		return noteList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// With a null or empty list the incoming view is returned untouched, and it may be null.
		if (noteList != null && noteList.size() > 0) {
			HighlightAxeList note = noteList.get(position);
			NoteItem item = null;
					
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.note_item_layout, null);
				item = new NoteItem();
				item.addTime = (TextView)view.findViewById(R.id.note_add_time);
				item.pageNum = (TextView)view.findViewById(R.id.note_page_number);
				item.selectContent = (TextView)view.findViewById(R.id.note_select_content);
				item.note = (TextView)view.findViewById(R.id.note_content);
				if (isLargeScreen) {
					// The index view is looked up only on large screens, which is also the only
					// case where it is written.
					item.index = (TextView)view.findViewById(R.id.note_index);
				}
				view.setTag(item);
			}else{
				item = (NoteItem) view.getTag();
			}
			
			item.addTime.setText(note.getModifyDate());
			item.pageNum.setText("-"+note.getPageNumber()+"-");
			item.selectContent.setText(note.getContentText());
			// Used unless the stored color contains a comma; in that case HighlightColor maps it
			// to a list color.
			String color = "#FFFF9FCD";
			if (note.getColor() != null && note.getColor().contains(","))	{
				color = HighlightColor.getNoteListColorByTag(HighlightColor.getColorId(note.getColor()));
			}
			item.selectContent.setBackgroundColor(Color.parseColor(color));
			item.note.setText(note.getNote());
			if (isLargeScreen) {
				// Addition runs before string concatenation, so position 0 shows "1".
				item.index.setText(position+1+"");
				if (position % 2 == 0)
					view.setBackgroundResource(R.drawable.bookmark_item_bg_1);
				else
					view.setBackgroundResource(R.drawable.bookmark_item_bg_2);
			}else{
				view.setBackgroundResource(R.drawable.bookmark_item_bg_1);
			}
		}
		return view;
	}
	
	class NoteItem{
		public TextView addTime;
		public TextView pageNum;
		public TextView selectContent;
		public TextView note;
		public TextView index;
	}
	
}
