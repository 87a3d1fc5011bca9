/*
 * Callback that MinaHandler gives each server reply to, decoded or raw depending on its isEncode
 * flag.
 */
package com.brilavel.smartplugcronus.minautil;

/**
 * 自定义监听器，目的：在从服务器接收到信息后，需要外部类做一些相关的处理
 * 需在外部类重写receiveMsg方法
 */
public interface MinaListener {

    void receiveMsg(Object message);

}
