/*
 * Enumerates favorite categories; only one constant exists, named 品牌.
 */
package com.dalribex.enums;

public enum FavoriteType {
	品牌;
}
