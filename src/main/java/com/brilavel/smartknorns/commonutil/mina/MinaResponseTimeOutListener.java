/*
 * Callback run when a Mina request gets no usable reply.
 */
package com.brilavel.smartknorns.commonutil.mina;

import org.apache.mina.core.session.IoSession;

public interface MinaResponseTimeOutListener {
	
	void doWhenTimeOut(IoSession minaSession);
}
