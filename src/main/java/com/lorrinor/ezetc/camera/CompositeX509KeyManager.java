/*
 * Lets one TLS setup use several key managers as one. Alias choices, certificate chains and
 * private keys are looked up in the delegates in list order, and the first usable answer wins,
 * while the alias listings merge every delegate's results. The list is fixed at construction, so
 * the order given then decides which delegate wins.
 */
package com.lorrinor.ezetc.camera;

import com.google.common.collect.ImmutableList;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509KeyManager;

/**
 * {@link X509KeyManager} that combines several {@code X509KeyManager}s: the first delegate, in
 * order, that has an answer gives it.
 */
public class CompositeX509KeyManager implements X509KeyManager {
  private final List<X509KeyManager> keyManagers;

  public CompositeX509KeyManager(List<X509KeyManager> keyManagers) {
    // Copied, so later changes to the caller's list don't alter the delegates;
    // ImmutableList.copyOf also throws NullPointerException on a null element.
    this.keyManagers = ImmutableList.copyOf(keyManagers);
  }

  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
    for (X509KeyManager keyManager : keyManagers) {
      String alias = keyManager.chooseClientAlias(keyType, issuers, socket);
      // A null alias means that delegate has none, so the next one is asked; if no delegate
      // answers, the result is null.
      if (alias != null) return alias;
    }
    return null;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    for (X509KeyManager keyManager : keyManagers) {
      String alias = keyManager.chooseServerAlias(keyType, issuers, socket);
      if (alias != null) return alias;
    }
    return null;
  }

  @Override
  public X509Certificate[] getCertificateChain(String alias) {
    for (X509KeyManager keyManager : keyManagers) {
      X509Certificate[] chain = keyManager.getCertificateChain(alias);
      // An empty chain also counts as no answer, so a zero-length array from one delegate can't
      // hide a later delegate's chain.
      if (chain != null && chain.length > 0) return chain;
    }
    return null;
  }

  @Override
  public PrivateKey getPrivateKey(String alias) {
    for (X509KeyManager keyManager : keyManagers) {
      PrivateKey key = keyManager.getPrivateKey(alias);
      if (key != null) return key;
    }
    return null;
  }

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return aliases(keyType, issuers, true);
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    return aliases(keyType, issuers, false);
  }

  // The aliases of all delegates, in list order.
  private String[] aliases(String keyType, Principal[] issuers, boolean client) {
    List<String> aliases = new ArrayList<>();
    for (X509KeyManager keyManager : keyManagers) {
      String[] found = client ? keyManager.getClientAliases(keyType, issuers)
          : keyManager.getServerAliases(keyType, issuers);
      if (found != null) {
        for (String alias : found) aliases.add(alias);
      }
    }
    // Null rather than an empty array when no delegate lists an alias; an alias found in two
    // delegates appears twice.
    return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
  }
}
