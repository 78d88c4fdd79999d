package milafen.inject;

import javax.inject.Provider;
import service.ServiceConfig;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MilafenProvider implements Provider<EventBus> {
  private final Provider<ServiceConfig> serviceConfigProvider;

  public MilafenProvider(Provider<ServiceConfig> serviceConfigProvider) {
    this.serviceConfigProvider = serviceConfigProvider;
  }

  @Override
  public EventBus get() {
    return newInstance(serviceConfigProvider.get());
  }

  public static MilafenProvider create(Provider<ServiceConfig> serviceConfigProvider) {
    return new MilafenProvider(serviceConfigProvider);
  }

  public static EventBus newInstance(ServiceConfig serviceConfig) {
    return new EventBus(serviceConfig);
  }
}
