package com.dralerio.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Keeps Java-serialized objects as files in the app's files dir, named from class simple names.
 * Primitive values go to the "dao_prefs" preferences.
 */
public class BaseDao {
	
	private static final String ARRAY_PREFIX = "array_";
	private static final String LIST_PREFIX = "list_";
	
	public static final String PREF_NAME = "dao_prefs";
	
	private Context context;
	
	private Gson gson;
	
	protected BaseDao(Context context) {
		this.context = context;
		this.gson = new Gson();
	}
	
	private File getFile(String subName) {
		return new File(context.getFilesDir(), subName);
	}
	
	/**
	 * saveToSP에 의해 저장된 값을 불러옵니다
	 * 
	 * @param key	: 데이터 구분자
	 * @param defaultValue	: 디폴트 값
	 * @return 저장된 데이터 or 디폴트 값
	 */
	protected <T> T loadFromSp(String key, T defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// The runtime type of defaultValue picks the getter. A key stored under another type makes
		// SharedPreferences throw ClassCastException. Any type other than the five listed always
		// gets the default.
		if(sp.contains(key)) {
			if(defaultValue instanceof Integer)
				return (T)Integer.valueOf(sp.getInt(key, ((Integer) defaultValue).intValue()));
			else if(defaultValue instanceof String)
				return (T)sp.getString(key, (String) defaultValue);
			else if(defaultValue instanceof Boolean)
				return (T)Boolean.valueOf(sp.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
			else if(defaultValue instanceof Long)
				return (T)Long.valueOf(sp.getLong(key, ((Long) defaultValue).longValue()));
			else if(defaultValue instanceof Float)
				return (T)Float.valueOf(sp.getFloat(key, ((Float) defaultValue).floatValue()));
		}
		return defaultValue;
	}
	
	/**
	 * 클래스 이름으로 저장된 데이터 객체를 읽는다
	 * @param type 읽어야 하는 Object 의 클래스 타입
	 */
	public <T extends Serializable> T read(Class<T> type) {
		// The file is named by simple class name, so same-named classes from different packages
		// share one file.
		Serializable object = readObject(type.getSimpleName());
		if(object != null){
			return type.cast(object);
		}
		return null;
	}
	
	/**
	 * Array 형태의 객체를 읽는다.
     * 데이터 파일이 있지만 구조 변형이 발생해서 읽기 실패하면 null 리턴
     * 데이터 파일이 없으면 null 리턴
     *
     * Caution : cast 에러 체크를 하지 않기 때문에 혹 ClassCastException 발생 가능
	 * @param elementType 객체 클래스 타입
	 */
	public <T>T[] readArray(Class<T> elementType) {
		// saveArray names the file after the runtime class of the first element, so an array whose
		// first element is a subclass is stored under that subclass's name.
		return (T[]) readObject(ARRAY_PREFIX + elementType.getSimpleName());
	}
	
	/**
	 * Array 형태의 객체를 읽는다.
	 * @param elementType 객체 클래스 타입
	 * @param subName 객체 파일 구별자. 이것이 같으면 같은 객체 파일로 저장한다
	 */
	public <T>T[] readArray(Class<T> elementType, String subName) {
		// ARRAY_PREFIX already ends in "_", so subName "recent" with type Item gives
		// "array__recent_Item". This must stay identical to saveArray(T[], String).
		return (T[]) readObject(ARRAY_PREFIX + "_" + subName + "_" + elementType.getSimpleName());
	}
	
	/**
	 * 로컬파일에서 데이터를 읽어서 객체로 변환한다
	 * @param assetName asset internal resource name
	 * @return resource 변환 객체 또는 null
	 */
	public <T> T readFromAssets(String assetName, Class<T> classType) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetName);
			InputStreamReader reader = new InputStreamReader(stream);
			// The asset is parsed as JSON by Gson, read with the platform default charset.
			return gson.fromJson(reader, classType);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	public <T>List<T> readList(Class<T> type) {
		return (List<T>) readObject(LIST_PREFIX + type.getSimpleName());
	}
	
	/**
	 * 파일의 한번에 읽기 용 -- encryption 하지 않는다
	 * @param subName 불러들일 대상. writeObject 로 저장한 객체
	 * @return 객체 또는 null
	 */
	@SuppressWarnings("unchecked")
	public Serializable readObject(String subName) {
		Serializable resultObject = null;
		ObjectInputStream stream = null;
		FileInputStream fis = null;
		try {
		    // A missing file, a changed class or any other read failure yields null.
		    fis = new FileInputStream(getFile(subName));
		    stream = new ObjectInputStream(fis);
		    resultObject = (Serializable) stream.readObject();
		} catch (Exception e) {
		    // 읽기 실패 시 null 리턴
		} finally {
		    try {
		        fis.close();
		        stream.close();
		    } catch (Exception e) {
		    }
		}
		return resultObject;
	}
	
	/**
	 * 암호화된 파일을 읽어서 객체로
	 * @param subName 불러들일 대상. writeObjectSecure 로 저장한 객체
	 * @return 객체 또는 null
	 */
	@SuppressWarnings("unchecked")
	public Serializable readObjectSecure(String subName) {
		Serializable resultObject = null;
		InputStream fis = null;
		ObjectInputStream stream = null;
		InputStream cis = null;

		// Keys come from a SharedPreferences-backed keychain. A file decrypts only with the same
		// entity name "BaseDao" used when writing.
		Crypto crypto = new Crypto(
		        new SharedPrefsBackedKeyChain(context),
		        new SystemNativeCryptoLibrary());
		/**
		 * Check for whether the crypto functionality is available
		 * This might fail if Android does not load libaries correctly.
		 */
		if (!crypto.isAvailable()) {
		    // Handle error
//			Crypto is not available
			Log.e("BaseDao", "crypto is not available !");
			// Without native crypto this reads a plain serialized file, which matches what
			// writeObjectSecure writes in the same case.
			return readObject(subName);
		}

		try {
		    fis = new FileInputStream(getFile(subName));
		    cis = crypto.getCipherInputStream(fis, new Entity("BaseDao"));
		    stream = new ObjectInputStream(cis);
		    resultObject = (Serializable) stream.readObject();
		} catch (Exception e) {
		    // 읽기 실패 시 null 리턴
		} finally {
		    try {
		        fis.close();
		        stream.close();
		    } catch (Exception e) {
		    }
		}
		return resultObject;
	}
	
	/**
	 * 싱글톤 객체 저장
	 * 개별존재하는 클래스명으로 저장
	 */
	public <T extends Serializable> void save(T obj) {
		writeObject(obj, obj.getClass().getSimpleName());
	}
	
	/**
	 * 하나의 파일에 Array를 저장한다.
	 * @param objs 저장할 Array (null or 0의 경우는 취급하지 않는다)
	 */
	public <T> void saveArray(T[] objs) {
		if (objs == null || objs.length == 0) {
			return;
		}
		// A null or empty array writes nothing, so any earlier file stays as it was.
		writeObject(objs, ARRAY_PREFIX + objs[0].getClass().getSimpleName());
	}
	
	/**
	 * 하나의 파일에 Array를 저장한다.
	 * @param objs 저장할 Array (null or 0의 경우는 취급하지 않는다)
	 */
	public <T> void saveArray(T[] objs, String subName) {
		if (objs == null || objs.length == 0) {
			return;
		}
		writeObject(objs, ARRAY_PREFIX + "_" + subName + "_" + objs[0].getClass().getSimpleName());
	}
	
	/**
	 * 여러 객체 임시 저장
	 * 하나의 파일에 객체 list로 저장
	 */
	public <T>void saveList(List<T> tempObjs) {
		if (tempObjs == null || tempObjs.size() == 0) {
			return;
		}
		String fileName = LIST_PREFIX
				+ tempObjs.get(0).getClass()
						.getSimpleName();
		// The list must be Serializable at runtime, for example an ArrayList, or this cast throws
		// ClassCastException.
		writeObject((Serializable)tempObjs, fileName);
	}
	
	/**
	 * data save to sharedPerference
	 * 
	 * @param key	: 데이터 구분자
	 * @param value	: 저장할 값
	 */
	protected <T> void saveToSP(String key, T value) {
		SharedPreferences sp = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if(value instanceof Integer){
			edit.putInt(key, (Integer)value);
		}else if(value instanceof String){
			edit.putString(key, (String)value);
		}else if(value instanceof Boolean){
			edit.putBoolean(key, (Boolean)value);
		}else if(value instanceof Long){
			edit.putLong(key, (Long)value);
		}else if(value instanceof Float){
			edit.putFloat(key, (Float)value);
		}
	
		// apply() writes asynchronously; the blocking commit() is used on API 10 and below.
		if (Build.VERSION.SDK_INT > 10) {
			edit.apply();
        } else {
        	edit.commit();
        }
	}
	
	
	/**
	 * 객체를 파일로 저장한다
	 * @param object : 객체
	 * @param subName : 불러들일때 필요한 sub name
	 */
	public void writeObject(Serializable object, String subName) {
		ObjectOutputStream stream = null;
		FileOutputStream fos = null;
		try {
		    fos = new FileOutputStream(getFile(subName));
		    stream = new ObjectOutputStream(fos);
		    stream.writeObject(object);
		} catch (IOException e) {
		    // A non-serializable object fails loudly. Other I/O errors are only logged, and
		    // because the file was already truncated on open it may be left empty or partial.
		    if (e instanceof NotSerializableException) {
		        throw new RuntimeException(e);
		    } else {
		    	Log.e("error", "error", e);
		    }
		} finally {
		    try {
	            stream.close();
	            fos.close();
		    } catch (Exception e) {
		    }
		}
	}
	
	
	/**
	 * 객체를 암호화해서 파일로 저장한다.
	 * @param object : 객체
	 * @param subName : 불러들일때 필요한 sub name
	 */
	protected void writeObjectSecure(Serializable object, String subName) {
		OutputStream cos = null;
		OutputStream fos = null;
		ObjectOutputStream stream = null;

		Crypto crypto = new Crypto(
		        new SharedPrefsBackedKeyChain(context),
		        new SystemNativeCryptoLibrary());

		/**
		 * Check for whether the crypto functionality is available
		 * This might fail if Android does not load libaries correctly.
		 */
		if (!crypto.isAvailable()) {
		    // Handle error
//			Crypto is not available
			Log.e("BaseDao", "crypto is not available !");
			// Falls back to an unencrypted file so the data is still saved.
			writeObject(object, subName);
			return;
		}
		try {
		    fos = new FileOutputStream(getFile(subName));
		    cos = crypto.getCipherOutputStream(fos, new Entity("BaseDao"));
		    stream = new ObjectOutputStream(cos);
		    stream.writeObject(object);
		} catch (Exception e) {
		    if (e instanceof NotSerializableException) {
		        throw new RuntimeException(e);
		    } else {
		    	Log.e("error", "error", e);
		    }
		} finally {
		    try {
		    	if(cos != null) cos.close();
		    	if(fos != null) fos.close();
		    	if(stream != null) stream.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	}

}
