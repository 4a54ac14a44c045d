/*
 * Defines a named message whose data lives in a string-keyed `info` map. The typed getters and
 * setters read and write fixed keys, which are looked up from `Keys` by enum ordinal.
 * `messageWithItem` builds the map from an item's property dictionary, reducing references to a
 * page number or a name. The `name` field and the "name" map entry are separate: the private
 * constructor sets only the field, `setName` sets both, and `name()` reads only the map.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPItemType;
import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPPage;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPReferenceContext;
import com.zallato.reader.model.book.core.QPReferenceType;
import com.zallato.reader.model.book.core.QPResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QPMessage{
	
	static enum QPPropertyKey{
		QPPropertyName,
		QPPropertyPage,
		QPPropertySender,
		QPPropertyOverlay,
		QPPropertyResource,
		QPPropertyAnimation,
	};
	
	/**
	 * The order of `Keys` must match the enum's declaration order, because `stringByKey` indexes
	 * it by ordinal; adding a key means adding it to both in the same position.
	 */
	static String[] Keys = {"name", "page", "sender", "overlay", "resource","animation"};
	static List<String> KeyNames = null;
	
	final String kMessageNavigateToPage = "__navigate-to-page__";
	final String kMessageNavigateToOverlay = "__navigate-to-overlay__";
	public String name;
	public HashMap<String, Object> info;
	
	private QPMessage(){
		
	}
	
	private QPMessage(String name){
		info = new HashMap<String, Object>();
		this.name = name;
	}
	
	/**
	 * Lazily wraps `Keys` in a list on first use; for example, `QPPropertyOverlay` has ordinal 3
	 * and maps to "overlay".
	 */
	public static String stringByKey(QPMessage.QPPropertyKey key){

		if(null == KeyNames){
			KeyNames = Arrays.asList(Keys);
		}
		
		return KeyNames.get(key.ordinal());
	}
	
	/**
	 * This reads the map rather than the field, so a message made by `messageWithName` returns
	 * null here until `setName` runs or the map gains a "name" entry.
	 */
	public String name(){
		return (String) info.get(stringByKey(QPPropertyKey.QPPropertyName));
	}
	
	public void setName(String name){
		this.name = name;
		info.put(stringByKey(QPPropertyKey.QPPropertyName), name);
	}
	public String animation(){
		return (String)info.get(stringByKey(QPPropertyKey.QPPropertyAnimation));
	}
	public void setAnimation(String animation){
		info.put(stringByKey(QPPropertyKey.QPPropertyAnimation), animation);
	}
	public QPPage page(){
		return (QPPage) info.get(stringByKey(QPPropertyKey.QPPropertyPage));
	}
	
	public void setPage(QPPage page){
		info.put(stringByKey(QPPropertyKey.QPPropertyPage), page);
	}
	
	public Object sender(){
		return info.get(stringByKey(QPPropertyKey.QPPropertySender));
	}
	
	public void setSender(Object sender){
		info.put(stringByKey(QPPropertyKey.QPPropertySender), sender);
	}
	
	public QPOverlay overlay(){
		return (QPOverlay) info.get(stringByKey(QPPropertyKey.QPPropertyOverlay));
	}
	
	public void setOverlay(QPOverlay overlay){
		info.put(stringByKey(QPPropertyKey.QPPropertyOverlay), overlay);
	}
	
	public QPResource resource(){
		return (QPResource) info.get(stringByKey(QPPropertyKey.QPPropertyResource));
	}
	
	public void setResource(QPResource resource){
		info.put(stringByKey(QPPropertyKey.QPPropertyResource), resource);
	}

	/**
	 * Each dictionary entry becomes one `info` entry under `p.key`. String items are stored as the
	 * string, page references as their page number, and overlay or resource references as their
	 * name; any other item is stored as null, and a repeated key keeps the last value.
	 */
	static QPMessage messageWithItem(QPItem item){
	
		HashMap<String,Object> info = new HashMap<String,Object>();

		Object o = null;
		for(int i = 0; i < item.dictionary.size(); i++){
			QPProperty p = (QPProperty) item.dictionary.get(i);
						
			o = null;
			
			if(p.item.getType() == QPItemType.QPItemString){
				o = p.item.getString();
			}else if(p.item.getType() == QPItemType.QPItemReference){
				
				if(p.item.getReference().type == QPReferenceType.QPReferencePage){
					o = ((QPReferenceContext)p.item.getReference().context).pageNumber;
				}else if(p.item.getReference().type == QPReferenceType.QPReferenceOverlay){
					o = p.item.getReference().context.getOverlayName();
				}else if(p.item.getReference().type == QPReferenceType.QPReferenceResource){
					o = p.item.getReference().context.getResourceName();
				}
			}
			
			info.put(p.key, o);
		}
		
		return messageWithInfo(info);
	}
	
	static QPMessage messageWithName(String name){
		return new QPMessage(name);
	}
	
	/**
	 * The "name" entry both names the new message and is copied with the rest of the map; if it is
	 * absent, `name` is null and `QPMessageCenter.postMessage` will not send the message.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static QPMessage messageWithInfo(HashMap info){
		
		String name = (String) info.get(stringByKey(QPPropertyKey.QPPropertyName));
		QPMessage result = QPMessage.messageWithName(name);
		result.info.putAll(info);
		return result;
	}
}
