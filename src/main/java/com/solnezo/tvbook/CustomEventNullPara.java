/*
 * Builds a custom-event record "51" from the time in seconds, the URL-encoded event id and two
 * page slots. A Context, Fragment or View supplies the activity class name. Any other object is
 * treated as a String array of one or two page names.
 */
package com.solnezo.tvbook;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 自定义操作，不带参数的
 *
 */
public class CustomEventNullPara {
	private Context context;
	private Object object;
	private String eventId = "";
	private String head = "51";
	
	public CustomEventNullPara(Object obj,String eventId) {
		object = obj;
		if(object instanceof Context){
			this.context = (Context)object;
		}else if(object instanceof Fragment){
			this.context = ((Fragment)object).getActivity();
		}else if(object instanceof View){
			this.context = ((View)object).getContext();
		}
		this.eventId = eventId;
	}
	
	public String getContent(){
		String string = "";
		if(context != null){
			String activityName = context.getClass().getName();
			// The doubled "&" leaves the first page slot empty, the same shape a one-name array
			// produces below.
			string = head + "&" + System.currentTimeMillis()/1000 + "&" 
					+ Util.toURLEncoded(eventId)
					+"&" + "&" + HashMapTable.getString(activityName);
		}else{
			String[] names = ((String[]) object);
			
			// For {"A"} the tail is "&&" plus lookup(A); for {"A","B"} it is "&" plus lookup(A),
			// "&", lookup(B). Elements after the second are ignored.
			string = head + "&" + System.currentTimeMillis()/1000 + "&" 
					+ Util.toURLEncoded(eventId)
					+ "&" + (names.length == 1 
					? ("&" + HashMapTable.getString(names[0])) : (HashMapTable.getString(names[0])+"&"+HashMapTable.getString(names[1])));
		}
		
		return string;
	}
	
}
