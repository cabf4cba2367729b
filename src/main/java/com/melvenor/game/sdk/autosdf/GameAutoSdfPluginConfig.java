/*
 * Plain holder of one class name, with no checks; toString prints pluginImplName='null' when it is
 * unset.
 */
package com.melvenor.game.sdk.autosdf;

/**
 * melvenor_sdk_plugin_config.xml 的内容：平台实现类的类名。
 */
public class GameAutoSdfPluginConfig {

	private String pluginImplName;

	public String getPluginImplName() {
		return pluginImplName;
	}

	public void setPluginImplName(String pluginImplName) {
		this.pluginImplName = pluginImplName;
	}

	@Override
	public String toString() {
		return "GameAutoSdfPluginConfig{pluginImplName='" + pluginImplName + "'}";
	}
}
