/*
 * A serializable pair of sender and message, stored in intent extras under `FLAG` by
 * `QPMessageCenter` and read back by `QPMessageHandler`.
 */
package com.zallato.reader.view.book.share;

import java.io.Serializable;

public class QPMessageNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String FLAG = "notification";
	public Object object;
	public QPMessage message;
	
	public QPMessageNotification(Object object, QPMessage message){
		this.object = object;
		this.message = message;
	}
}
