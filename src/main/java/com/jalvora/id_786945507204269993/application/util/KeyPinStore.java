/*
 * Builds a TLS SSLContext once, on first request, with trust managers from the platform's default
 * trust store, and hands that same context to every caller.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SSL context for https requests. No pinned certificate ships with the app, so the context
 * trusts the platform's certificates.
 */
public class KeyPinStore {
    /**
     * Created lazily, under the class lock in getInstance.
     */
    private static KeyPinStore instance;
    private final SSLContext sslContext;

    private KeyPinStore() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; a null random source
        // makes the default be used.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    public static synchronized KeyPinStore getInstance(Context context) throws CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // If construction throws, instance stays null and the next call tries again.
        if (instance == null) {
            instance = new KeyPinStore();
        }
        return instance;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
