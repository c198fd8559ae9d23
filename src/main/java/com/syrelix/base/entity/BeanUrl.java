/*
 * Wraps one map of Message entries keyed by string, which is set and read as a whole.
 */
package com.syrelix.base.entity;

import java.util.Map;

/**
 * 消息编码到处理方法的映射
 */
public class BeanUrl {

	private Map<String, Message> messages;

	public Map<String, Message> getMessages() {
		return messages;
	}

	public void setMessages(Map<String, Message> messages) {
		this.messages = messages;
	}
}
