/*
 * Loads SSL session bytes by host and port and saves them by session, both through SslSessionUtil,
 * without implementing any cache interface.
 */
package org;

import javax.net.ssl.SSLSession;

import unnamed.SslSessionUtil;

/**
 * 获取和存放SSL Session数据
 */
public class SslSessionDataCache {

    public byte[] getSessionData(String host, int port){
        return SslSessionUtil.loadSessionData(host, port);
    }

    public void putSessionData(SSLSession sslSession, byte[] sslSessionData){
        SslSessionUtil.saveSessionData(sslSession, sslSessionData);
    }

}
