package com.dradario.custoppromos.campaign.promotemplate;

/**
 * Constant names are matched case-insensitively against the JSON "type" field, so renaming a
 * constant breaks parsing.
 */
public enum PromoTemplateType {
    PROMO,
    NOTIFICATION
}
