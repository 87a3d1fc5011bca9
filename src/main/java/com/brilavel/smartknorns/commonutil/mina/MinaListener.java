/*
 * Callback that receives the reply text of one Mina request.
 */
package com.brilavel.smartknorns.commonutil.mina;

public interface MinaListener {

	void receiveMsg(Object message);
}
