/*
 * Serves Conscrypt as its SSLClientSessionCache. Lookups by host and port and stores by session
 * both go to SslSessionUtil, the same calls SslSessionDataCache makes.
 */
package org;

import com.android.org.conscrypt.SSLClientSessionCache;

import javax.net.ssl.SSLSession;

import unnamed.SslSessionUtil;

public class SslSessionDataCacheImpl implements SSLClientSessionCache {

    public SslSessionDataCacheImpl() {
    }

    @Override
    public byte[] getSessionData(String host, int port) {
        return SslSessionUtil.loadSessionData(host, port);
    }

    @Override
    public void putSessionData(SSLSession session, byte[] sessionData) {
        SslSessionUtil.saveSessionData(session, sessionData);
    }
}
