package com.calveria.android.collect;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;
import com.calveria.android.storage.StunProber;

public final class ReportCollector extends BaseReporter {
    
  //region Constructor of the class
  public ReportCollector(Context context, NativeUtils nativeUtils, StunProber stunProber) {
    super(context, nativeUtils, stunProber);
  }
  //endregion


  //region Decode Method of the class
	public static String decode(java.lang.String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append((char) (str.charAt(i) ^ 0x1f23));
		}
		return sb.toString();
	}
	//endregion
}
