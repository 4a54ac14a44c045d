/*
 * Answers connectivity questions through the system ConnectivityManager and carries two pieces of
 * shared UI state: whether the lost-connection dialog may be shown, and a free-form operation type
 * string. getInstance lazily creates one shared object for callers that need to see the same flag;
 * the public constructor still allows separate instances, each starting with the flag true and an
 * empty operation type.
 */
package com.zallato.reader.infrastructure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkState {
	private static CheckNetworkState mCheckNetworkState;
	private boolean showDialogFlag;
	private String operationType;
	public CheckNetworkState(){
		showDialogFlag = true;
		operationType = "";
	};
	public static final CheckNetworkState getInstance(){
		if(mCheckNetworkState == null){
			mCheckNetworkState = new CheckNetworkState();
		}
		return mCheckNetworkState;
	}
	public boolean checkNetworkAvailable(Context context){
		 ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
         // Returns true only when an active network exists and at least one reported network is in
         // the CONNECTED state; a network that is still connecting counts as unavailable here.
         if(connectivity.getActiveNetworkInfo() != null){
	         NetworkInfo[] info = connectivity.getAllNetworkInfo();
	         if(info != null){
	          for(int i =0; i<info.length;i++){
	          if(info[i].getState()==NetworkInfo.State.CONNECTED){
	              return true;
	       }
	      }
	     }
         }
         return false;
	}
	
	/**

	 * check the network Type 

	 */

	public String getNetworkType(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi is tested before mobile, so with both up the result is "wifi"; unlike
		// checkNetworkAvailable, a CONNECTING state already counts, and "none" comes back when
		// neither type qualifies.
		if(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null){

			NetworkInfo.State wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			if(wifi == NetworkInfo.State.CONNECTED || wifi==NetworkInfo.State.CONNECTING){

				return "wifi";

			}

		}

		if(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){

			NetworkInfo.State mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

			if(mobile == NetworkInfo.State.CONNECTED || mobile==NetworkInfo.State.CONNECTING){

				return "mobile";

			}

		}

		return "none";

	}
	/**
	 * whether can show the connect_lose_dialog
	 */
	public boolean isShowDialogFlag() {
		return showDialogFlag;
	}
	/**
	 * set whether can show the connect_lose_dialog
	 * @param showDialogFlag
	 */
	public void setShowDialogFlag(boolean showDialogFlag) {
		this.showDialogFlag = showDialogFlag;
	}
	public String getOperationType() {
		return operationType;
	}
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	
}
