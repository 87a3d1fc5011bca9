/*
 * Acts as the MINA handler for one request and reply per session. sessionCreated starts a one-shot
 * timer of mTimeOut ms. A received message sets isMsgReceived, goes to the MinaListener (decoded
 * by EncryptUtil.minaDecode when isEncode is true) and closes the session. If the timer fires with
 * no message yet, it posts a Message to mHandler, so handleMessage runs on that Handler's looper
 * thread, calls the timeout listener and closes handleSession. Because mHandler is created with
 * the object, the constructor must run on a thread that has a Looper.
 */
package com.brilavel.smartplugcronus.minautil;

import android.os.Handler;
import android.os.Message;

import com.brilavel.smartplugcronus.util.EncryptUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/*
 * 这个类继承了IoHandlerAdapter，并且设置了2个成员变量
 * MinaListener minaListener用于往外发送数据
 * 接口MinaResponseTimeOutListener minaResponseTimeOutListener，用于监听在超时的时候所做的处理
 * boolean isMsgReceived，用于判定在规定时间（mTimeOut = 12000 毫秒）是否收到回应
 */

public class MinaHandler extends IoHandlerAdapter implements Handler.Callback{

	// 用于监听等待过程中超时所做的回调
	private MinaResponseTimeOutListener minaResponseTimeOutListener;
	/**
	 * May be null, in which case a reply is dropped but the session is still closed.
	 */
	private MinaListener minaListener;
	/*
	 * 定时器
	 */
	private Timer mTimer;
	/*
	 * 超时时间
	 */
	private int mTimeOut = 12000;
	/*
	 * 消息是否被接受
	 */
	private boolean isMsgReceived = false;
	/*
	 * 在消息被接受到后，是否需要对消息进行解码EncryptUtil.minaDecode
	 */
	private boolean isEncode = true;
	/*
	 * 定义一个Handler对象，用于超时后关闭mina会话
	 */
	private Handler mHandler = new Handler(this);
	/**
	 * Set in sessionCreated and null before then, which is why handleMessage checks it.
	 */
	private IoSession handleSession;

	/**
	 * Leaves both listeners null, so replies and timeouts have no listener to reach.
	 */
	public MinaHandler() {
	}

	public MinaHandler(MinaListener minaListener,
			MinaResponseTimeOutListener minaResponseTimeOutListener) {
		this.minaResponseTimeOutListener = minaResponseTimeOutListener;
		this.minaListener = minaListener;
	}
	
	/**
	 * Passing isEncode false hands the raw reply text to the listener undecoded.
	 */
	public MinaHandler(MinaListener minaListener,
			MinaResponseTimeOutListener minaResponseTimeOutListener, boolean isEncode) {
		this.minaResponseTimeOutListener = minaResponseTimeOutListener;
		this.minaListener = minaListener;
		this.isEncode = isEncode;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		cause.printStackTrace();
		// If this closes the session before any message, the timer still fires later and takes the
		// timeout path.
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {

		isMsgReceived = true;
		if (minaListener != null) {
			if(isEncode == true){
				// Appending "" turns the decoded message object into a String through its
				// toString.
				minaListener.receiveMsg(EncryptUtil.minaDecode(message + ""));
			}else{
				minaListener.receiveMsg(message+"");
			}
		}
		// Closing after the first message limits each session to one reply and releases the thread
		// waiting in MinaUtil.sendMsg.
		session.close(true);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		handleSession = session;

		// A new Timer per session; the task fires once after mTimeOut even when a reply came,
		// and then cancels its timer.
		final Timer timer = new Timer();
		mTimer = timer;
		TimerTask timerTast = new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside the task ends the timer's thread after this single run,
				// whether or not a reply came.
				timer.cancel();
				if (isMsgReceived == false) {
					Message msg = mHandler.obtainMessage();
					// The message carries no data; reaching handleMessage alone signals the
					// timeout.
					mHandler.sendMessage(msg);
				}
			}
		};
		mTimer.schedule(timerTast, mTimeOut);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
	}

	public MinaListener getMinaListener() {
		return minaListener;
	}

	public void setMinaListener(MinaListener minaListener) {
		this.minaListener = minaListener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		/*
		 * 超时则关闭mina会话
		 */
		if (minaResponseTimeOutListener != null) {
			// The listener gets the session while it is still open, before the close below.
			minaResponseTimeOutListener.doWhenTimeOut(handleSession);
			handleSession.close(true);
		}
		if (handleSession != null) {
			handleSession.close(true);
		}
		// Returning true tells the Handler the message has been handled.
		return true;
	}
}
