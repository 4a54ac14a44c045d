/*
 * An ImageView showing a note icon. It keeps the id string it was built with, which is empty by
 * default.
 */
package com.zallato.reader.view.book.highlight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class NoteIconView extends ImageView
{
	 public String id               = "";
     
	 public NoteIconView(Context context, String id, Drawable icon) 
	 {
		 super(context);
		 
	     this.id = id;
		 this.setImageDrawable(icon);
	 }
}
