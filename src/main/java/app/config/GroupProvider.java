/*
 * Provider that assembles a new IdentityManager on every get call from four delegate providers.
 * They are read in the fixed order first, second, third, fourth and cast to JsonConverter,
 * JwtPayloadDecoder, ConfigSource and Session. The static create builds one directly from ready
 * values, and of is a factory for the provider itself.
 */
package app.config;

import app.ble.util.JwtPayloadDecoder;
import app.json.JsonConverter;
import app.session.Session;
import javax.inject.Provider;

public final class GroupProvider implements Provider {
    private final Provider first;
    private final Provider fourth;
    private final Provider second;
    private final Provider third;

    public GroupProvider(Provider first, Provider second, Provider third, Provider fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public static IdentityManager create(JsonConverter jsonConverter, JwtPayloadDecoder jwtPayloadDecoder, ConfigSource configSource, Session session) {
        return new IdentityManager(jsonConverter, jwtPayloadDecoder, configSource, session);
    }

    @Override
    public IdentityManager get() {
        // The casts are unchecked until here, so a delegate yielding the wrong type fails with
        // ClassCastException on get rather than at construction.
        return create((JsonConverter) this.first.get(), (JwtPayloadDecoder) this.second.get(), (ConfigSource) this.third.get(), (Session) this.fourth.get());
    }

    public static GroupProvider of(Provider first, Provider second, Provider third, Provider fourth) {
        return new GroupProvider(first, second, third, fourth);
    }
}
