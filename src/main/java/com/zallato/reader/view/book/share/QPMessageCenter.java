/*
 * Routes QPMessages through LocalBroadcastManager, using each message's name as the intent action.
 * `targets` and `handlers` are parallel lists: the handler at position i belongs to the target at
 * position i. Each target gets one receiver, which can be registered for several names.
 */
package com.zallato.reader.view.book.share;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

public class QPMessageCenter {
	
	/**
	 * Shared instance created by the first `defaultCenter` call, which fixes the Context used for
	 * every later broadcast.
	 */
	static QPMessageCenter MessageCenter = null;
	public ArrayList<QPOverlayController> targets = new ArrayList<QPOverlayController>();
	public ArrayList<QPMessageHandler> handlers = new ArrayList<QPMessageHandler>();
	
	private Context context;
	
	public QPMessageCenter(Context context){
		this.context = context;
	}
	
	public void removeAllHandlers(){
		for(QPMessageHandler mQPMessageHandler : handlers){
				LocalBroadcastManager.getInstance(context).unregisterReceiver(mQPMessageHandler);
		}
		targets.clear();
		handlers.clear();
	}
	
	/**
	 * Removes both entries so the two lists stay aligned, and unregisters the receiver for every
	 * name it was added under.
	 */
	public void removeHandler(QPOverlayController target){
		if(targets.contains(target)){
		    int j = targets.indexOf(target);
			QPMessageHandler handler = handlers.get(j);
			LocalBroadcastManager.getInstance(context).unregisterReceiver(handler);
			targets.remove(target);
			handlers.remove(handler);
		}
	}
	
	public void postMessage(QPMessage message, Object sender){
		if(message.name != null){
			
			// With no sender given, the center itself is recorded as the sender.
			if(sender == null){
				sender = this;
			}
						
			message.setSender(sender);
			
			Intent intent = new Intent(message.name);
		    QPMessageNotification notification = new QPMessageNotification(sender, message);
		    
		    Bundle bundle = new Bundle();
		    bundle.putSerializable(QPMessageNotification.FLAG, notification);
		    intent.putExtras(bundle);
		    // `sendBroadcastSync` runs every matching receiver on the calling thread before it
		    // returns, so handlers finish before `postMessage` does.
		    LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent); 
		    //如果你想放在子线程中，请使用sendBroadcast
		}
	}
	
	/**
	 * An existing target reuses its handler, and each call adds one more action filter to that
	 * same receiver.
	 */
	public QPMessageHandler addHandler(QPOverlayController target, String name, Object sender){
		
		QPMessageHandler handler = null;
				
		if(targets.contains(target)){
			handler = handlers.get(targets.indexOf(target));
		}else{
			handler = new QPMessageHandler(target);
			targets.add(target);
			handlers.add(handler);
		}
	
		IntentFilter intent = new IntentFilter(name);
		LocalBroadcastManager.getInstance(context).registerReceiver(handler,intent);
		
		return handler;
	}
	
	static QPMessageCenter defaultCenter(Context context) {
		if(MessageCenter == null){
			MessageCenter = new QPMessageCenter(context);
		}
		return MessageCenter;
	}

}
