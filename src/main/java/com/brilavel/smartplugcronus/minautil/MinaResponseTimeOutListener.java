/*
 * Callback that MinaHandler calls with the open session when no reply arrives within its timeout.
 */
package com.brilavel.smartplugcronus.minautil;

import org.apache.mina.core.session.IoSession;

public interface MinaResponseTimeOutListener {

	public void doWhenTimeOut(IoSession session);
}
