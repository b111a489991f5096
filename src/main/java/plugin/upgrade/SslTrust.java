/*
 * Supplies an X509TrustManager that defers every client and server chain check to the platform's
 * default trust manager. That manager is found once per instance through TrustManagerFactory with
 * a null KeyStore, which selects the system trust store. An SslTrust object holds one such manager
 * in trustManager.
 */
package plugin.upgrade;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslTrust {
	/**
	 * Checks certificates against the system's default trust store.
	 */
	public static class SystemTrustManager implements X509TrustManager {
		private final X509TrustManager systemManager = findSystemManager();

		/**
		 * Returns the first X509TrustManager the factory offers; on a security error, or when none
		 * exists, it returns null.
		 */
		private static X509TrustManager findSystemManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// With no system manager, every chain is rejected rather than accepted.
			if (systemManager == null) {
				throw new CertificateException("no system trust manager");
			}
			systemManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (systemManager == null) {
				throw new CertificateException("no system trust manager");
			}
			systemManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns an empty array, not null, when no system manager was found.
			return systemManager != null ? systemManager.getAcceptedIssuers() : new X509Certificate[0];
		}
	}
	
	public static volatile SslTrust instance;
	
	public TrustManager trustManager = new SystemTrustManager();
}
