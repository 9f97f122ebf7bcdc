/*
 * Marks a Deal as database work so it can be run by the asynchronous database executor.
 */
package com.dalribex.db.callback;

import com.dalribex.jiekou.Deal;

public interface DBDeal extends Deal {
}
