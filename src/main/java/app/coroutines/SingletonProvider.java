package app.coroutines;

import provider.Provider2;

public final class SingletonProvider implements Provider2<DispatcherProvider> {
  @Override
  public DispatcherProvider get() {
    return newInstance();
  }

  public static SingletonProvider getInstance() {
    return Holder.INSTANCE;
  }

  public static DispatcherProvider newInstance() {
    return new DispatcherProvider();
  }

  private static final class Holder {
    private static final SingletonProvider INSTANCE = new SingletonProvider();
  }
}
