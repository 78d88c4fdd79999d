package config

/**
 * Settings that an app may hand to TrackerController.initialize; they go to the event
 * dispatcher's listener.
 */
class Configuration(val values: Map<String, String>)
