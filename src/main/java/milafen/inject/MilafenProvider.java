package milafen.inject;

import provider.Provider2;
import service.ServiceConfig;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MilafenProvider implements Provider2<EventBus> {
  private final Provider2<ServiceConfig> serviceConfigProvider;

  public MilafenProvider(Provider2<ServiceConfig> serviceConfigProvider) {
    this.serviceConfigProvider = serviceConfigProvider;
  }

  @Override
  public EventBus get() {
    return newInstance(serviceConfigProvider.get());
  }

  public static MilafenProvider create(Provider2<ServiceConfig> serviceConfigProvider) {
    return new MilafenProvider(serviceConfigProvider);
  }

  public static EventBus newInstance(ServiceConfig serviceConfig) {
    return new EventBus(serviceConfig);
  }
}
