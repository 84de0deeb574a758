/*
 * Combines several X509 trust managers so that a certificate chain is accepted as soon as any one
 * delegate accepts it, trying them in list order. Each check method returns on the first delegate
 * that does not throw CertificateException, and throws only after every delegate has rejected the
 * chain. The accepted issuers are the issuers of all delegates, joined together.
 */
package com.lorrinor.ezetc.camera;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * {@link X509TrustManager} implementation that combines several {@code X509TrustManager}s.
 *
 * <p>All of the delegates, in order, will be tried for each trust decision.
 */
public class CompositeX509TrustManager implements X509TrustManager {
  private final List<X509TrustManager> trustManagers;

  /** Creates an X509TrustManager which delegates decisions to all the trustManagers in order. */
  public CompositeX509TrustManager(List<X509TrustManager> trustManagers) {
    // The delegates are copied into an immutable list, so later changes to the caller's list do
    // not alter the delegates or their order.
    this.trustManagers = ImmutableList.copyOf(trustManagers);
    trustManagers.size();
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    // With an empty delegate list the loop is skipped and the method throws, so every chain is
    // rejected.
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkClientTrusted(chain, authType);
        return;
      } catch (CertificateException e) {
      }
    }
    throw new CertificateException("None of the TrustManagers trust this certificate chain");
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkServerTrusted(chain, authType);
        return;
      } catch (CertificateException e) {
      }
    }
    throw new CertificateException("None of the TrustManagers trust this certificate chain");
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    ImmutableList.Builder<X509Certificate> certificates = ImmutableList.builder();
    for (X509TrustManager trustManager : trustManagers) {
      // Adding the array adds each of its elements, so issuers come out grouped by delegate in
      // delegate order, and duplicates across delegates are kept.
      certificates.add(trustManager.getAcceptedIssuers());
    }
    return Iterables.toArray(certificates.build(), X509Certificate.class);
  }
}
