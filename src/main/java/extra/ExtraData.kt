package extra

/** Extra values the server attaches to a coin bundle, by name. */
class ExtraData(val values: Map<String, String> = emptyMap())
