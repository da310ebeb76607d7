/*
 * The kinds of creative; buildCreative matches them against the JSON type, ignoring case.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative;

public enum CreativeType {
    SYSTEM_ALERT,
    NOTIFICATION_ALERT,
    BANNER,
    HTML
}
