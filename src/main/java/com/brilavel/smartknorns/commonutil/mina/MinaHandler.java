/*
 * Connects one MINA client session to two callbacks: reply text goes to a MinaListener, and
 * timeouts and errors go to a MinaResponseTimeOutListener. sessionCreated starts a one-shot Timer
 * for mTimeOut ms. If no message has arrived by then, a message carrying the session is posted to
 * mHandler, and handleMessage calls doWhenTimeOut and closes the session. A received message sets
 * isMsgReceived and closes the session, and sessionClosed then cancels and drops that session's
 * timer. isMsgReceived is one flag per instance, so all sessions served by the same handler share
 * it.
 */
package com.brilavel.smartknorns.commonutil.mina;

import android.os.Handler;
import android.os.Message;

import com.brilavel.smartknorns.commonutil.EncryptUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MinaHandler extends IoHandlerAdapter implements Handler.Callback {

    private MinaListener minaListener;
    private MinaResponseTimeOutListener minaResponseTimeOutListener;
    private HashMap<IoSession, Timer> timers = new HashMap<IoSession, Timer>();
    /**
     * Milliseconds (12000 = 12 s) before sessionCreated's timer reports a missing reply.
     */
    private int mTimeOut = 12000;
    private boolean isMsgReceived = false; //在timeOut时间内是否收到信息，如果收到，则为True

    private boolean isEncode = true;//收到的内容是否需要解码

    /**
     * Handler(this) binds to the Looper of the thread that constructs this object, so
     * handleMessage and the timeout listener run on that thread. Construction must happen on a
     * thread that has a Looper.
     */
    private Handler mHandler = new Handler(this);

    /**
     * With both listeners null, replies are dropped and timeouts only close the session.
     */
    public MinaHandler() {
    }

    public MinaHandler(MinaListener minaListener,
                       MinaResponseTimeOutListener minaResponseTimeOutListener) {
        this.minaResponseTimeOutListener = minaResponseTimeOutListener;
        this.minaListener = minaListener;
    }

    public MinaHandler(MinaListener minaListener,
                       MinaResponseTimeOutListener minaResponseTimeOutListener, boolean fIsEncode) {
        this.minaResponseTimeOutListener = minaResponseTimeOutListener;
        this.minaListener = minaListener;
        this.isEncode = fIsEncode;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable e)
            throws Exception {


        e.printStackTrace();

        // A failure is reported as a timeout only while no reply has been seen. An error after a
        // delivered reply therefore does not also call doWhenTimeOut.
        if (!isMsgReceived) {
            mHandler.sendMessage(mHandler.obtainMessage(0, session));
        }
        session.close(true);
    }

    @Override
    public void messageReceived(IoSession session, Object msg) throws Exception {
        // Set before decoding so the pending timer stays silent even if decoding fails; the catch
        // block reports that failure itself.
        isMsgReceived = true;
        try {
            if (minaListener != null) {
                if (isEncode) {
                    // "" + msg turns the decoded line into a String. With isEncode it is first run
                    // through EncryptUtil.minaDecode.
                    minaListener.receiveMsg(EncryptUtil.minaDecode("" + msg));
                } else {
                    minaListener.receiveMsg("" + msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendMessage(mHandler.obtainMessage(0, session));
        } finally {
            // One reply per connection: the session is closed after the first message whatever the
            // outcome. This fires sessionClosed, which cancels the timer.
            session.close(true);
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // Each timer is removed on close so the map does not keep closed sessions.
        Timer timer = timers.get(session);
        if (timer != null) {
            timer.cancel();
            timers.remove(session);
        }
    }

    @Override
    public void sessionCreated(final IoSession fSession) throws Exception {
        // Each session gets its own Timer thread, and the task runs once after mTimeOut.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (!isMsgReceived) {
                    mHandler.sendMessage(mHandler.obtainMessage(0, fSession));
                }
            }
        }, mTimeOut);
        timers.put(fSession, timer);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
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
    public boolean handleMessage(Message message) {
        IoSession session = null;
        try {
            session = (IoSession) message.obj;
            if (minaResponseTimeOutListener != null) {
                minaResponseTimeOutListener.doWhenTimeOut(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (session != null)
                session.close(true);
        }
        return true;
    }
}
