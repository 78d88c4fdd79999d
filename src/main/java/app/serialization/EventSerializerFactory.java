package app.serialization;

import app.ble.util.JwtPayloadDecoder;
import app.json.JsonConverter;
import javax.inject.Provider;

/**
 * Builds a new JwtPayloadDecoder on each get() from the JSON converter.
 */
public final class EventSerializerFactory implements Provider {
    private final Provider jsonConverterProvider;

    public EventSerializerFactory(Provider jsonConverterProvider) {
        this.jsonConverterProvider = jsonConverterProvider;
    }

    public static EventSerializerFactory create(Provider jsonConverterProvider) {
        return new EventSerializerFactory(jsonConverterProvider);
    }

    @Override
    public JwtPayloadDecoder get() {
        return new JwtPayloadDecoder((JsonConverter) jsonConverterProvider.get());
    }
}
