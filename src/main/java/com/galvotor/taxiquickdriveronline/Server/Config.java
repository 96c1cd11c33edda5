package com.galvotor.taxiquickdriveronline.Server;

public interface Config {

    // SocketIO URL (socket.io client uses base host)
    String baseUrlSocket = "http://api.example:2665";
    String baseUrl = "http://api.example:2665/";
}
