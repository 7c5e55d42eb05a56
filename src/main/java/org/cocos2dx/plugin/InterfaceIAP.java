/*
 * Developer settings and each order both arrive as string-to-string tables. payForProduct returns
 * nothing, so its outcome must reach the engine some other way.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * What the game engine calls on every payment plug-in. Results come back through IAPWrapper.
 */
public interface InterfaceIAP {
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);
	public void payForProduct(Hashtable<String, String> info);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
}
