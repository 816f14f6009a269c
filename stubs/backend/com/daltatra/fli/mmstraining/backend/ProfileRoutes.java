package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The backend replacement's answers for the profile and its settings (see BackendServer). */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(BackendServer backend) {
        backend.sessionRoute("MMSTRAINING_Mon_Profil.aspx", (account, params) -> profile(backend, account));
        backend.sessionRoute("MMSTraining_Update_Info.aspx", (account, params) -> {
            for (String field : new String[]{"prenom", "nom", "sexe", "taille", "poids"}) {
                account.addProperty(field, params.get(field));
            }
            account.addProperty("date_naiss", params.get("naiss"));
            return profile(backend, account);
        });
        // the photo arrives Base64-encoded; it is kept as a data URL the app's image loader can show
        backend.sessionRoute("MMSTraining_Update_Photo.aspx", (account, params) -> {
            account.addProperty("photo", "data:image/jpeg;base64," + params.get("photo"));
            return BackendServer.ok(account, new JsonObject());
        });
        choiceRoute(backend, "MMSTRAINING_Update_NiveauSportif_Save.aspx", "niveau");
        choiceRoute(backend, "MMSTRAINING_Update_CadenceSportif_Save.aspx", "cadence");
        choiceRoute(backend, "MMSTRAINING_Update_ObjectifSportif_Save.aspx", "liste_objectif");
        choiceRoute(backend, "MMSTRAINING_Update_PratiqueSportif_Save.aspx", "liste_sport");
        backend.sessionRoute("MMSTRAINING_NotifSettings.aspx", (account, params) -> {
            account.addProperty("notif_email", "1".equals(params.get("notif_settings")) ? "1" : "0");
            return BackendServer.ok(account, new JsonObject());
        });
        backend.sessionRoute("MMSTraining_Modifier_MDP.aspx", (account, params) -> {
            if (!account.get("mdp").getAsString().equals(params.get("oldPassword"))) {
                return BackendServer.failed("Le mot de passe actuel est incorrect.");
            }
            account.addProperty("mdp", params.get("mdp"));
            return BackendServer.ok(account, new JsonObject());
        });
        backend.sessionRoute("MMSTRAINING_signaler.aspx", (account, params) -> {
            if (!backend.state.has("signalements")) {
                backend.state.add("signalements", new JsonArray());
            }
            JsonObject signalement = new JsonObject();
            signalement.add("id_utilisateur", account.get("id_utilisateur"));
            signalement.addProperty("categorie", params.get("categorie"));
            signalement.addProperty("contenu", params.get("contenu"));
            backend.state.getAsJsonArray("signalements").add(signalement);
            return BackendServer.ok(account, new JsonObject());
        });
    }

    /** A sport-profile editor: the request's choice (an id, or ids separated by commas) replaces the account's. */
    private static void choiceRoute(BackendServer backend, String path, String field) {
        backend.sessionRoute(path, (account, params) -> {
            account.addProperty(field, params.get(field));
            return profile(backend, account);
        });
    }

    private static boolean paid(JsonObject account) {
        String payer = account.get("payer").getAsString();
        return "1".equals(payer) || "2".equals(payer);
    }

    private static String text(JsonObject account, String field) {
        return account.has(field) && !account.get(field).isJsonNull() ? account.get(field).getAsString() : "";
    }

    /** The account's profile: its information, then every option with the account's choices flagged etat 1. */
    private static JsonObject profile(BackendServer backend, JsonObject account) {
        JsonObject user = new JsonObject();
        user.add("id_utilisateur", account.get("id_utilisateur"));
        for (String field : new String[]{"photo", "email", "prenom", "nom", "sexe", "taille", "poids", "type"}) {
            user.addProperty(field, text(account, field));
        }
        user.addProperty("date_naiss", text(account, "date_naiss").replace('-', '/'));
        user.addProperty("idGAF", text(account, "id_gaf"));
        user.addProperty("notif_email", account.has("notif_email") ? account.get("notif_email").getAsString() : "1");
        user.addProperty("type_abonnement", paid(account) ? text(account, "type_abonnement") : "Gratuit");
        user.addProperty("date_fin_abonnement", paid(account) ? text(account, "date_fin_abonnement") : "");
        JsonObject data = new JsonObject();
        data.add("user", user);
        JsonObject options = backend.state.getAsJsonObject("profileOptions");
        data.add("niveau", flagged(options, "niveau", "id_niveau", text(account, "niveau")));
        data.add("cadence", flagged(options, "cadence", "id_cadence", text(account, "cadence")));
        data.add("objectif", flagged(options, "objectif", "id_objectif", text(account, "liste_objectif")));
        data.add("pratiquesport", flagged(options, "pratiquesport", "id_pratique", text(account, "liste_sport")));
        return BackendServer.ok(account, data);
    }

    private static JsonArray flagged(JsonObject options, String list, String idField, String chosen) {
        List<String> ids = Arrays.asList(chosen.split(","));
        JsonArray result = new JsonArray();
        for (JsonElement e : options.getAsJsonArray(list)) {
            JsonObject option = e.getAsJsonObject().deepCopy();
            option.addProperty("etat", ids.contains(option.get(idField).getAsString()) ? 1 : 0);
            result.add(option);
        }
        return result;
    }
}
