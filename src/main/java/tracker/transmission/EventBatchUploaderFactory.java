package tracker.transmission;

import app.config.IdentityManager;
import app.config.SessionIdGenerator;
import app.device.NetworkStateChecker;
import app.events.EventDispatcher;
import app.json.JsonConverter;
import app.repository.EventsRepository;
import app.time.TimeController;
import app.tracking.EventLogger;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

/**
 * Builds a new EventBatchUploader on each get(); the providers are in its constructor's order.
 */
public final class EventBatchUploaderFactory implements Provider {
    private final Provider eventBatchApiProvider;
    private final Provider eventsRepositoryProvider;
    private final Provider jsonConverterProvider;
    private final Provider networkStateCheckerProvider;
    private final Provider batchCompressorProvider;
    private final Provider identityManagerProvider;
    private final Provider sessionIdGeneratorProvider;
    private final Provider eventBusProvider;
    private final Provider timeControllerProvider;
    private final Provider eventDispatcherProvider;
    private final Provider eventLoggerProvider;

    public EventBatchUploaderFactory(Provider eventBatchApiProvider, Provider eventsRepositoryProvider, Provider jsonConverterProvider, Provider networkStateCheckerProvider, Provider batchCompressorProvider, Provider identityManagerProvider, Provider sessionIdGeneratorProvider, Provider eventBusProvider, Provider timeControllerProvider, Provider eventDispatcherProvider, Provider eventLoggerProvider) {
        this.eventBatchApiProvider = eventBatchApiProvider;
        this.eventsRepositoryProvider = eventsRepositoryProvider;
        this.jsonConverterProvider = jsonConverterProvider;
        this.networkStateCheckerProvider = networkStateCheckerProvider;
        this.batchCompressorProvider = batchCompressorProvider;
        this.identityManagerProvider = identityManagerProvider;
        this.sessionIdGeneratorProvider = sessionIdGeneratorProvider;
        this.eventBusProvider = eventBusProvider;
        this.timeControllerProvider = timeControllerProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.eventLoggerProvider = eventLoggerProvider;
    }

    public static EventBatchUploaderFactory create(Provider eventBatchApiProvider, Provider eventsRepositoryProvider, Provider jsonConverterProvider, Provider networkStateCheckerProvider, Provider batchCompressorProvider, Provider identityManagerProvider, Provider sessionIdGeneratorProvider, Provider eventBusProvider, Provider timeControllerProvider, Provider eventDispatcherProvider, Provider eventLoggerProvider) {
        return new EventBatchUploaderFactory(eventBatchApiProvider, eventsRepositoryProvider, jsonConverterProvider, networkStateCheckerProvider, batchCompressorProvider, identityManagerProvider, sessionIdGeneratorProvider, eventBusProvider, timeControllerProvider, eventDispatcherProvider, eventLoggerProvider);
    }

    @Override
    public EventBatchUploader get() {
        return new EventBatchUploader((EventBatchApi) eventBatchApiProvider.get(),
                (EventsRepository) eventsRepositoryProvider.get(),
                (JsonConverter) jsonConverterProvider.get(),
                (NetworkStateChecker) networkStateCheckerProvider.get(),
                (BatchCompressor) batchCompressorProvider.get(),
                (IdentityManager) identityManagerProvider.get(),
                (SessionIdGenerator) sessionIdGeneratorProvider.get(),
                (EventBus) eventBusProvider.get(),
                (TimeController) timeControllerProvider.get(),
                (EventDispatcher) eventDispatcherProvider.get(),
                (EventLogger) eventLoggerProvider.get());
    }
}
