/*
 * Registers session-checked routes that serve the online course catalogue, toggle each account's
 * favourite videos, and report or update the personal trainer's plan. Every route reads
 * BackendServer's shared state: cours_menus groups menus into categories, cours_videos lists
 * videos by ref_menu, and plannings holds plans keyed by id_utilisateur. Favourites live in a
 * favoris_cours array kept on the account object, and completed plan items are recorded as
 * "video:ref" or "seance:ref" strings in the plan's effectues array, so changes last for the life
 * of that BackendServer. Answers are built from deep copies, so the added categorie, favoris and
 * etat fields are never written back into the state.
 */
package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The backend replacement's answers for online courses, favourites and the personal trainer's plan (see BackendServer). */
final class CoursRoutes {
    private CoursRoutes() {
    }

    static void register(BackendServer backend) {
        backend.sessionRoute("MMSTRAINING_Menu_Entrainement.aspx", (account, params) -> {
            JsonObject data = new JsonObject();
            data.add("categ", backend.state.getAsJsonArray("cours_menus"));
            return BackendServer.ok(account, data);
        });
        backend.sessionRoute("MMSTRAINING_VIDEO_LIGNE.aspx", (account, params) -> {
            JsonArray videos = new JsonArray();
            for (JsonElement e : backend.state.getAsJsonArray("cours_videos")) {
                // Matching is exact, case-sensitive string equality; a request without ref_menu
                // compares against null, matches nothing and gets an empty video list.
                if (e.getAsJsonObject().get("ref_menu").getAsString().equals(params.get("ref_menu"))) {
                    videos.add(video(backend, account, e.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("video", videos);
            return BackendServer.ok(account, data);
        });
        backend.sessionRoute("MMSTRAINING_WorkoutFavoris.aspx", (account, params) -> {
            // String.valueOf turns a missing id_programme into the text "null", so it fails the
            // lookup below instead of throwing.
            JsonPrimitive ref = new JsonPrimitive(String.valueOf(params.get("id_programme")));
            if (find(backend.state.getAsJsonArray("cours_videos"), "ref_video", ref.getAsString()) == null) {
                return BackendServer.failed("Vidéo introuvable");
            }
            // Removing first and re-adding only for favoris=1 keeps at most one copy of the ref:
            // two calls with favoris=1 leave ["12"], and favoris=0 or any other value leaves it
            // out.
            JsonArray favoris = favoris(account);
            favoris.remove(ref);
            if ("1".equals(params.get("favoris"))) {
                favoris.add(ref);
            }
            return BackendServer.ok(account, new JsonObject());
        });
        backend.sessionRoute("MMSTRAINING_MenuFavoris.aspx", (account, params) -> {
            JsonArray categ = new JsonArray();
            for (JsonElement c : backend.state.getAsJsonArray("cours_menus")) {
                JsonArray favo = new JsonArray();
                for (JsonElement e : backend.state.getAsJsonArray("cours_videos")) {
                    JsonObject video = e.getAsJsonObject();
                    // A video lands in a category when it is a favourite and its ref_menu is one
                    // of that category's menus; categories with no such video are left out of the
                    // answer.
                    if (favoris(account).contains(video.get("ref_video"))
                            && find(c.getAsJsonObject().getAsJsonArray("menu"), "ref_menu", video.get("ref_menu").getAsString()) != null) {
                        favo.add(video(backend, account, video));
                    }
                }
                if (favo.size() > 0) {
                    JsonObject category = new JsonObject();
                    category.add("category", c.getAsJsonObject().get("category"));
                    category.add("favo", favo);
                    categ.add(category);
                }
            }
            JsonObject data = new JsonObject();
            data.add("categ", categ);
            return BackendServer.ok(account, data);
        });
        backend.sessionRoute("MMSTRAINING_PLANNING.aspx", (account, params) -> {
            // A user without a plan still gets success, with empty video and seances lists.
            JsonObject planning = planning(backend, account);
            JsonArray videos = new JsonArray();
            JsonArray seances = new JsonArray();
            if (planning != null) {
                JsonArray effectues = planning.getAsJsonArray("effectues");
                for (JsonElement ref : planning.getAsJsonArray("videos")) {
                    JsonObject video = video(backend, account, find(backend.state.getAsJsonArray("cours_videos"), "ref_video", ref.getAsString()));
                    // etat is 1 once "video:<ref>" is in effectues, e.g. ref 5 reads 1 after
                    // Planning_Effectue has recorded "video:5".
                    video.addProperty("etat", effectues.contains(new JsonPrimitive("video:" + ref.getAsString())) ? 1 : 0);
                    videos.add(video);
                }
                for (JsonElement e : planning.getAsJsonArray("seances")) {
                    // Copied so the etat flag is not stored in the plan itself.
                    JsonObject seance = e.getAsJsonObject().deepCopy();
                    seance.addProperty("etat", effectues.contains(new JsonPrimitive("seance:" + seance.get("ref_seance").getAsString())) ? 1 : 0);
                    seances.add(seance);
                }
            }
            JsonObject data = new JsonObject();
            data.add("video", videos);
            data.add("seances", seances);
            return BackendServer.ok(account, data);
        });
        backend.sessionRoute("MMSTRAINING_Planning_Effectue.aspx", (account, params) -> {
            JsonObject planning = planning(backend, account);
            String type = params.get("type");
            String ref = params.get("id_programme");
            // A video must be listed in the plan's videos and a seance must match a ref_seance;
            // any other type, or no plan, fails.
            boolean inPlan = planning != null && ("video".equals(type)
                    ? planning.getAsJsonArray("videos").contains(new JsonPrimitive(String.valueOf(ref)))
                    : "seance".equals(type) && find(planning.getAsJsonArray("seances"), "ref_seance", ref) != null);
            if (!inPlan) {
                return BackendServer.failed("Séance introuvable dans votre programme");
            }
            JsonPrimitive done = new JsonPrimitive(type + ":" + ref);
            // The contains check keeps each mark once, so repeating a completion changes nothing
            // and still answers success.
            if (!planning.getAsJsonArray("effectues").contains(done)) {
                planning.getAsJsonArray("effectues").add(done);
            }
            return BackendServer.ok(account, new JsonObject());
        });
    }

    /** A course video as the app reads it: its menu's category and the user's favourite flag. */
    private static JsonObject video(BackendServer backend, JsonObject account, JsonObject seed) {
        // If several categories hold the menu, the last one wins, because add overwrites
        // categorie; if none does, the field is absent.
        JsonObject video = seed.deepCopy();
        for (JsonElement c : backend.state.getAsJsonArray("cours_menus")) {
            if (find(c.getAsJsonObject().getAsJsonArray("menu"), "ref_menu", seed.get("ref_menu").getAsString()) != null) {
                video.add("categorie", c.getAsJsonObject().get("category"));
            }
        }
        video.addProperty("favoris", favoris(account).contains(seed.get("ref_video")) ? 1 : 0);
        return video;
    }

    /** The refs of the account's favourite course videos (kept on the account). */
    private static JsonArray favoris(JsonObject account) {
        // Created on first use, so even a read-only route adds an empty favoris_cours array to the
        // account in the state.
        if (!account.has("favoris_cours")) {
            account.add("favoris_cours", new JsonArray());
        }
        return account.getAsJsonArray("favoris_cours");
    }

    /**
     * Ids are compared as JSON elements, so the string "7" does not match the number 7.
     */
    private static JsonObject planning(BackendServer backend, JsonObject account) {
        for (JsonElement e : backend.state.getAsJsonArray("plannings")) {
            if (e.getAsJsonObject().get("id_utilisateur").equals(account.get("id_utilisateur"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Linear search by the string form of the field; every item must carry the field, and a null
     * value matches nothing.
     */
    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
