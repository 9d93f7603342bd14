package com.dorravex.OAConnect.testsupport;

import android.app.Application;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.archive.ChatMessageListCache;
import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Task.ChatMessageSendTaskManager;
import com.dorravex.OAConnect.im.ChatConnection;

import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;

import static org.junit.Assert.assertTrue;

/**
 * The two seeded users as two phones in one process, each logged in through the app (as im.ChatExchangeTest
 * does) with its own ChatConnection. The app keeps one current login, database and ChatConnection, so one phone
 * is in front at a time: the other's connection is held, and what arrives for it waits until it comes to the
 * front. Alice starts in front.
 */
public final class TwoPhones {
    public final Phone alice, bob;
    private Phone front;

    public final class Phone {
        public final LoginConfig login;
        final List<Cookie> session;
        final ChatConnection connection;
        private CountDownLatch release;

        Phone(String phone) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            StandInServers.login(app, phone, "123456");
            login = LoginConfigStore.loadLoginConfig();
            session = SessionManager.getInstance().getCookies();
            Constructor<ChatConnection> c = ChatConnection.class.getDeclaredConstructor();
            c.setAccessible(true);
            connection = c.newInstance();
            connection.connect();
        }

        /** A stanza for this phone waits at its held connection. */
        public boolean hasWaiting() {
            int lock = System.identityHashCode(connection);
            for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, false)) {
                if (t.getThreadState() == Thread.State.BLOCKED && t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == lock) {
                    return true;
                }
            }
            return false;
        }

        void hold() throws Exception {
            CountDownLatch held = new CountDownLatch(1);
            CountDownLatch r = release = new CountDownLatch(1);
            Thread t = new Thread(() -> {
                synchronized (connection) { // ChatConnection handles each stanza holding itself
                    held.countDown();
                    try {
                        r.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }, "phone in background");
            t.setDaemon(true);
            t.start();
            assertTrue(held.await(20, TimeUnit.SECONDS));
        }
    }

    public TwoPhones() throws Exception {
        DatabaseManager.getInstance().close(); // this test's own files
        bob = new Phone("13800000002");
        alice = new Phone("13800000001");
        bob.hold();
        front = alice;
        current(alice);
    }

    /** Brings p to the front: its login, session, database and connection become the app's. */
    public void show(Phone p) throws Exception {
        if (p == front) return;
        front.hold();
        current(p);
        p.release.countDown();
        front = p;
    }

    private void current(Phone p) throws Exception {
        Field f = ChatConnection.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, p.connection);
        LoginConfigStore.saveLoginConfig(p.login);
        SessionManager.getInstance().saveCookies(p.session);
        ChatMessageListCache.getInstance().clear();
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs alice's action, then brings bob's phone to the front once something has reached it. */
    public void toBob(Action aliceAction) throws Exception {
        aliceAction.run();
        Screens.until(bob::hasWaiting);
        show(bob);
    }

    public void close() throws Exception {
        show(alice); // her receipts come in, so the app has nothing left to resend into a later test
        Field senders = ChatMessageSendTaskManager.class.getDeclaredField("messageSenders");
        senders.setAccessible(true);
        Screens.until(() -> ((Map<?, ?>) senders.get(ChatMessageSendTaskManager.getInstance())).isEmpty());
        alice.connection.closeConnection();
        bob.release.countDown();
        bob.connection.closeConnection();
    }
}
