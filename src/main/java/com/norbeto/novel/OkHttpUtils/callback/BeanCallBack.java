package com.norbeto.novel.OkHttpUtils.callback;

import com.google.gson.Gson;
import com.norbeto.novel.OkHttpUtils.L;
import com.norbeto.novel.OkHttpUtils.model.Consts;
import com.norbeto.novel.OkHttpUtils.model.CustomException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response into the type argument T that the anonymous subclass declares.
 */
public abstract class BeanCallBack<T> extends AbsCallback<T> {

	@SuppressWarnings("unchecked")
	@Override
	public T parseNetworkResponse(Response response) throws Exception {
		Type   type   = getClass().getGenericSuperclass();
		T    t = null;
		// Without a declared type argument, the raw Response comes back cast to T and its body is
		// not read.
		if(!(type instanceof ParameterizedType))return (T) response;
		ParameterizedType ptype =(ParameterizedType)type;
		Type       clazz    = ptype.getActualTypeArguments()[0];
		String     body=response.body().string();
		L.d(body);
		// This is a plain text search, so "status" anywhere in the body, even inside a value,
		// enters this check.
		if(body.indexOf("status")>-1){
			try {
				JSONObject obj=new JSONObject(body);
				// Status 400 or 404 maps to CODE_SERVER_ERROR and 500 maps to
				// CODE_TOKENINVALID_ERROR, both carrying "detail", or "" without it. A body that is no
				// JSON object, or has no status, raises JSONException, which the catch below swallows.
				if(obj.getInt("status")==400||obj.getInt("status")==404) {
					throw new CustomException(Consts.CODE_SERVER_ERROR,obj.optString("detail"));
				}else if(obj.getInt("status")==500){
					throw new CustomException(Consts.CODE_TOKENINVALID_ERROR,obj.optString("detail"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A String callback gets the raw body for any status other than 400, 404 and 500.
		if(clazz==String.class){
			return (T) body;
		}
		// A top-level array has no status; it is parsed as it stands.
		JSONObject obj=body.trim().startsWith("[")?new JSONObject():new JSONObject(body);
		// Status 200 with a "detail" field unwraps and parses only that field. Anything else,
		// including a body without a status key, is parsed from the whole body.
		if(body.indexOf("status")>-1&&obj.optInt("status")==200){
			if(obj.has("detail")){
				 t=new Gson().fromJson(obj.getString("detail"), clazz);
			}else {
				t=new Gson().fromJson(body, clazz);
			}
		}else {
			t=new Gson().fromJson(body, clazz);
		}
		return t;
	}
}
