/*
 * Defines the two load-state codes: 0 for idle and 1 for loading.
 */
package com.ralbenor.ixtero.utils;

public interface LoadState {
	int LOADSTATE_IDLE=0;
	int LOADSTATE_LOADING=1;
}
