/*
 * Eight singleton stages that carry no data, so a when expression over Stage can be exhaustive.
 */
package app.state

sealed class Stage {
  object Empty : Stage()
  object Paused : Stage()
  object Ready : Stage()
  object Loading : Stage()
  object Running : Stage()
  object Idle : Stage()
  object Failed : Stage()
  object Closed : Stage()
}
