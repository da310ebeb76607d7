/*
 * Feature identified by a string key; ConfigManager keeps a list to parse.
 */
package com.dradario.custompromos;

public interface PromoFeature {

    String getKey();
}
