/*
 * X509 trust manager that passes every check to the platform's default trust manager, which is
 * looked up once per instance from the default TrustManagerFactory. Certificate failures are
 * rethrown unchanged, even though the overriding methods declare no checked exceptions.
 */
package com.milerel.kclientlibv50;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PlatformTrustManager implements X509TrustManager
{
    private final X509TrustManager platformTrustManager = platformDefault();

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String str)
    {
        try
        {
            platformTrustManager.checkClientTrusted(cert, str);
        }
        catch (CertificateException e)
        {
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String str)
    {
        try
        {
            platformTrustManager.checkServerTrusted(chain, str);
        }
        catch (CertificateException e)
        {
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() { return platformTrustManager.getAcceptedIssuers(); }

    private static X509TrustManager platformDefault()
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers())
            {
                if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
        // Reached when the factory returned no X509 trust manager at all.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
