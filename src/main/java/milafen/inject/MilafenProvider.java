/*
 * Supplies an EventBus by building the EventBusBuilder obtained from the injected provider, so
 * each get fetches a builder and builds a new bus. create constructs the provider, and newInstance
 * builds a bus from a builder directly.
 */
package milafen.inject;

import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MilafenProvider implements Provider<EventBus> {
  private final Provider<EventBusBuilder> serviceConfigProvider;

  public MilafenProvider(Provider<EventBusBuilder> serviceConfigProvider) {
    this.serviceConfigProvider = serviceConfigProvider;
  }

  @Override
  public EventBus get() {
    return newInstance(serviceConfigProvider.get());
  }

  public static MilafenProvider create(Provider<EventBusBuilder> serviceConfigProvider) {
    return new MilafenProvider(serviceConfigProvider);
  }

  public static EventBus newInstance(EventBusBuilder serviceConfig) {
    return serviceConfig.build();
  }
}
