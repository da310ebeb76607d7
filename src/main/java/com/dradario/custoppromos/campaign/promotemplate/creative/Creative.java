/*
 * Any creative exposes its shared id, name, language and type through CreativeData.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative;

public interface Creative {

    CreativeData getCreativeData();
}
