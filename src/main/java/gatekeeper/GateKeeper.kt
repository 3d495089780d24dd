package gatekeeper

/**
 * Class representing a GateKeeper: a named boolean flag.
 */
data class GateKeeper(val name: String, val value: Boolean)
