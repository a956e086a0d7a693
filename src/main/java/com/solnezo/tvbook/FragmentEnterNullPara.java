/*
 * Builds a fragment-entry record "31" for a Fragment: the time in seconds, then the URL-encoded
 * HashMapTable names of the fragment class and its host activity class. Any other object makes
 * getContent return null.
 */
package com.solnezo.tvbook;

import android.support.v4.app.Fragment;

/**
 * 不带参数的fragment进入页面
 *
 */
public class FragmentEnterNullPara {
	private String head = "31";
	private boolean isCanBackContent = true;
	private Fragment fragment;
	
	public FragmentEnterNullPara(Object object) {
		if(object instanceof Fragment){
			this.fragment = (Fragment)object;
			isCanBackContent = true;
		}else{
			isCanBackContent = false;
		}
	}
	
	public String  getContent(){
		if(isCanBackContent){
			//得到fragment名称
			String fragmentName = fragment.getClass().getName();
			//得到activity名称
			String activityName = fragment.getActivity().getClass().getName();
			// The host activity is read when getContent runs, so the fragment must still be
			// attached at that point.
			return  head + "&" + System.currentTimeMillis()/1000 + "&" 
							+ Util.toURLEncoded(HashMapTable.getString(fragmentName)) 
							+"&" + Util.toURLEncoded(HashMapTable.getString(activityName));
			
			
		}else{
			return null;
		}
		
		
	}
	
}
