package com.calveria.android.collect;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

public final class BaseCollectorImpl extends BaseCollector {

  //region Constructor of the class
  public BaseCollectorImpl(Context context, NativeUtils nativeUtils) {
    super(context, nativeUtils);
  }
  //endregion
  
  
  //region Decode Method of the class
	public static String decode(java.lang.String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append((char) (str.charAt(i) ^ 0x65d0));
		}
		return sb.toString();
	}
  //endregion
}
