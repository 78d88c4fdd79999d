/*
 * Groups organisation, user and project tree-planting figures, and any of them may be absent.
 */
package com.zenrania.sdk.model

import com.zenrania.sdk.model.trees.ProjectStatistics

data class TreePlantingInfo(
  val organisation: TreePlantingStatistics? = null,
  val user: TreePlantingStatistics? = null,
  val project: ProjectStatistics? = null
)
