package com.fenrirex.thread;

/**
 * 播放器后台线程的基类
 */
public class BaseThread extends Thread {
}
