package com.galvotor.taxiquickdriveronline.Server;

public interface Config {

    // SocketIO URL (socket.io client uses base host)
    String baseUrlSocket = "https://api.example:2665";
    String baseUrl = "https://api.example:2665/";
}
