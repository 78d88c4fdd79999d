package injectors

import config.Configuration
import de.solvaren.tracker.internal.core.events.BaseEvent

/**
 * A Configuration handed to the event dispatcher, as the SDK settings it carries.
 */
class ConfigurationMessage(configuration: Configuration) : BaseEvent {
    override val timestamp: Long = System.currentTimeMillis()
    override val type: BaseEvent.Type = BaseEvent.Type.SDKSettings
    override val attributes: Map<String, Any?> = configuration.values
}
