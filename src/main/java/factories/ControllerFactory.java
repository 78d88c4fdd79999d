package factories;

import security.CryptoHelper;
import security.KeyStoreWrapper;
import session.Session;

/**
 * Each get() resolves all three providers and returns a new SecureChangerStore.
 */
public final class ControllerFactory implements
    y5.a_2 {

  private final y5.a_2 firstProvider;

  private final y5.a_2 secondProvider;

  private final y5.a_2 thirdProvider;

  public ControllerFactory(y5.a_2 first,
                           y5.a_2 second,
                           y5.a_2 third) {
    this.firstProvider = first;
    this.secondProvider = second;
    this.thirdProvider = third;
  }

  @Override
  public SecureChangerStore get() {
    // The provider order must match the casts: first is Session, second KeyStoreWrapper, third
    // CryptoHelper.
    return create((Session) this.firstProvider.get(), (KeyStoreWrapper) this.secondProvider.get(),
        (CryptoHelper) this.thirdProvider.get());
  }

  public static SecureChangerStore create(Session session,
                                          KeyStoreWrapper keyStoreHelper, CryptoHelper cryptoHelper) {
    return new SecureChangerStore(session, keyStoreHelper, cryptoHelper);
  }

  /**
   * This is the same as calling the constructor.
   */
  public static ControllerFactory of(y5.a_2 first,
                                     y5.a_2 second,
                                     y5.a_2 third) {
    return new ControllerFactory(first, second, third);
  }
}
