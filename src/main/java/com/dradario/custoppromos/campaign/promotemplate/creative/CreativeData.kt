/*
 * Plain holder for a creative's id, name, language and type.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative

data class CreativeData(
    val id: String,
    val name: String,
    val language: String,
    val type: CreativeType
)
