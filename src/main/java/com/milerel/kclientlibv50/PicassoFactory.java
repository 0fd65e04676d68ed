package com.milerel.kclientlibv50;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class PicassoFactory {
	private static Picasso picasso;

	private PicassoFactory(final Context context) {
		final TrustManager[] trustAllCerts = new TrustManager[]{
				new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}
		};
		OkHttpClient okHttpClient = null;
		try {
			// Install the all-trusting trust manager
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCerts, new SecureRandom());
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
			builder.hostnameVerifier(new HostnameVerifier() {
				@Override public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)trustAllCerts[0]);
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
