/*
 * Turns one creative JSON object into a typed Creative in two passes. First, creativeDataFromJson
 * reads the shared id, name, language and type fields. Then buildCreative switches on the type to
 * a per-type reader, which pulls the extra fields and wraps them with that shared CreativeData.
 * Every field is read with getString, so a missing key ends the build with a JSONException, and an
 * unknown type ends it with an IllegalStateException.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative;

import kotlin.NoWhenBranchMatchedException;

import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.BannerCreative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.HtmlCreative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.NotificationCreative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.SystemAlertCreative;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class CreativeFactoryKt {
    /**
     * The JSON object is read twice, once for the common fields and once by the chosen type
     * reader, so both sets of keys must sit at the same level of one object.
     */
    public static final Creative buildCreative(JSONObject jsonObject) throws JSONException {
        CreativeData creativeData = creativeDataFromJson(jsonObject);
        Creative creative;
        switch(creativeData.getType()) {
            case NOTIFICATION_ALERT:
                creative = notificationCreativeFromJson(jsonObject, creativeData);
                break;
            case SYSTEM_ALERT:
                creative = systemAlertCreativeFromJson(jsonObject, creativeData);
                break;
            case BANNER:
                creative = bannerCreativeFromJson(jsonObject, creativeData);
                break;
            case HTML:
                creative = htmlCreativeFromJson(jsonObject, creativeData);
                break;
            default:
                // Reached only if CreativeType gains a constant with no case here, because
                // creativeDataFromJson never returns a null type and each of the four current
                // constants has a branch.
                throw new NoWhenBranchMatchedException();
        }

        return creative;
    }

    public static final CreativeData creativeDataFromJson(JSONObject jsonObject) throws JSONException {
        String id = jsonObject.getString("id");
        String name = jsonObject.getString("name");
        String language = jsonObject.getString("language");
        String typeString = jsonObject.getString("type");
        CreativeType[] types = CreativeType.values();

        // Type names are matched case-insensitively
        CreativeType type = null;
        // For "Banner" the loop stops at BANNER; for an unlisted value such as "video" it finishes
        // with type still null, which the check below turns into an exception.
        for (CreativeType candidate : types) {
            if (StringsKt.equals(typeString, candidate.name(), true)) {
                type = candidate;
                break;
            }
        }

        if (type == null) {
            throw new IllegalStateException(typeString + " not found in " + CreativeType.class.getSimpleName());
        }
        return new CreativeData(id, name, language, type);
    }

    public static final NotificationCreative notificationCreativeFromJson(JSONObject jsonObject, CreativeData creativeData) throws JSONException {
        String titleText = jsonObject.getString("title");
        String bodyText = jsonObject.getString("body");
        String closeButtonText = jsonObject.getString("close_button");
        return new NotificationCreative(creativeData, titleText, bodyText, closeButtonText);
    }

    /**
     * Reads four strings in the order title, body, close, action; the constructor takes the action
     * text before the close text.
     */
    public static final SystemAlertCreative systemAlertCreativeFromJson(JSONObject jsonObject, CreativeData creativeData) throws JSONException {
        String titleText = jsonObject.getString("title");
        String bodyText = jsonObject.getString("body");
        String closeButtonText = jsonObject.getString("close_button");
        String actionButtonText = jsonObject.getString("action_button");
        return new SystemAlertCreative(creativeData, titleText, bodyText, actionButtonText, closeButtonText);
    }

    public static final BannerCreative bannerCreativeFromJson(JSONObject jsonObject, CreativeData creativeData) throws JSONException {
        // The URL is passed on exactly as read; no format check happens here.
        String bannerUrl = jsonObject.getString("banner_url");
        return new BannerCreative(creativeData, bannerUrl);
    }

    public static final HtmlCreative htmlCreativeFromJson(JSONObject jsonObject, CreativeData creativeData) throws JSONException {
        String htmlUrl = jsonObject.getString("html_url");
        return new HtmlCreative(creativeData, htmlUrl);
    }
}
