// Stand-in for the ZenGame SDK's answer callback (the sign-in and billing service can't be had here).
package com.zengame.platform.common;

import com.zengame.platform.exception.ZenException;

public interface RequestListener {
	public void onComplete(String result);
	public void onError(ZenException e);
}
