/*
 * A fixed set of activity states, each with a label, a numeric code and a priority; Awake, Asleep
 * and Dozing share priority 300.
 */
package app.state

sealed class ActivityState private constructor(
  val label: String,
  val code: Int,
  val priority: Int
) {
  object Stopped : ActivityState("Stopped", 100, 100)
  object Awake : ActivityState("Awake", 200, 300)
  object Asleep : ActivityState("Asleep", 300, 300)
  object Interrupted : ActivityState("Interrupted", 400, 400)
  object Dozing : ActivityState("Dozing", 500, 300)

  companion object {
    /**
     * Any code not listed, such as 0 or 600, falls back to Stopped.
     */
    fun fromCode(code: Int): ActivityState {
      return when (code) {
        100 -> Stopped
        200 -> Awake
        300 -> Asleep
        400 -> Interrupted
        500 -> Dozing
        else -> Stopped
      }
    }
  }
}
