/*
 * Serializable bean base whose logging helpers go straight to LogUtils; isNull logs a name with
 * whether the object is null.
 */
package com.dalribex.base;

import com.dalribex.jiekou.Base;
import com.dalribex.utils.LogUtils;

import java.io.Serializable;

public class BaseBean implements Serializable,Base{
	public void log(String msg){LogUtils.log(msg);	};
	public void log(Object msg){log(String.valueOf(msg));};
	public void isNull(String name, Object obj){log(name+"==null:"+(obj==null));};
	public void exception(Exception e){LogUtils.exception(e);};
}
