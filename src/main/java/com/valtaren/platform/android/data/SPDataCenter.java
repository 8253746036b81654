/*
 * Wraps a SharedPreferences file of string values. Each instance opens the file once and keeps one
 * Editor, which add, delete and deleteAll share; each of them commits synchronously before
 * returning. The static helpers build a fresh instance on the default file to save or clear the
 * account, type, uid and password keys. saveUserInfo passes the password through encryptPassword
 * first.
 */
package com.valtaren.platform.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valtaren.platform.android.utils.Des3;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SPDataCenter {
	
	//文件名
	private String name = "user_info";
	/**
	 * Only the one-argument constructor uses name and mode; the three-argument one opens the file
	 * it is given.
	 */
	private int mode = Context.MODE_PRIVATE;
	private SharedPreferences sp;
	private Editor editor;
	
	public SPDataCenter(Context c) {
		sp = c.getSharedPreferences(name, mode);
		editor = sp.edit();
	}
	
	/**
	 * @param name (文件名)
	 * @param mode (打开方式)	Context.MODE_PRIVATE默认 | Context.MODE_MULTI_PROCESS多应用共享
	 */
	public SPDataCenter(Context c, String name, int mode) {
		sp = c.getSharedPreferences(name, mode);
		editor = sp.edit();
	}
	
	/**
	 * 添加数据
	 * 
	 * @param map 数据Map
	 */
	public void add(Map<String, String> map) {
		Set<String> set = map.keySet();
		for (String key : set) {
			editor.putString(key, map.get(key));
		}
		// One commit after all puts writes the whole map at once; an empty map still commits, with
		// no changes.
		editor.commit();
	}
	
	/** 
	 * 删除所有数据
	 * @throws Exception 
	 */
	public void deleteAll() throws Exception
	{
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 删除指定数据
	 * @param key
	 */
	public void delete(String key) {
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 获取value
	 * 
	 * @param key
	 * @return 对应的值，不存在时为空串
	 */
	public String get(String key) {
		// A missing key yields the empty string rather than null.
		return sp != null ? sp.getString(key, "") : "";
	}
	
	/**
	 * @return Editor
	 * */
	public Editor getEditor(){
		// Changes made through the returned editor are not saved until the caller commits or
		// applies them.
		return editor;
	}
	
	public static void saveUserInfo(Context ctx,String acc,String pwd,String uid,String type) {
		SPDataCenter sp = new SPDataCenter(ctx);
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", acc);
			map.put("type", type);
			map.put("uid", uid);
			// A password is stored only for type 1 or 2; for any other type, an earlier password
			// key is left untouched.
			if("1".equals(type)||"2".equals(type)){
				pwd = encryptPassword(pwd);
				map.put("password", pwd);
			}
			sp.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteUserInfo(Context ctx){
		SPDataCenter sp = new SPDataCenter(ctx);
		sp.delete("account");
		sp.delete("type");
		sp.delete("uid");
		sp.delete("password");
	}
	
	public static String encryptPassword(String text){
		String result = "";
		try {
			result = Des3.encode(text);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this marker string is returned, so callers get a value instead of an
			// exception.
			result = "a-error";
		}
		return result;
	}
	
	public static String decryptPassword(String text){
		
		String result = "";
		try {
			result = Des3.decode(text);
		} catch (Exception e) {
			e.printStackTrace();
			// As with encryption, a failed decode yields a marker string rather than an exception.
			result = "b-error";
		}
		return result;
	}
}
