/*
 * Stores camera login records in one private SharedPreferences file, each as Gson JSON under its
 * camera id, alongside a JSON array of ids under a separate key that fixes display order. add and
 * addFirst first rewrite the order array, then replace the record; remove deletes the record, then
 * strips its id from the array. getAllbySort walks the array and looks up each id, while getAll
 * and getByName scan every entry in the file. The order entry sits in that same file, so those
 * scans meet it too and skip it when Gson fails to parse it.
 */
package com.dorrevex.cube.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorrevex.cube.entity.LoginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 摄像头登录信息存储管理类（SharedPreferences）
 *
 */
public class LoginInfoDao {

	private static String TAG = "LoginInfoDao";
	/**
	 * Name of the single preferences file holding both the per-camera records and the order array.
	 */
	private static String prefName  = "LOGIN_INFO";

	private Gson gson = new Gson();
	/**
	 * Key of the order array; records are keyed by camera id, so a camera id equal to this value
	 * would share its entry.
	 */
	private static String sortInfo = "SORT_INFO";

	/**
	 * 单例模式--内部类实现，无需手动加锁。
	 * @return LoginInfoDao instance
	 */
	public static LoginInfoDao getInstance() {
		Log.d("CameraItemDao", "CameraItemDao getInstance");
		return SingletonHolder.instance;
	}

	/**
	 * The nested class is initialised on the first getInstance call, so the instance is built
	 * lazily and once by the class loader.
	 */
	private static class SingletonHolder{
		private static LoginInfoDao instance = new LoginInfoDao();
	}
	
	/**
	 * 私有的构造方法
	 */
	private LoginInfoDao() {

	}

	/**
	 *  增加新的摄像机信息(放在下标为0的位置)
	 * @param context （Context）
	 * @param entity 需要添加的 摄像机信息实体
	 */
	public void addFirst(Context context, LoginInfo entity){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		// Index 0 puts this id at the front after any old copy is removed, e.g. [a,b,c] with c
		// gives [c,a,b].
		addSortingList(entity, preferences, 0);
		//判断记录是否存在，存在则先删除再存入
		if(isExist(preferences, entity.getCameraId())){
			// Deletes only the stored record; the order array was already updated above.
			remove(preferences, entity.getCameraId());
		}
		String jsonString = gson.toJson(entity);
		Editor editor = preferences.edit();
		editor.putString(entity.getCameraId(), jsonString);
		// commit writes synchronously, so the record is on disk when the method returns.
		editor.commit();
	}
	
	/**
	 * 增加新的摄像机信息
	 * @param context （Context）
	 * @param entity 需要添加的 摄像机信息实体
	 */
	public void add(Context context, LoginInfo entity){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		// Appends after dropping any old copy, e.g. [a,b,c] with b gives [a,c,b].
		addSortingList(entity, preferences);
		//判断记录是否存在，存在则先删除再存入
		if(isExist(preferences, entity.getCameraId())){
			remove(preferences, entity.getCameraId());
		}
		String jsonString = gson.toJson(entity);
		Editor editor = preferences.edit();
		editor.putString(entity.getCameraId(), jsonString);
		editor.commit();
	}

	/**
	 * 为摄像头排序，添加到排序列表末尾
	 * @param entity
	 * @param preferences
	 */
	private void addSortingList(LoginInfo entity, SharedPreferences preferences ){
		List<String> sortList;
		if(isExist(preferences, sortInfo)){
			String sortString = preferences.getString(sortInfo, "");
			try {
				//string转jsonarray
				JSONArray jArray = new JSONArray(sortString);
				// CopyOnWriteArrayList iterators work on a snapshot, so the loop below can remove
				// elements without a ConcurrentModificationException.
				sortList = new CopyOnWriteArrayList<String>();
				//遍历jsonarray,存入list
				for (int i = 0; i < jArray.length(); i++) {
					sortList.add(jArray.getString(i));
				}
				//删除字符串相同的元素
				for (String id : sortList) {
					// Every element equal to the id is removed, so duplicates left in the stored
					// array are also cleared.
					if (id.equals(entity.getCameraId())) {
						sortList.remove(id);
					}
				}
				//放在列表末尾
				sortList.add(entity.getCameraId());
				// list转jsonarray
				JSONArray jArray1 = new JSONArray(sortList);
				Editor editor = preferences.edit();
				editor.putString(sortInfo, jArray1.toString());
				editor.commit();
			} catch (JSONException e) {
				// On a parse failure the order array is left as it was, but the caller still
				// writes the record.
				e.printStackTrace();
			}
		}else{
			// No order array yet, so it starts with just this id.
			sortList = new CopyOnWriteArrayList<String>();
			sortList.add(0, entity.getCameraId());
			// list转jsonarray
			JSONArray jArray = new JSONArray(sortList);
			Editor editor = preferences.edit();
			editor.putString(sortInfo, jArray.toString());
			editor.commit();
		}




	}
	private void addSortingList(LoginInfo entity, SharedPreferences preferences ,int index){
		List<String> sortList;
		if(isExist(preferences,sortInfo)){
			String sortString = preferences.getString(sortInfo, "");
			try {
				JSONArray jArray = new JSONArray(sortString);
				sortList = new CopyOnWriteArrayList<String>();
				for (int i = 0; i < jArray.length(); i++) {
					sortList.add(jArray.getString(i));
				}
				//删除字符串相同的元素
				for (String id : sortList) {
					if (id.equals(entity.getCameraId())) {
						sortList.remove(id);
					}
				}
				// The index must lie between 0 and the list size after removal or add throws
				// IndexOutOfBoundsException; addFirst's 0 always fits.
				sortList.add(index,entity.getCameraId());
				// list转jsonarray
				JSONArray jArray1 = new JSONArray(sortList);
				Editor editor = preferences.edit();
				editor.putString(sortInfo, jArray1.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			sortList = new CopyOnWriteArrayList<String>();
			// With no existing array the index has no effect and the id becomes the only element.
			sortList.add(0, entity.getCameraId());
			// list转jsonarray
			JSONArray jArray = new JSONArray(sortList);
			Editor editor = preferences.edit();
			editor.putString(sortInfo, jArray.toString());
			editor.commit();
		}
	}

	/**
	 *获取摄像头的排序列表
	 * @param preferences
	 */
	public List<String> getSortingList(SharedPreferences preferences){
		List<String> sortList;
		// A missing key yields "", which JSONArray rejects, so the catch leaves an empty list.
		String sortString = preferences.getString(sortInfo, "");
		sortList = new CopyOnWriteArrayList<String>();
			try {
				JSONArray jArray = new JSONArray(sortString);
				for (int i = 0; i < jArray.length(); i++) {
					sortList.add(jArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		// A new list is built on each call; changing it does not touch the stored array.
		return sortList;

	}

	/**
	 * 更新摄像头的名称、密码、是否保存密码信息
	 * @param context （Context）
	 * @param entity 需要修改的实体类
	 */
	public void  update(Context context, LoginInfo entity){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		Log.i(TAG, "LoginInfoDao update entity:"+entity);
		// Only non-null fields of entity overwrite the stored record; if no record exists for the
		// id nothing is written.
		if (isExist(preferences, entity.getCameraId())) {
			LoginInfo loginInfo = getById(preferences, entity.getCameraId());
			Log.i(TAG, "LoginInfoDao update isExist loginInfo:"+loginInfo);
			if(loginInfo == null){
				return;
			}
			if(entity.getCameraName() != null){
				loginInfo.setCameraName(entity.getCameraName());
			}
			if(entity.getPassword() != null){
				loginInfo.setPassword(entity.getPassword());
			}
			if(entity.getIsSavePassword() != null){
				loginInfo.setIsSavePassword(entity.getIsSavePassword());
			}
			String jsonString = gson.toJson(loginInfo);
			Editor editor = preferences.edit();
			editor.putString(entity.getCameraId(), jsonString);
			editor.commit();
		}	
		String jsonString = gson.toJson(entity);
		jsonString = preferences.getString(entity.getCameraId(), jsonString);
	}
	
	/**
	 * 通过摄像机的id查找摄像机信息实体
	 * @param context （Context）
	 * @param id 要查询的实体类id
	 * @return LoginInfo（摄像机信息实体）
	 */
	public LoginInfo getById(Context context, String id){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		// An unknown id gives "", for which Gson returns null, so callers must handle null.
		String jsonString = preferences.getString(id, "");
		LoginInfo loginInfo = gson.fromJson(jsonString, LoginInfo.class);
		return loginInfo;
	}

	/**
	 * @param preferences
	 * @param id 要查找的数据id
	 * @return 摄像机信息实体
	 */
	private LoginInfo getById(SharedPreferences preferences, String id){
		String jsonString = preferences.getString(id, "");
		LoginInfo loginInfo = gson.fromJson(jsonString, LoginInfo.class);
		return loginInfo;
	}

	/**
	 * 通过摄像机的别名 查找自定义名称一致的摄像机信息
	 * @param context （Context）
	 * @param name 要查找摄像机的自定义名称
	 * @return LoginInfo 摄像机信息实体，未找到返回null
	 */
	public LoginInfo getByName(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		// The map also holds the order entry, which fails to parse as a LoginInfo and is skipped
		// by the catch below.
		Map<String,?> map = preferences.getAll();
		LoginInfo info;
		for(String key:map.keySet()) { 
	      String jsonString = (String) map.get(key);
	      try {
			 info = gson.fromJson(jsonString, LoginInfo.class); 
		} catch (JsonSyntaxException e) {
			continue;
		}
		 // The first match in the map's iteration order is returned, so with duplicate names which
		 // record comes back is not fixed.
		 if (info!=null && name.equals(info.getCameraName())) {
			return info;
		}
		} 
		return null;
	}

	/**
	 * 获得所有的摄像机记录
	 * @param context （Context）
	 * @return ArrayList<LoginInfo> 所有的摄像机信息实体的列表
	 */
	public ArrayList<LoginInfo> getAll(Context context){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		Map<String,String> map = (Map<String,String>) preferences.getAll();
		 // Values come in map order, not the saved order; getAllbySort gives the ordered list.
		 ArrayList<String> list = new ArrayList<String>(map.values());
		 ArrayList<LoginInfo> reslist = new ArrayList<LoginInfo>();
		 for (String jsonString : list) {
			try {
				reslist.add(gson.fromJson(jsonString, LoginInfo.class));
			} catch (JsonSyntaxException e) {

			}
		}
		return reslist;
	}
	public ArrayList<LoginInfo> getAllbySort(Context context){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		List<String> sortList = getSortingList(preferences);
		Log.d(TAG, "LoginInfoDao getAllbySort sortList:"+sortList);
		ArrayList<LoginInfo> reslist = new ArrayList<LoginInfo>();
		for (String id:sortList){
			// An id in the order array with no record reads as "", and Gson then adds null to the
			// result.
			String jsonString = preferences.getString(id,"");
			Log.i(TAG, "LoginInfoDao getAllbySort id:"+id);
			reslist.add(gson.fromJson(jsonString,LoginInfo.class));
		}
		return reslist;
	}

	/**
	 * 判断摄像机是否存在,存在返回true,否则返回false
	 * @param context （Context）
	 * @param cameraId 摄像机id
	 * @return 判断结果
	 */
	public boolean isExist(Context context, String cameraId){
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		// Also true for the order key itself, since the lookup is a plain key check.
		return isExist(preferences, cameraId);
	}
	
	/**
	 * 删除一条摄像机信息
	 * @param context （Context）
	 * @param cameraId 摄像机id
	 */
	public void remove(Context context, String cameraId) {
		SharedPreferences preferences = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		// The record is deleted first, then the id is removed from the order array in a separate
		// commit.
		remove(preferences, cameraId);
		//删除排序列表中的相同元素
		List<String> sortList;
		if(isExist(preferences,sortInfo)){
			String sortString = preferences.getString(sortInfo, "");
			try {
				JSONArray jArray = new JSONArray(sortString);
				//jsonarray转list
				sortList = new CopyOnWriteArrayList<String>();
				for (int i = 0; i < jArray.length(); i++) {
					sortList.add(jArray.getString(i));
				}
				//遍历数组，跟新数组
				for (String id : sortList) {
					if (id.equals(cameraId)) {
						sortList.remove(id);
					}
				}
				JSONArray jArray1 = new JSONArray(sortList);
				Editor editor = preferences.edit();
				editor.putString(sortInfo, jArray1.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断键值为id的条目是否存在
	 * @param preferences (SharedPreferences)
	 * @param id 需要判断是否存在的键的id
	 * @return 结果（true：存在，false:不存在）
	 */
	private boolean isExist(SharedPreferences preferences, String id){
		// A linear scan of every key, equivalent to contains on the key set; each add or remove
		// calls it more than once.
		Map<String,?> map = preferences.getAll(); 
		for(String key:map.keySet()) { 
			if (key.equals(id)) {
				return true; 
			}
		}
		return false;
	}
	
	/**
	 * 通过id删除键值为id的条目
	 * @param preferences（SharedPreferences）
	 * @param id 键值id
	 */
	private void remove(SharedPreferences preferences, String id){
		// Each removal commits on its own, so the multi-step writes in add and remove are separate
		// commits rather than one transaction.
		Editor editor = preferences.edit();
		editor.remove(id);
		editor.commit(); 
	}
	
}
