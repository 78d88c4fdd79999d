/*
 * Supplies SecureSessionStore objects for injection from three untyped providers expected to yield
 * a Session, a KeyStoreWrapper and a CryptoHelper, in that order.
 */
package factories;

import app.crypto.CryptoHelper;
import app.crypto.KeyStoreWrapper;
import app.session.Session;

/**
 * Each get() resolves all three providers and returns a new SecureSessionStore.
 */
public final class ControllerFactory implements
    javax.inject.Provider {

  private final javax.inject.Provider firstProvider;

  private final javax.inject.Provider secondProvider;

  private final javax.inject.Provider thirdProvider;

  public ControllerFactory(javax.inject.Provider first,
                           javax.inject.Provider second,
                           javax.inject.Provider third) {
    this.firstProvider = first;
    this.secondProvider = second;
    this.thirdProvider = third;
  }

  @Override
  public SecureSessionStore get() {
    // The casts follow constructor position, so providers must be passed to the constructor or to
    // of in this same order; a mismatch throws ClassCastException here.
    return create((Session) this.firstProvider.get(), (KeyStoreWrapper) this.secondProvider.get(),
        (CryptoHelper) this.thirdProvider.get());
  }

  /**
   * Builds a store directly from already resolved values, without going through providers.
   */
  public static SecureSessionStore create(Session session,
                                          KeyStoreWrapper keyStoreHelper, CryptoHelper cryptoHelper) {
    return new SecureSessionStore(session, keyStoreHelper, cryptoHelper);
  }

  /**
   * Static factory that matches the constructor's argument order.
   */
  public static ControllerFactory of(javax.inject.Provider first,
                                     javax.inject.Provider second,
                                     javax.inject.Provider third) {
    return new ControllerFactory(first, second, third);
  }
}
