package com.lorrinor.ezetc.camera;

import c.g.b.b.a;
import c.g.b.b.h_2;
import c.g.b.b.i_2;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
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
    this.trustManagers = i_2.o(trustManagers);
    trustManagers.size();
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    // The first delegate that accepts the chain ends the check. A rejection is swallowed so the
    // next delegate gets its chance.
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkClientTrusted(chain, authType);
        return;
      } catch (CertificateException e) {
      }
    }
    // Reached when every delegate rejects the chain. With an empty list nothing is trusted.
    throw new CertificateException("None of the TrustManagers trust this certificate chain");
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    // Same rule as the client check: the first delegate that accepts wins.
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
    a<Object> emptyIterator = i_2.b;
    c.g.a.b.a.w(4, "initialCapacity");
    Object[] accepted = new Object[4];
    int size = 0;
    // Issuers from all delegates are concatenated in list order, and duplicates are kept.
    for (X509TrustManager trustManager : trustManagers) {
      X509Certificate[] issuers = trustManager.getAcceptedIssuers();
      int length = issuers.length;
      for (int index = 0; index < length; index++) {
        c.g.a.b.a.u(issuers[index], index);
      }
      // grow the buffer when the issuers do not fit
      int newSize = size + length;
      // The buffer starts with 4 slots and is reallocated only when the next delegate's issuers do
      // not fit after those already gathered.
      if (accepted.length < newSize) {
        accepted = Arrays.copyOf(accepted, h_2.a.a(accepted.length, newSize));
      } else if (0 != 0) {
        accepted = (Object[]) accepted.clone();
      }
      System.arraycopy(issuers, 0, accepted, size, length);
      size += length;
    }
    return c.g.a.b.a.Q0(i_2.m(accepted, size), X509Certificate.class);
  }
}
