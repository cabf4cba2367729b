/*
 * Loads an optional platform plugin named in the asset melvenor_sdk_plugin_config.xml. init reads
 * that file once into a GameAutoSdfPluginConfig. getAutoPlatformSdk then loads the named class by
 * reflection and returns a fresh IPlatformSdk instance. It returns null when there is no config or
 * no name, or when the class cannot be loaded or created. init must run before getAutoPlatformSdk,
 * or it returns null.
 */
package com.melvenor.game.sdk.autosdf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.platform.IPlatformSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * AutoSdkPlugin
 */
public class GameAutoSdkPlugin {

	private static GameAutoSdkPlugin mInstance;

	private GameAutoSdfPluginConfig mAutoSdfPluginConfig;

	public static GameAutoSdkPlugin getInstance() {
		// Double-checked creation: the lock is taken only while the instance is still null.
		if(mInstance == null) {
			synchronized(GameAutoSdkPlugin.class) {
				if(mInstance == null) {
					mInstance = new GameAutoSdkPlugin();
				}
			}
		}
		return mInstance;
	}

	public void init(Context context) {
		// If reading failed, the field stays null, so a later init call tries the file again.
		if(mAutoSdfPluginConfig == null) {
			mAutoSdfPluginConfig = readConfig2Obj(context);
		}
	}

	public IPlatformSdk getAutoPlatformSdk() {
		if(mAutoSdfPluginConfig == null) {
            Log.i(GameSdkManager.SboRanSdkTag,"不存在第三方");
			return null;
		}
        Log.i(GameSdkManager.SboRanSdkTag,"存在第三方");

		String pluginImplName = mAutoSdfPluginConfig.getPluginImplName();
        Log.i(GameSdkManager.SboRanSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);
		if(!TextUtils.isEmpty(pluginImplName)) {
			try {
				Class<?> platformSdkImpl = Class.forName(pluginImplName);
				Log.i(GameSdkManager.SboRanSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > platformSdkImpl(Class) = " + platformSdkImpl);
				if(platformSdkImpl != null) {
					IPlatformSdk retPlatformSdk = null;
					try {
						// Needs a no-argument constructor it can reach, and each call builds a new
						// instance. A class that does not implement IPlatformSdk fails the cast,
						// which the outer catch handles, and the method returns null.
						retPlatformSdk = (IPlatformSdk)platformSdkImpl.newInstance();
					} catch (InstantiationException e) {
                        Log.i(GameSdkManager.SboRanSdkTag,"crash e = " + e.toString());
					}
					return retPlatformSdk;
				}
			} catch (Exception e) {
				Log.i(GameSdkManager.SboRanSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > e = " + e.toString());
			}
		}
		return null;
	}

	private GameAutoSdfPluginConfig readConfig2Obj(Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open("melvenor_sdk_plugin_config.xml");
			GameAutoSdfPluginConfig autoSdfPluginConfig = new GameAutoSdfPluginConfig();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element rootElement = doc.getDocumentElement();
			NodeList nodeList = rootElement.getChildNodes();
			Node curNode;
			String curNodeName;
			// Only direct children of the root are checked, and the loop stops at the first one
			// named pluginImplName. That element's first child value, its text, becomes the name;
			// if no child matches, the config comes back without a name set.
			for (int i = 0; i < nodeList.getLength(); i++) {
				curNode = nodeList.item(i);
				curNodeName = curNode.getNodeName();
				if("pluginImplName".equals(curNodeName)) {
					autoSdfPluginConfig.setPluginImplName(curNode.getFirstChild().getNodeValue());
					break;
				}
			}
			Log.i(GameSdkManager.SboRanSdkTag,"AutoSdkPlugin > readConfig2Obj() > AutoSdfPluginConfig = " + autoSdfPluginConfig);
			return autoSdfPluginConfig;
		} catch (Exception e) {
			Log.i(GameSdkManager.SboRanSdkTag,"AutoSdkPlugin > readConfig2Obj() e = " + e.toString());
		} finally {
			// The stream is closed on both the success and the failure path.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
