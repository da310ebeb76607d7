/*
 * Segment holds a named segment with a slug and exposes its private id through Identifiable.
 */
package com.dradario.custoppromos.campaign.segment

import com.dradario.custoppromos.campaign.common.Identifiable

data class Segment(
        private val id: String,
        val name: String,
        val slug: String
) : Identifiable {
    override fun getId() = id
}
