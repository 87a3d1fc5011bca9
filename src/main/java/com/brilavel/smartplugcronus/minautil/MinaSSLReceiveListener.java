/*
 * Callback that receives the full text MinaSSLUtil read from the TLS socket.
 */
package com.brilavel.smartplugcronus.minautil;

public interface MinaSSLReceiveListener {

	public void doReceive(String msg);
}
