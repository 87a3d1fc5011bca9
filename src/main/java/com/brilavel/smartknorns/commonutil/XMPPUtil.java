/*
 * Keeps one XMPP connection to the configured server and routes app commands over it or over other
 * channels. A singleton holds the Smack connection, which init builds and connect opens on a
 * background thread. The listener then logs in, using the phone MAC as both username and password,
 * or registers the account first when the last login failed, and starts pinging once
 * authenticated. Close, failure and connect events post a sticky XmppReloginEvent, and incoming
 * chat bodies are decoded and reposted as XmppConnectionEvent. Call getInstance with a Context
 * before initXMPPConnect so that phoneMac and context are set.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * @描述: 该类作为连接openfire服务器
 */
public class XMPPUtil implements IncomingChatMessageListener {
	private static final String TAG = "XMPPUtil";

	/**
	 * Smack calls connected() once TCP is up. It clears isConnecting, then registers (register
	 * logs in afterwards in its finally block) or logs in directly; clearing needRegister makes
	 * the next connect a plain login.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connected(XMPPConnection xmppConnection) {
			Log.d(TAG, "KONKE XMPP tcp连接成功");
			isConnecting = false;
			if(needRegister) {
				register(phoneMac, phoneMac);
				needRegister = false;
			} else {
				login(phoneMac, phoneMac);
			}
			EventBus.getDefault().postSticky(new XmppReloginEvent());
		}

		// The heartbeat is started only after authentication, because ping needs a logged-in
		// connection.
		@Override
		public void authenticated(XMPPConnection xmppConnection, boolean b) {
			Log.d(TAG, "KONKE XMPP 登录成功");
			ping();
		}

		// Posting the sticky relogin event lets subscribers start a new connection attempt.
		@Override
		public void connectionClosed() {
			Log.d(TAG, "KONKE XMPP tcp连接断开");
			EventBus.getDefault().postSticky(new XmppReloginEvent());
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "KONKE XMPP tcp连接异常断开");
			EventBus.getDefault().postSticky(new XmppReloginEvent());
		}
	};

	/**
	 * Device MAC with colons replaced by dashes, so "aa:bb:cc" becomes "aa-bb-cc"; it is used as
	 * both the XMPP username and the password.
	 */
	private String phoneMac;
	private Context context;


	public static String mac;

	private static XMPPUtil instance;
	private AbstractXMPPConnection connection;

	private static final int CONNECT_TIMEOUT = 5000;

	/**
	 * Set when a connect attempt starts and cleared in connected() or in each failure branch of
	 * connect; while it is true, initXMPPConnect and reconnect return at once.
	 */
	private volatile boolean isConnecting;
	/**
	 * Set by login when authentication fails, and read by the next connected() callback.
	 */
	private boolean needRegister;


	private XMPPUtil() {
	}

	/**
	 * Each call with a non-null context refreshes phoneMac and stores the application context; a
	 * null context returns the instance as it is.
	 */
	public static XMPPUtil getInstance(Context context) {
		if (instance == null) {
			instance = new XMPPUtil();
		}
		if (context != null) {
			instance.phoneMac = NetUtil.getMacAddress(context).replaceAll(":", "-");
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * The flag is set under the lock before the thread starts, so a second call made while the
	 * thread runs returns early. If a live connection already exists, the thread only clears the
	 * flag.
	 */
	public synchronized void initXMPPConnect() {
		if(isConnecting) {
			return;
		}
		isConnecting = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				if(connection != null && connection.isConnected()) {
					isConnecting = false;
					return;
				}

				init();

				connect();
			}
		}).start();
	}

	/**
	 *@Description: XMPP cos Connection, 不需要时可调用释放
	 */
	public synchronized void releaseConnection() {
		// The listener is detached first so the disconnect posts no relogin event. The field is
		// nulled under the lock so isLogin turns false at once, and the possibly blocking
		// disconnect runs on its own thread.
		Log.d(TAG, "disconnect xmpp Connection");
		if(connection != null) {
			connection.removeConnectionListener(instance.connectionListener);
			final AbstractXMPPConnection oldConnection = connection;
			connection = null;
			new Thread(){
				@Override
				public void run() {
					super.run();
					if(oldConnection.isConnected()) {
						oldConnection.disconnect();
					}
				}
			}.start();
		}
	}

	/**
	 *@Description: 初始化 XMPP Connection
	 */
	private void init() {
		try {
			// InetAddress.getByName blocks on DNS, which is why init only runs on background
			// threads.
			XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

			InetAddress inetAddress = InetAddress.getByName(CommonMap.XMPPSERVERADDRESS);
			builder.setXmppDomain(CommonMap.XMPPSERVERADDRESS)
					.setHostAddress(inetAddress)
					.setPort(CommonMap.XMPPSERVERPORT)
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
			.setResource("Android");

			connection = new XMPPTCPConnection(builder.build());
			connection.addConnectionListener(connectionListener);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			EventBus.getDefault().postSticky(new XmppReloginEvent());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			EventBus.getDefault().postSticky(new XmppReloginEvent());
		}
	}


	/**
	 *@Description: 重连xmpp
	 */
	private synchronized void reconnect() {
		// An existing connection is disconnected and reused after a one-second pause; only a null
		// connection is rebuilt through init.
		if(isConnecting) {
			return;
		}
		Log.d(TAG, "reconnect xmpp");

		new Thread(){
			@Override
			public void run() {
				super.run();
				isConnecting = true;

				//断开旧的连接
				if(connection == null) {
					init();
				} else {
					if(connection.isConnected()) {
						connection.disconnect();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				connect();
			}
		}.start();
	}

	/**
	 * Called from connected(). A SASL or Smack failure marks needRegister and reconnects, so the
	 * next connected() registers and then logs in.
	 */
	private void login(String username, String password) {
		try {
			Log.d(TAG, "xmpp 登录 username = " + username);
			connection.login(username, password);
		} catch (SASLErrorException | SmackException e) {
			// Smack 4 refuses an account the server lacks with SASLErrorException: register it
			needRegister = true;
			reconnect();
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现注册方法，结束后登录
	 */
	private void register(String username, String password) {

		// On success the device is announced through MinaUtil as "saveDevice:" plus the encoded
		// username. The finally block logs in whatever happens, so an account that already exists
		// (conflict) still gets a login.
		if(connection == null) {
			Log.e(TAG, "KONKE XMPP register() connection = null");
			return;
		}
		AccountManager accountManager = AccountManager.getInstance(connection);
		// The configuration disables TLS, so account creation must be allowed explicitly over the
		// plain connection.
		accountManager.sensitiveOperationOverInsecureConnection(true);
        try {
            accountManager.createAccount(Localpart.from(username), password);
            MinaUtil.sendMsgWithNoResponse(null, "saveDevice:" + EncryptUtil.minaEncode(username));
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
			if (e.getStanzaError().getCondition().equals(StanzaError.Condition.conflict)) {  //该用户已注册

			}
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } finally {
            login(username, password);
        }
    }

	/**
	 *@Description: 创建连接
	 */
	private void connect() {
		// connection.connect() is synchronous; on success the flow continues in the listener's
		// connected(). Only a SmackException triggers another reconnect, while the other failures
		// just clear the flag.
		if(connection == null) {
			Log.e(TAG, "connect() connection == null");
			isConnecting = false;
			return;
		}
		if (!NetUtil.isNetworkConnected(context)) {
			Log.e(TAG, "connect() network is off");
			isConnecting = false;
			EventBus.getDefault().postSticky(new XmppReloginEvent());
			return;
		}

		Log.d(TAG, "connection address = " + CommonMap.XMPPSERVERADDRESS + " port = " + "5222");

		try {
			Log.d(TAG, "开始建立XMPP TCP连接");
			connection.connect();
		} catch (SmackException e) {
			e.printStackTrace();
			Log.e(TAG, "connection SmackException");
			isConnecting = false;
			reconnect();
		} catch (IOException e) {
			Log.e(TAG, "connection IOException");
			e.printStackTrace();
			isConnecting =false;
		} catch (XMPPException e) {
			Log.e(TAG, "connection XMPPException");
			e.printStackTrace();
			isConnecting =false;
		} catch (InterruptedException e) {
			Log.e(TAG, "connection InterruptedException");
			e.printStackTrace();
			isConnecting =false;
		}
	}

	/**
	 * This instance is added as an incoming listener in sendEncodeMessage. Bodies are decoded with
	 * EncryptUtil.decode, the counterpart of the encode used on send, and a missing body is
	 * skipped.
	 */
	@Override
	public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
		String body = message.getBody();
		if (body == null) {
			Log.e(TAG, "Openfire receiveMessage exception: null");
			return;
		}
		body = EncryptUtil.decode(body);
		Log.d(TAG, "Openfire receiveMessage:" + body);
		EventBus.getDefault().postSticky(new XmppConnectionEvent(body));
	}

	public boolean sendEncodeMessage(String jid, String data, Context context, Handler handler, String oldMac, DeviceModel deviceModel, String command, MinaHandler minaHandler) {
		// Defaults of 3 tries and 3000 ms, which are passed on to MinaUtil.sendMsg.
		return sendEncodeMessage(jid, data, context, handler, oldMac, deviceModel, command, minaHandler, 3, 3000);
	}

	/**
	 *@Description: 发送加密数据
	 */
	public synchronized boolean sendEncodeMessage(String jid, String data, Context context, Handler handler, String oldMac, DeviceModel deviceModel, String command, MinaHandler minaHandler, long tryCount,
			long duration) {
		if (context == null) return false;
        try {
            String ssid = new WifiAdminUtil(context).getSSID().toLowerCase();
            // The route is chosen as follows. If logged in on a normal Wi-Fi and the jid contains
            // "@server", the message goes out as an XMPP chat; if the jid has no server domain, it
            // goes to Mina. If not logged in, or the SSID counts as direct Wi-Fi, the message
            // takes the local path.
            if (jid.contains("@" + CommonMap.XMPPSERVERADDRESS) || !isLogin() || DataUtil.isDirectWifi(ssid)) {
                if (isLogin() && !DataUtil.isDirectWifi(ssid)) {
                    Log.d(TAG, "sendMessage:" + data + " to openfire" + jid);
                    ChatManager chatManager = ChatManager.getInstanceFor(connection);
                    chatManager.addIncomingListener(this);
                    Chat chat = chatManager.chatWith(JidCreate.entityBareFrom(jid));
                    Message msg = new Message();
                    // The body is encoded with EncryptUtil.encode under an empty language tag.
                    msg.addBody("", EncryptUtil.encode(data));
                    msg.setType(Message.Type.chat);
                    chat.send(msg);
                } else {
                    // A device that is not directly reachable triggers a relogin request so that
                    // XMPP can come back.
                    if(deviceModel != null) {
                        if(!DataUtil.isDirect(context, deviceModel.getMac())) {
                            EventBus.getDefault().postSticky(new XmppReloginEvent());
                        }
                    }
                    if(!NetUtil.isNetworkConnected(context)) {
                        return false;
                    }
                    if (handler != null && deviceModel != null) {
                        // The payload may still contain an old MAC, which is swapped for the
                        // device's current MAC before the local send.
                        if (oldMac != null && !"".equals(oldMac)) {
                            data = data.replace(oldMac, deviceModel.getMac());
                        }
                        if (DataUtil.isDirect(context, deviceModel.getMac())) {
                            deviceModel.setIsDirect(CommonMap.DEVICEISDIRECT_YES);
                        }
                        Log.d(TAG, "sendEncodeMessage:" + data + " to local " + jid);
                        // The direct flag is true unless the model says DEVICEISDIRECT_NO, and the
                        // thread targets the device's stored IP.
                        Smart1Thread smart1Thread = new Smart1Thread(data, "", "", handler,
                                45398, deviceModel.getIsDirect() != CommonMap.DEVICEISDIRECT_NO, context,
                                deviceModel.getIp());
                        smart1Thread.start();
					}
				}
            } else {
                Log.d(TAG, "sendMessage:" + data + " to mina " + jid);
                // Mina payloads take the form command + ":" + minaEncode(data); for example,
                // command "set" gives "set:<encoded>".
                data = command + ":" + EncryptUtil.minaEncode(data);
                try {
                    // With a handler, the send goes through sendMsg with tryCount and duration;
                    // without one, it is sent with no response to a fresh MinaHandler.
                    if (minaHandler != null) {
                        MinaUtil.sendMsg(minaHandler, data, tryCount, duration);
                    } else {
                        MinaUtil.sendMsgWithNoResponse(new MinaHandler(), data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return false;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            reconnect();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        // True means the message was handed to a channel, not that it was delivered. It is also
        // returned when the local path sends nothing because handler or deviceModel is null.
        return true;
	}

	/**
	 *@Description: 发送心跳
	 */
	public void ping() {
		// Sets a 25-second periodic ping on the connection and sends one ping immediately.
		PingManager pingManager = PingManager.getInstanceFor(connection);
		pingManager.setPingInterval(25);

		try {
			pingManager.pingMyServer();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static check that is false until a connected, authenticated connection exists; it is used to
	 * choose the route in sendEncodeMessage.
	 */
	public static boolean isLogin() {
		return instance != null
				&& instance.connection != null
				&& instance.connection.isConnected()
				&& instance.connection.isAuthenticated();
	}
}
