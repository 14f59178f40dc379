package com.zalrevan.restaurant.host;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: Parse installs SSLCertificateSocketFactory.getDefault() as the JVM-wide https
 * socket factory; under Robolectric its sockets fail on every later https call, so this hands out
 * the JVM's own factory, as a device's would work.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @Implementation
    protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
        // The handshake timeout and the session cache are ignored; every caller gets the JVM's
        // default factory.
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
