/*
 * Part of the home-controller stand-in (see HomeController): lights' TrueImage pictures. A light's
 * TrueImage is the global setting under the light's key ("<scope>.<address>") whose value names the
 * on and off pictures the app uploaded ({"domain": "lighting", "images": {"onImageKey", "offImageKey"}});
 * the controller lists every light's pictures in global.TrueImageDefinitions and sets it again when
 * such a setting is saved.
 */
package stubs.controller;

import java.util.LinkedHashMap;
import java.util.Map;

final class TrueImages {

    private static final String DEFINITIONS = "global.TrueImageDefinitions";

    private TrueImages() {
    }

    static void saved(Home home, String key, Object value) {
        Map<String, Object> setting = DisApps.map(value);
        if (!"lighting".equals(setting.get("domain"))) {
            return;
        }
        Map<String, Object> images = DisApps.map(setting.get("images"));
        Map<String, Object> pictures = new LinkedHashMap<>();
        pictures.put("onImageKey", images.get("onImageKey"));
        pictures.put("offImageKey", images.get("offImageKey"));
        try {
            Object listed = home.get(DEFINITIONS);
            Map<String, Object> definitions = listed == null ? new LinkedHashMap<>() : Json.parseObject(String.valueOf(listed));
            definitions.put(key, pictures);
            home.set(DEFINITIONS, Json.write(definitions));
        } catch (org.json.JSONException e) {
            HomeController.log("Unreadable " + DEFINITIONS + ": " + e);
        }
    }
}
