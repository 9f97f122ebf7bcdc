/*
 * Receives the outcome of a finished database job, keyed by the name given when the job was
 * queued.
 */
package com.dalribex.db.callback;

public interface DBCallBack {

	public void dbTaskFinish(String key, Object data);
}
