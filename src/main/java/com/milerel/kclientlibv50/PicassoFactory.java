/*
 * Builds one shared Picasso instance on the first getPicasso call and returns it on later calls.
 * Its downloader uses an OkHttp client limited to HTTP/1.1, which checks certificates through
 * PlatformTrustManager and hostnames with the platform default verifier. If building that client
 * throws, the downloader is given a null client instead.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class PicassoFactory {
	private static Picasso picasso;

	/**
	 * The constructor is used only for its side effect of setting the static picasso; the new
	 * object itself is discarded.
	 */
	private PicassoFactory(final Context context) {
		final TrustManager[] trustManagers = new TrustManager[]{ new PlatformTrustManager() };
		OkHttpClient okHttpClient = null;
		try {
			// Install the trust manager that checks with the platform's trusted certificates
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Only HTTP/1.1 is offered, so HTTP/2 is never negotiated.
			builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
			builder.hostnameVerifier(new HostnameVerifier() {
				@Override public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
			builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)trustManagers[0]);
			okHttpClient = builder.build();
		}
		catch(Exception ex) {
		}
		Picasso.Builder b = new Picasso.Builder(context);
		b.downloader(new OkHttp3Downloader(okHttpClient));
		b.listener(new Picasso.Listener() {
				@Override
				public void onImageLoadFailed (Picasso instance, Uri uri, Exception e) {
					// Load failures are ignored
				}
			});
		picasso = b.build();
	}

	public static Picasso getPicasso(Context context) {
		if(picasso == null) {
			new PicassoFactory(context);
		}
		return picasso;
	}
}
