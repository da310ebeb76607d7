/*
 * Three orientation choices for a promo: landscape, portrait or sensor.
 */
package com.dradario.custoppromos.campaign.configsettings;

public enum PromoOrientation {
    LANDSCAPE,
    PORTRAIT,
    SENSOR
}
