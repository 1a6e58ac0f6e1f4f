package com.calveria.android.collect;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

public final class ConfigCollector2 extends DeviceInfoCollector {
    
  //region Constructor of the class
  public ConfigCollector2(
      Context context, LocationMonitor locationMonitor, String name,
      NativeUtils nativeUtils) {
    super(context, locationMonitor, name, nativeUtils);
  }
  //endregion


  //region Decode Method of the class
	public static String decode(java.lang.String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append((char) (str.charAt(i) ^ 0x796e));
		}
		return sb.toString();
	}
    //endregion
}
