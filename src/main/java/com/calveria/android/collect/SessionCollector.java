package com.calveria.android.collect;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

public final class SessionCollector extends BaseSensor {
    
    //region Constructor of the class
    public SessionCollector(Context context, String sessionId, NativeUtils nativeUtils,
                          CollectorSettings settings) {
      super(context, sessionId, nativeUtils, settings);
    }
    //endregion


    //region Decode Method of the class
	public static String decode(java.lang.String str) {
		int state = 0xe863;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// Advances a 16-bit LFSR and uses its state as the key
			int bit = (state ^ state >> 2 ^ state >> 3 ^ state >> 5) & 1;
			state = (char) (state >> 1 | bit << 15);
			sb.append((char) (str.charAt(i) ^ state));
		}
		return sb.toString();
	}
    //endregion
 }
