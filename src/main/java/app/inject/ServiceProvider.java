package app.inject;

import app.coroutines.DispatcherProvider;
import app.events.EventDispatcher;
import converter.JsonConverter;
import provider.Provider2;
import repository.EventsRepository;

public final class ServiceProvider implements Provider2<EventProcessor> {
  private final Provider2<EventsRepository> contextProvider;

  private final Provider2<JsonConverter> clientProvider;

  private final Provider2<EventDispatcher> configProvider;

  private final Provider2<DispatcherProvider> cacheProvider;

  public ServiceProvider(Provider2<EventsRepository> contextProvider,
      Provider2<JsonConverter> clientProvider, Provider2<EventDispatcher> configProvider,
      Provider2<DispatcherProvider> cacheProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public EventProcessor get() {
    return newInstance(contextProvider.get(), clientProvider.get(), configProvider.get(), cacheProvider.get());
  }

  public static ServiceProvider create(Provider2<EventsRepository> contextProvider,
      Provider2<JsonConverter> clientProvider, Provider2<EventDispatcher> configProvider,
      Provider2<DispatcherProvider> cacheProvider) {
    return new ServiceProvider(contextProvider, clientProvider, configProvider, cacheProvider);
  }

  public static EventProcessor newInstance(EventsRepository context, JsonConverter client,
      EventDispatcher config, DispatcherProvider cache) {
    return new EventProcessor(context, client, config, cache);
  }
}
