/*
 * Ties a service to its entry in MbsConfig.services, looked up by simple class name. setParamList
 * copies that entry's params, and registerBroadcastReceiver listens for the action named by the
 * entry's class_ text.
 */
package com.fenrirex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Param;

import java.util.Map;

/**
 * 服务基类：从 av_Player.xml 中同名的 service 取参数，并以其类名为 action 注册广播
 */
public abstract class BaseService extends Service {

	public Map<String, Param> paramList;

	/**
	 * 设置事件列表
	 */
	public void setParamList(Class<?> cl) {
		// If no entry exists under that name, the getParams call fails and paramList stays unset.
		paramList = MbsConfig.services.get(cl.getSimpleName()).getParams();
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcastReceiver(Class<?> cl, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MbsConfig.services.get(cl.getSimpleName()).getClass_());
		registerReceiver(receiver, filter);
	}
}
