/*
 * Static helpers for both directions on the wire. send places a NxinMessage in a chat-type Smack
 * Message and hands it to ChatConnection, and parsePacket turns the payload that
 * NxinExtensionProvider produced back into a name-to-value map, which isValid and isValidChatMap
 * then check.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.im.ChatConnection;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.HashMap;
import java.util.UUID;

/**
 * Wraps NxinMessages in Smack messages and reads the nxin payload of received ones.
 */
public final class NxinMessageSender {

    /**
     * Static-only class; the private constructor prevents instances.
     */
    private NxinMessageSender() {
    }

    /**
     * False when the connection is not ready or the send fails. "from" is left to the server.
     */
    public static boolean send(NxinMessage msg) {
        try {
            Message message = new Message();
            message.setStanzaId(msg.getPacketId());
            message.setTo(msg.getTo());
            message.setType(Message.Type.chat);
            // The body is the numeric body code as text, e.g. "2" for nxGroup.
            message.setBody(String.valueOf(msg.getType().getValue()));
            message.addExtension(msg);
            // Any exception, including a NullPointerException from a null getType, is caught and
            // reported as false.
            return ChatConnection.getInstance().sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void sendMessage(NxinMessage msg) throws Exception {
        if (!send(msg)) {
            // Turns a false result into an exception whose message names the packet id.
            throw new Exception("message " + msg.getPacketId() + " not sent");
        }
    }

    public static HashMap<String, String> parsePacket(Packet packet) {
        HashMap<String, String> map = new HashMap<String, String>();
        ExtensionElement ext = packet.getExtension(NxinMessage.ELEMENT, NxinMessage.NAMESPACE);
        // Only a DefaultExtensionElement is read; any other extension type, or none, yields an
        // empty map.
        if (ext instanceof DefaultExtensionElement) {
            DefaultExtensionElement element = (DefaultExtensionElement) ext;
            for (String name : element.getNames()) {
                map.put(name, element.getValue(name));
            }
        }
        return map;
    }

    public static boolean isValid(HashMap<String, String> map) {
        // Needs a non-empty map with a non-null type entry; isValidChatMap also requires that
        // entry to parse as an integer.
        return map != null && !map.isEmpty() && map.get("type") != null;
    }

    public static boolean isValidChatMap(HashMap<String, String> map) {
        if (!isValid(map)) {
            return false;
        }
        try {
            // "12" passes, while "abc" or " 12" throw and return false.
            Integer.parseInt(map.get("type"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A new message id, unique per message.
     */
    public static String createMsgId() {
        // A random UUID with its four dashes removed: 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String currentSenderJid() {
        return LoginConfigStore.loadLoginConfig().getJID();
    }
}
