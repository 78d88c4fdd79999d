/*
 * Immutable record of a project's amounts, cost, goal, dates, names and linked entities; every
 * property is nullable but defaults to zero, empty text, an empty list or Entity().
 */
package com.zenrania.sdk.model.trees

data class ProjectStatistics(
    val amount: Int? = 0,
    val cost_per_unit: Double? = 0.0,
    val cost_type: Int? = 0,
    val description: List<Description>? = emptyList(),
    val end_date: String? = "",
    val goal: Int? = 0,
    val id: Int? = 0,
    val name: List<Description>? = emptyList(),
    val organisation: Entity? = Entity(),
    val start_date: String? = "",
    val state_id: Int? = 0,
    val tree_planting_partner_id: Int? = 0,
    val type: String? = "",
    val user: Entity? = Entity(),
    val website: String? = ""
)
