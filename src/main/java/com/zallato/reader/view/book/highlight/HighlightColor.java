/*
 * Holds three parallel seven-entry palettes indexed by the same colour tag. highlightColors and
 * noteViewColors hold "r,g,b" strings, and noteListColors holds "#AARRGGBB". Every lookup falls
 * back to index 0 when the tag is past the end.
 */
package com.zallato.reader.view.book.highlight;

public class HighlightColor {

	// default 7 colors
	private static String[] noteListColors = { "#FFFF9FCD", "#FF9DC2FF",
		"#FFD4FE80", "#FFF4ED76", "#FFD3A1E8", "#FF7F7F7F", "#FF1A1A1A" };

	private static String[] highlightColors = { "250,0,120", "0,100,255",
	 	"160,240,0", "255,220,0", "165,0,230", "127,127,127", "26,26,26" };
	
	private static String[] noteViewColors = { "255,159,205", "157,194,255",
			"212,254,128", "244,237,118", "211,174,248", "127,127,127", "26,26,26" };

	
	public static String getColorByTag(int tag) {
		// The bound comes from noteViewColors, which works here because all three arrays have
		// seven entries.
		if (tag <= noteViewColors.length - 1) {
			return highlightColors[tag];
		} else {
			return highlightColors[0];
		}
	}

    /**
     * This is the reverse of getColorByTag and needs an exact string match. "250, 0, 120" with
     * spaces, or any unknown string, returns 0, the same as the first colour.
     */
    public static int getColorId(String color){
        for(int i = 0;i<highlightColors.length;i++){
               if(color.equals(highlightColors[i]))
                    return i;
        }
        return 0;
    }

    public static String getNoteViewColorByTag(int colorId){
        if(colorId <= noteViewColors.length - 1){
           return noteViewColors[colorId];
        }else{
            return noteViewColors[0];
        }
    }
    
    public static String getNoteListColorByTag(int colorId){
        if(colorId <= noteListColors.length - 1){
            return noteListColors[colorId];
         }else{
             return noteListColors[0];
         }
    }
}
