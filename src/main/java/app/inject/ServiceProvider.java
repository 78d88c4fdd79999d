/*
 * Provider that builds a new EventProcessor on each get(), taking a fresh value from each of its
 * four injected providers at that moment. create and newInstance offer the same construction as
 * static methods.
 */
package app.inject;

import app.coroutines.DispatcherProvider;
import app.events.EventDispatcher;
import app.json.JsonConverter;
import javax.inject.Provider;
import app.repository.EventsRepository;

public final class ServiceProvider implements Provider<EventProcessor> {
  private final Provider<EventsRepository> contextProvider;

  private final Provider<JsonConverter> clientProvider;

  private final Provider<EventDispatcher> configProvider;

  private final Provider<DispatcherProvider> cacheProvider;

  /**
   * Keeps providers rather than values, so no dependency is obtained until get() runs.
   */
  public ServiceProvider(Provider<EventsRepository> contextProvider,
      Provider<JsonConverter> clientProvider, Provider<EventDispatcher> configProvider,
      Provider<DispatcherProvider> cacheProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public EventProcessor get() {
    // Argument order must match EventProcessor's constructor: events repository, JSON converter,
    // event dispatcher, dispatcher provider.
    return newInstance(contextProvider.get(), clientProvider.get(), configProvider.get(), cacheProvider.get());
  }

  public static ServiceProvider create(Provider<EventsRepository> contextProvider,
      Provider<JsonConverter> clientProvider, Provider<EventDispatcher> configProvider,
      Provider<DispatcherProvider> cacheProvider) {
    return new ServiceProvider(contextProvider, clientProvider, configProvider, cacheProvider);
  }

  public static EventProcessor newInstance(EventsRepository context, JsonConverter client,
      EventDispatcher config, DispatcherProvider cache) {
    return new EventProcessor(context, client, config, cache);
  }
}
