/*
 * Callback receiving all text read from one TLS exchange.
 */
package com.brilavel.smartknorns.commonutil.mina;

public interface MinaSSLReceiveListener {
    public void doReceive(String receiveMsg);
}
