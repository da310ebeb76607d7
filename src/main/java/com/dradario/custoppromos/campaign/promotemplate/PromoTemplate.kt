/*
 * Groups a promo template's name, slug, type and list of creatives.
 */
package com.dradario.custoppromos.campaign.promotemplate

import com.dradario.custoppromos.campaign.common.Identifiable
import com.dradario.custoppromos.campaign.promotemplate.creative.Creative

data class PromoTemplate(
    private val id: String,
    val name: String,
    val slug : String,
    val type : PromoTemplateType,
    val creatives: List<Creative>
) : Identifiable {
    /**
     * The private id can be read only through this Identifiable override.
     */
    override fun getId() = id
}
