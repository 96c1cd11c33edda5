/*
 * Keeps one process-wide Socket.IO socket in a static field so any class can store and fetch it.
 */
package com.galvotor.taxiquickdriveronline.Server;

import io.socket.client.Socket;

public class SocketConnect {
    static Socket socket;
    static int todey_price = 0;

    public static void set_Socket(Socket socket_1) {
        socket = socket_1;
    }
    public  static Socket get_socket() {
        return socket;
    }
}
