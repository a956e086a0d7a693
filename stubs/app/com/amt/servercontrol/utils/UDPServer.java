/*
 * Stand-in for the set-top box service library's UDPServer, which can't be had here. It only
 * talks to 127.0.0.1: sendPayUrl sends the pay URL as one UDP datagram to the port named by the
 * system property "udpserver.port" (default 9527). The STB id is the MD5 of this device's serial.
 */
package com.amt.servercontrol.utils;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.MessageDigest;

public class UDPServer {

    private static UDPServer instance;
    private DatagramSocket socket;

    private UDPServer() {
    }

    public static synchronized UDPServer getInstance(Context context) {
        if (instance == null) {
            instance = new UDPServer();
        }
        return instance;
    }

    public synchronized void createConnect() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void closeConnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public String getSTBIDFromOSMD5() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("stb-" + Build.SERIAL).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void sendPayUrl(String url) throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        byte[] data = String.valueOf(url).getBytes("UTF-8");
        int port = Integer.parseInt(System.getProperty("udpserver.port", "9527"));
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
}
