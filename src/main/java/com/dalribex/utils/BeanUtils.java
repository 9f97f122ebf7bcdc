/*
 * Maps JSON to plain Java objects and back by reflection over a class's declared fields. Reading
 * goes through jsonObjectToBean, where a flag chooses whether NowJson or OldJson annotations turn
 * JSON keys into field names; keys without an annotation must match a field name exactly.
 * ArrayList fields name their element class with ClassType, and types not listed in the constants
 * are handled as nested objects. Writing goes through nowJsonObject, which always uses NowJson
 * names. Errors are logged per element or key instead of being thrown.
 */
package com.dalribex.utils;

import com.dalribex.annotaion.ClassType;
import com.dalribex.cache.annotation.NowJson;
import com.dalribex.cache.annotation.OldJson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * bean工具类
 */
public class BeanUtils {
	/**
	 * These are compared with Class.getName of a field's declared type, which gives the bare
	 * keyword for primitives. Only a field declared exactly as ArrayList matches CLASSNAME_ARRAY,
	 * so a field typed as List takes the nested-object branch.
	 */
	public static final String CLASSNAME_BOOLEAN = "boolean", CLASSNAME_INT = "int", CLASSNAME_LONG = "long",
			CLASSNAME_STRING = "java.lang.String", CLASSNAME_BYTE = "byte", CLASSNAME_CHAR = "char",
			CLASSNAME_DOUBLE = "double", CLASSNAME_FLOAT = "float", CLASSNAME_INTEGER = "java.lang.Integer",
			CLASSNAME_ARRAY = "java.util.ArrayList";

	/**
	 * Returns null, after logging, when the text is not a valid JSON array.
	 */
	public static <T> ArrayList<T> getNowBeanArray(Class<T> clazz, String strArray) {
		try {
			return getNowBeanArray(clazz, new JSONArray(strArray));
		} catch (Exception e) {
			LogUtils.exception(e);
			return null;
		}
	}

	/**
	 * Elements that are not JSON objects or fail to map are logged and left out, so an array of
	 * three with a bad second element gives a list of two.
	 */
	public static <T> ArrayList<T> getNowBeanArray(Class<T> clazz, JSONArray jsonBeanArray) {
		ArrayList<T> list = new ArrayList<T>();

		for (int i = 0; i < jsonBeanArray.length(); i++) {
			try {
				list.add(nowBean(clazz, jsonBeanArray.getJSONObject(i)));
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}

		return list;
	}

	public static <T> ArrayList<T> getOldBeanArray(Class<T> clazz, String strArray) {
		try {
			return getOldBeanArray(clazz, new JSONArray(strArray));
		} catch (Exception e) {
			LogUtils.exception(e);
			return null;
		}
	}

	/**
	 * Same element handling as getNowBeanArray, but keys are renamed through OldJson.
	 */
	public static <T> ArrayList<T> getOldBeanArray(Class<T> clazz, JSONArray jsonBeanArray) {
		ArrayList<T> list = new ArrayList<T>();

		for (int i = 0; i < jsonBeanArray.length(); i++) {
			try {
				list.add(oldBean(clazz, jsonBeanArray.getJSONObject(i)));
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}

		return list;
	}

	public static <T> T nowBean(Class<T> clazz, String strJsonObject) {
		try {
			return nowBean(clazz, new JSONObject(strJsonObject));
		} catch (Exception e) {
			LogUtils.exception(e);
			return null;
		}
	}

	public static <T> T nowBean(Class<T> clazz, JSONObject jsonObject) {
		return jsonObjectToBean(clazz, jsonObject, true);
	}

	public static <T> T oldBean(Class<T> clazz, String strJsonObject) {
		try {
			return oldBean(clazz, new JSONObject(strJsonObject));
		} catch (Exception e) {
			LogUtils.exception(e);
			return null;
		}
	}

	public static <T> T oldBean(Class<T> clazz, JSONObject jsonObject) {
		return jsonObjectToBean(clazz, jsonObject, false);
	}

	/**
	 * Keys are matched only against fields declared by clazz itself, not those of its
	 * superclasses.
	 */
	private static <T> T jsonObjectToBean(Class<T> clazz, JSONObject jsonObject, boolean now) {
		T obj = null;
		try {
			// clazz needs a no-argument constructor. If creating it fails, obj stays null, every
			// later field set throws and is logged, and null is returned.
			obj = (T) clazz.newInstance();
		} catch (Exception e) {
			LogUtils.exception(e);
		}

		Field name = null;
		// Maps each annotated JSON key to its field name; a field userId annotated with the key
		// user_id gives the entry user_id to userId.
		HashMap<String, String> jsonName = new HashMap<String, String>();
		NowJson nowJson;
		OldJson oldJson;
		Field[] fs = clazz.getDeclaredFields();
		for (Field f : fs) {
			if (now) {
				nowJson = f.getAnnotation(NowJson.class);
				if (nowJson != null) {
					jsonName.put(nowJson.value(), f.getName());
				}
			} else {
				oldJson = f.getAnnotation(OldJson.class);
				if (oldJson != null) {
					jsonName.put(oldJson.value(), f.getName());
				}
			}
		}

		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			// Each key has its own try, so a key with no matching field or a value of the wrong
			// JSON type is logged and skipped while the other keys still load.
			try {
				String key = keys.next();

				String realKey = jsonName.get(key);
				if (realKey == null) {
					realKey = key;

				}
				name = clazz.getDeclaredField(realKey);
				name.setAccessible(true);

				// Only String, int, Integer, long, float, double, boolean and ArrayList fields are set directly.
				// Every other type is read as a nested JSON object.
				String type = name.getType().getName().trim();
				if (CLASSNAME_STRING.equals(type)) {
					name.set(obj, jsonObject.getString(key));
				} else if (CLASSNAME_FLOAT.equals(type)) {
					name.setFloat(obj, (float) jsonObject.getDouble(key));
				} else if (CLASSNAME_DOUBLE.equals(type)) {
					name.setDouble(obj, jsonObject.getDouble(key));
				} else if (CLASSNAME_INTEGER.equals(type)) {
					name.set(obj, jsonObject.getInt(key));
				} else if (CLASSNAME_INT.equals(type)) {
					name.setInt(obj, jsonObject.getInt(key));
				} else if (CLASSNAME_LONG.equals(type)) {
					name.setLong(obj, jsonObject.getLong(key));
				} else if (CLASSNAME_BOOLEAN.equals(type)) {
					name.setBoolean(obj, jsonObject.getBoolean(key));
				} else if (CLASSNAME_ARRAY.equals(type)) {
					// The field must carry ClassType; without it the lookup throws and the whole
					// list is skipped.
					String classType = name.getAnnotation(ClassType.class).value().getName();
					JSONArray jsonArray = jsonObject.getJSONArray(key);
					ArrayList<Object> listObj = new ArrayList<Object>();

					// Element classes listed in isBaseDataType are copied from the JSON array as
					// they are. Any other element class is built by recursion with the same key
					// flag.
					if (isBaseDataType(classType)) {
						for (int i = 0; i < jsonArray.length(); i++) {
							listObj.add(jsonArray.get(i));
						}

					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							listObj.add(jsonObjectToBean(Class.forName(classType), jsonArray.getJSONObject(i), now));
						}
					}

					name.set(obj, listObj);

				} else {
					// 防止json为null
					if (StringUtils.isNotBlank(jsonObject.get(key) + "")) {
						name.set(obj, jsonObjectToBean(Class.forName(type), jsonObject.getJSONObject(key), now));
					}
				}
			} catch (Exception e) {
				LogUtils.log("name:" + (name == null ? "" : name.getName()));
				LogUtils.exception(e);
			}
		}

		return obj;
	}

	/**
	 * Returns an empty string, not "[]", for a null or empty list.
	 */
	public static String nowJsonArray(ArrayList listObj) {
		if (listObj == null || listObj.size() <= 0) {
			return "";
		}

		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < listObj.size(); i++) {
			jsonArray.put(nowJsonObject(listObj.get(i)));
		}

		return jsonArray.toString();
	}

	public static String nowJson(Object obj) {
		return nowJsonObject(obj).toString();
	}

	/**
	 * Writes every declared field under its NowJson key, or under its field name when it has no
	 * annotation; OldJson is never read here. Null input gives null.
	 */
	public static JSONObject nowJsonObject(Object obj) {
		if (obj == null) {
			return null;
		}

		Class clazz = obj.getClass();

		JSONObject jsonObject = new JSONObject();

		Field name = null;

		Field[] fs = clazz.getDeclaredFields();

		for (int j = 0; j < fs.length; j++) {
			try {
				name = fs[j];

				name.setAccessible(true);

				String type = name.getType().getName().trim();

				NowJson nowJson = name.getAnnotation(NowJson.class);

				// String, float, double, byte and char values are put in boxed form, as Field.get
				// returns them.
				if (CLASSNAME_STRING.equals(type) || CLASSNAME_FLOAT.equals(type) || CLASSNAME_DOUBLE.equals(type)
						|| CLASSNAME_BYTE.equals(type) || CLASSNAME_CHAR.equals(type)) {
					if (nowJson != null) {
						jsonObject.put(nowJson.value(), name.get(obj));
					} else {
						jsonObject.put(name.getName(), name.get(obj));
					}
				} else if (CLASSNAME_INT.equals(type)) {
					if (nowJson != null) {
						jsonObject.put(nowJson.value(), name.getInt(obj));
					} else {
						jsonObject.put(name.getName(), name.getInt(obj));
					}
				} else if (CLASSNAME_LONG.equals(type)) {
					if (nowJson != null) {
						jsonObject.put(nowJson.value(), name.getLong(obj));
					} else {
						jsonObject.put(name.getName(), name.getLong(obj));
					}

				} else if (CLASSNAME_BOOLEAN.equals(type)) {
					if (nowJson != null) {
						jsonObject.put(nowJson.value(), name.getBoolean(obj));
					} else {
						jsonObject.put(name.getName(), name.getBoolean(obj));
					}
				} else if (CLASSNAME_ARRAY.equals(type)) {
					// As when reading, ClassType decides whether elements are put directly or
					// turned into nested objects.
					String classType = name.getAnnotation(ClassType.class).value().getName();
					JSONArray jsonArray = new JSONArray();

					ArrayList listObj = (ArrayList) name.get(obj);
					if (isBaseDataType(classType)) {
						for (int i = 0; i < listObj.size(); i++) {
							jsonArray.put(listObj.get(i));
						}
					} else {
						for (int i = 0; i < listObj.size(); i++) {
							jsonArray.put(nowJsonObject(listObj.get(i)));
						}
					}

					if (nowJson != null) {
						jsonObject.put(nowJson.value(), jsonArray);
					} else {
						jsonObject.put(name.getName(), jsonArray);
					}
				} else {
					// A null field value gives a null nested object, and org.json's put with a
					// null value removes the key, so such fields are left out of the output.
					if (nowJson != null) {
						jsonObject.put(nowJson.value(), nowJsonObject(name.get(obj)));
					} else {
						jsonObject.put(name.getName(), nowJsonObject(name.get(obj)));
					}
				}
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}

		return jsonObject;
	}

	/**
	 * Element class names that ArrayList fields treat as simple values, matched against the
	 * getName of the ClassType value.
	 */
	private static boolean isBaseDataType(String classType) {
		return CLASSNAME_BOOLEAN.equals(classType) || CLASSNAME_INT.equals(classType) || CLASSNAME_LONG.equals(classType)
				|| CLASSNAME_STRING.equals(classType) || CLASSNAME_BYTE.equals(classType)
				|| CLASSNAME_CHAR.equals(classType) || CLASSNAME_DOUBLE.equals(classType)
				|| CLASSNAME_FLOAT.equals(classType) || CLASSNAME_INTEGER.equals(classType);
	}
}
