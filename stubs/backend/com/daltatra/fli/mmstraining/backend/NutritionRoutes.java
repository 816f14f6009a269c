package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** The backend replacement's answers for nutrition and live sessions (see BackendServer). */
final class NutritionRoutes {
    private NutritionRoutes() {
    }

    static void register(BackendServer backend) {
        backend.sessionRoute("MMSTRAINING_NUTRITION.aspx", (account, params) -> nutrition(backend, account, params));
        backend.sessionRoute("MMSTRAINING_NUTRITION_FAVORIS.aspx", NutritionRoutes::setFavori);
        backend.sessionRoute("MMSTRAINING_VIDEO_LIGNE_LIVE.aspx", (account, params) -> {
            JsonObject data = new JsonObject();
            data.add("video", backend.state.getAsJsonArray("lives").deepCopy());
            return BackendServer.ok(account, data);
        });
    }

    /** The account's favourite nutrition ids, kept on the account. */
    private static JsonArray favoris(JsonObject account) {
        if (!account.has("nutrition_favoris")) {
            account.add("nutrition_favoris", new JsonArray());
        }
        return account.getAsJsonArray("nutrition_favoris");
    }

    /** Contents of the asked kind; recipes by meal tag ("repas"), or the account's favourites for "favoris". */
    private static JsonObject nutrition(BackendServer backend, JsonObject account, Map<String, String> params) {
        String categorie = params.getOrDefault("categorie", "");
        String repas = params.getOrDefault("repas", "");
        JsonArray favoris = favoris(account);
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.state.getAsJsonArray("nutrition")) {
            JsonObject item = e.getAsJsonObject();
            boolean favori = favoris.contains(item.get("ref_nutrition"));
            boolean shown = item.get("categorie").getAsString().equalsIgnoreCase(categorie)
                    && (repas.isEmpty()
                    || ("favoris".equals(repas) ? favori : item.getAsJsonArray("repas").contains(new JsonPrimitive(repas))));
            if (shown) {
                JsonObject copy = item.deepCopy();
                copy.remove("repas");
                copy.addProperty("favoris", favori ? 1 : 0);
                list.add(copy);
            }
        }
        JsonObject data = new JsonObject();
        data.add("nutrition", list);
        return BackendServer.ok(account, data);
    }

    /** Sets (favo=1) or clears (favo=0) a favourite of the account. */
    private static JsonObject setFavori(JsonObject account, Map<String, String> params) {
        JsonPrimitive id = new JsonPrimitive(Integer.parseInt(params.get("ref_nutrition")));
        JsonArray favoris = favoris(account);
        favoris.remove(id);
        if ("1".equals(params.get("favo"))) {
            favoris.add(id);
        }
        return BackendServer.ok(account, new JsonObject());
    }
}
