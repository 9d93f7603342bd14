/*
 * Keeps one shared XMPP connection over TLS, built from the stored login configuration, and sends
 * each incoming message stanza to a handler chosen by the number in its body. The instance listens
 * to every connection it creates, so an unexpected close starts a background loop that reconnects
 * and logs in again. connect() must run before sendMessage(), which returns false while no
 * ChatManager exists. closeConnection() sets manuallyClosed, which stops reconnection until the
 * next connect().
 */
package com.dorravex.OAConnect.im;

import com.dorravex.OAConnect.ChatService.receive.BroadcastChatHandler;
import com.dorravex.OAConnect.ChatService.receive.GroupChatHandler;
import com.dorravex.OAConnect.ChatService.receive.NormalChatHandler;
import com.dorravex.OAConnect.ChatService.receive.NormalPacketReceiver;
import com.dorravex.OAConnect.ChatService.receive.NotifyPacketReceiver;
import com.dorravex.OAConnect.ChatService.receive.PublicAccountPacketReceiver;
import com.dorravex.OAConnect.ChatService.receive.ReceiptPacketReceiver;
import com.dorravex.OAConnect.ChatService.receive.SingleChatHandler;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.delay.DelayExtensionProvider;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinExtensionProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.Async;

public class ChatConnection implements ConnectionListener
{
	/**
	 * Volatile because the reconnect thread reads it without the lock; connect() replaces it and
	 * closeConnection() sets it to null, which ends the reconnect loop.
	 */
	private volatile XMPPTCPConnection connection;
	/**
	 * Bound to the current connection in connect() and null before the first connect(), so
	 * sendMessage() then only logs and returns false.
	 */
	private ChatManager chatManager;
	/**
	 * startReconnect() starts a new loop only when this thread is null or finished, so one
	 * reconnect loop runs at a time.
	 */
	private Thread reconnectThread;
	/**
	 * True from closeConnection() until the next connect(); while it is true, needsReconnect() is
	 * false, startReconnect() does nothing and connectionClosed() does not reconnect.
	 */
	private volatile boolean manuallyClosed;
	private static ChatConnection instance = null;

	private ChatConnection()
	{
	};

	public static synchronized ChatConnection getInstance()
	{
		if (null == instance)
		{
			instance = new ChatConnection();
		}
		return instance;
	}

	/**
	 * Returns true only when the send completes without NotConnectedException; other exceptions
	 * reach the caller. It holds the instance lock, so it waits while connect() is blocked in
	 * login.
	 */
	public synchronized boolean sendMessage(Message msg)
	{
		boolean result = false;
		if (null != chatManager)
		{
			try
			{
				if (null == msg)
				{
					AppLog.info("sendMsg--" + "msg is null" + msg.getTo());
				}
				if (null != msg)
				{
					AppLog.info("sendMsg--" + "msg is xml:" + msg.toXML());
				}
				// A new chat for each message, closed in the finally below.
				Chat newChat = chatManager.createChat(msg.getTo());
				if (null == newChat)
				{
					AppLog.info("sendMsg--" + "newChat is null");
				}
				try
				{
					newChat.sendMessage(msg);
				}
				finally
				{
					newChat.close();
				}

				result = true;
			}
			catch (SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			AppLog.info("chatManager is null");
		}
		return result;
	}

	public synchronized void connect()
	{
		AppLog.error("connect1");
		if ((null == connection) || (!connection.isConnected()) || !connection.isAuthenticated())
		{
			AppLog.error("connect2");
			manuallyClosed = false;
			LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
			// The user name is the stored JID with the session id, the service name and the '@'
			// removed: with session id S1, the JID user01S1@ followed by the service name becomes
			// user01.
			String loginname = loginConfig.getJID().replace(loginConfig.getSessionId(), "").replace("im.example", "").replace("@", "");
			String loginpwd = loginConfig.getJIDPWD().replace(loginConfig.getSessionId(), "");
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword(loginname, loginpwd).setResource("Chat_Android").setServiceName("im.example").setHost(ServerConfig.XMPP_HOST).setPort(ServerConfig.XMPP_PORT).setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCompressionEnabled(false).setDebuggerEnabled(false).build();
			// Registers parsers for the custom extension and the delay extension in the global
			// provider registry before any stanza is read; each connect registers them again.
			ProviderManager.addExtensionProvider("nxin", "www.nxin.com", new NxinExtensionProvider());
			ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayExtensionProvider());
			if (null != this.connection)
			{
				// The listener is removed before the old connection is disconnected, so its close
				// callback does not call startReconnect().
				this.connection.removeConnectionListener(this);
				if (this.connection.isConnected())
				{
					this.connection.disconnect();
				}
			}
			this.connection = new XMPPTCPConnection(config);

			this.connection.addConnectionListener(this);
			this.connection.addAsyncStanzaListener(new StanzaListener()
			{
				public void processPacket(Stanza packet) throws SmackException.NotConnectedException
				{
					AppLog.info("processPacket========================================connect");
					handlePacket((org.jivesoftware.smack.packet.Message) packet);
				}
			}, new StanzaTypeFilter(Message.class));
			this.chatManager = ChatManager.getInstanceFor(connection);
			try
			{
				// Connects and logs in while holding the lock; any failure passes control to the
				// background loop through startReconnect().
				this.connection.connect().login();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				startReconnect();
			}
		}
	}

	/**
	 * Loops until the connection is authenticated or set to null. While the connection is
	 * disconnected, it waits up to three seconds and then tries connect and login if the network
	 * is up. Once the connection is up but not logged in, it retries login once a second.
	 */
	private final Runnable reconnectRunnable = new Thread()
	{
		public void run()
		{
			AppLog.info("reconnectionRunnable1");
			// keeps reconnecting while the connection is lost, then keeps logging in until authenticated
			while (true)
			{
				if (needsReconnect(connection))
				{
					final int seconds = 3;
					AppLog.info("test=======================");
					int timeCont = seconds;

					// Polls once a second for up to three seconds and stops early if the
					// connection returns, closeConnection() is called, or the sleep is
					// interrupted.
					while ((needsReconnect(connection)) && (timeCont > 0))
					{
						try
						{
							Thread.sleep(1000L);
						}
						catch (final InterruptedException e)
						{
							e.printStackTrace();
							AppLog.verbose("waiting for reconnection interrupted");
							break;
						}
						timeCont--;
						AppLog.info("reconnectionRunnable2");
					}

					AppLog.info("reconnectionRunnable3");
					// Determine if it is needed to try a reconnection

					if (NetworkUtil.isNetworkAvailable())
					{
						if (needsReconnect(connection))
						{
							try
							{
								AppLog.info("reconnectionRunnable4");
								connection.connect().login();
							}
							catch (final Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					continue;
				}
				// Reached only when needsReconnect() is false; a null connection or an
				// authenticated one ends the loop.
				if ((null == connection) || (connection.isAuthenticated()))
				{
					break;
				}
				try
				{
					AppLog.info("reconnectionRunnable5");
					connection.login();
					Thread.sleep(1000L);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			AppLog.info("reconnectionRunnable6");
		}
	};

	/**
	 * Returns true if the specified connection is in such a state that a reconnection attempt is expected.
	 * 
	 * @param connection
	 *            the connection in to check if it needs to reconnect
	 * @return true if a connection that has been unexpectedly terminated will be reconnected.
	 */
	private boolean needsReconnect(XMPPConnection connection)
	{
		// true:需要重连
		return (!manuallyClosed) && (connection != null) && (!connection.isConnected());
	}
	
	/**
	 * 开始重新连接
	 */
	private synchronized void startReconnect()
	{
		if ((manuallyClosed) || (connection == null))
		{
			AppLog.verbose("Connection is null, will not reconnect");
		}
		else
		{
			if ((reconnectThread == null) || (!reconnectThread.isAlive()))
			{
				reconnectThread = Async.go(reconnectRunnable, "Smack Reconnection Manager (" + connection.getConnectionCounter() + ")");
			}
		}
	}

	public synchronized void closeConnection()
	{
		AppLog.info("closeConnection 1");
		// Set before disconnecting, so the connectionClosed() callback caused by the disconnect
		// sees it and does not reconnect.
		this.manuallyClosed = true;
		if (null != this.connection)
		{
			AppLog.info("closeConnection 2");
			if (this.connection.isConnected())
			{

				this.connection.disconnect();
			}
			// A null field ends a running reconnect loop and makes the next connect() build a new
			// connection.
			this.connection = null;
		}
    }

	@Override
	public void connected(XMPPConnection connection)
	{
		AppLog.info("connected " + connection.isAuthenticated());

	}

	@Override
	public void authenticated(XMPPConnection connection, boolean resumed)
	{
		AppLog.info("authenticated " + connection.isAuthenticated());
		AppLog.info("resumed =============" + resumed);
	}

	@Override
	public void connectionClosed()
	{
		AppLog.info("connectionClosed=====================================");
		// A close from closeConnection() is ignored; any other orderly close starts the reconnect
		// loop.
		if (!this.manuallyClosed)
		{
			startReconnect();
		}
	}

	@Override
	public void connectionClosedOnError(Exception e)
	{

		AppLog.info("connectionClosedOnError");

		if (e instanceof XMPPException.StreamErrorException)
		{
			XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException) e;
			StreamError error = xmppEx.getStreamError();
			// A conflict stream error returns without reconnecting; every other error, including
			// non-stream ones, starts the reconnect loop.
			if (StreamError.Condition.conflict == error.getCondition())
			{
				return;
			}
		}
		startReconnect();

	}

	/**
	 * This callback and the next two only log; reconnection is done by this class's own loop.
	 */
	@Override
	public void reconnectionSuccessful()
	{
		AppLog.info("reconnectionSuccessful");

	}

	@Override
	public void reconnectingIn(int seconds)
	{
		AppLog.info("reconnectingIn");

	}

	@Override
	public void reconnectionFailed(Exception e)
	{
		AppLog.info("reconnectionFailed");

	}

	/**
	 * Runs on Smack's listener threads under the instance lock, so handling is serialized with
	 * sends and connects. Only chat-type messages with a non-empty body are handled: the body is
	 * parsed as an integer and compared with the body-style values in order, and the first match
	 * picks the handler.
	 */
	private void handlePacket(Message message)
	{
		synchronized (this)
		{
			try
			{
				synchronized (this)
				{
					AppLog.info("chatPacket:" + message.toXML().toString());
					String strNxinStyle = message.getBody();
					if ((message.getType().equals(Message.Type.chat)) && !StringUtil.isEmpty(strNxinStyle))
					{
						// A body that is not a number, such as "hello", throws here; the catch
						// below prints the error and the message is dropped. A number that matches
						// no style is ignored.
						int nxinStyle = Integer.parseInt(strNxinStyle);
						if (nxinStyle == NxinChatMessageBodyStyle.nxChat.getValue())
						{
							// 个人消息
							SingleChatHandler.getInstance().handlePacket(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.nxPublic.getValue())
						{
							// 公众号消息处理
							PublicAccountPacketReceiver.getInstance().handlePublicPacketSync(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.nxGroup.getValue())
						{
							// 群组消息处理
							GroupChatHandler.getInstance().handlePacket(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.nxNotify.getValue())
						{
							// 通知消息处理
							NotifyPacketReceiver.getInstance().handleNotifyPacket(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.nxNormal.getValue())
						{
							// 普通文本消息处理
							NormalPacketReceiver.getInstance().handleNormalPacket(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.nxBrodcast.getValue())
						{
							// 广播消息

							BroadcastChatHandler.getInstance().handlePacket(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.received.getValue())
						{
							ReceiptPacketReceiver.getInstance().handleReceipt(message);
						}
						else if (nxinStyle == NxinChatMessageBodyStyle.nxData.getValue())
						{
							NormalChatHandler.getInstance().handlePacket(message);
						}
					}
				}
			}
			catch (Exception ext)
			{
				ext.printStackTrace();
			}
		}
	}
}
