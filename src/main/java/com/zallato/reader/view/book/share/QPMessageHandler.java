/*
 * A broadcast receiver bound to one overlay controller. On receipt it rebuilds a message named by
 * the intent action, copies in the info from the serialized notification, and passes it with the
 * notification's sender to `target.receiveMessage`.
 */
package com.zallato.reader.view.book.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QPMessageHandler extends BroadcastReceiver{

	public QPOverlayController target;
	
	public QPMessageHandler(QPOverlayController target){
		this.target = target;
	}
	
	public void invokeWithMessage(QPMessage message, Object sender) {
		if(target != null){
			target.receiveMessage(sender, message);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		 QPMessage msg = QPMessage.messageWithName(intent.getAction());
		 // Expects every intent to carry the `FLAG` extra that `QPMessageCenter.postMessage` adds.
		 QPMessageNotification notification = (QPMessageNotification) intent.getSerializableExtra(QPMessageNotification.FLAG);
		 if(notification.message.info != null){
			 msg.info.putAll(notification.message.info);
		 }
		 this.invokeWithMessage(msg, notification.object);
	}

}
