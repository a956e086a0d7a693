/*
 * Builds a fragment-close record "33" for a Fragment: the time in seconds and the URL-encoded
 * HashMapTable names of the fragment class and its host activity, separated by "&". Other objects
 * yield null.
 */
package com.solnezo.tvbook;

import android.support.v4.app.Fragment;

/**
 * Fragment 销毁
 *
 */
public class FragmentOver {
	private String head = "33";
	private boolean isCanBackContent = true;
	private Fragment fragment;
	
	public FragmentOver(Object object) {
		if(object instanceof Fragment){
			fragment = (Fragment)object;
			isCanBackContent = true;
		}else{
			isCanBackContent = false;
		}
	}
	
	public String getContent(){
		if(isCanBackContent){
			String fragmentName = fragment.getClass().getName();
			// The host activity is looked up only when getContent runs, so this must be called
			// while the fragment is still attached.
			String activityName = fragment.getActivity().getClass().getName();
			return  head +"&" + System.currentTimeMillis()/1000 + "&" 
					+ Util.toURLEncoded(HashMapTable.getString(fragmentName)) + "&" + Util.toURLEncoded(HashMapTable.getString(activityName));
		}else{
			return null;
		}
	}
	
}
