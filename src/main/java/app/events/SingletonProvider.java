/*
 * Supplies EventDispatcher objects for injection; the provider itself is one shared instance held
 * in a lazily loaded holder class, but every get() builds a new dispatcher.
 */
package app.events;

import javax.inject.Provider;

public final class SingletonProvider implements Provider<EventDispatcher> {
  public static SingletonProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static EventDispatcher create() {
    return new EventDispatcher();
  }

  @Override
  public EventDispatcher get() {
    return create();
  }

  private static abstract class InstanceHolder {

    private static final SingletonProvider INSTANCE = new SingletonProvider();
  }
}
