package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The backend replacement's answers for sign-up, social logins, profile options, forgotten password (see BackendServer). */
final class OnboardingRoutes {
    private static final String EMAIL_TAKEN = "Cette adresse e-mail est déjà utilisée.";

    private OnboardingRoutes() {
    }

    static void register(BackendServer backend) {
        // the option catalogue, in the order the sign-up screens index it
        backend.route("MMSTraining_Profil.aspx", params -> BackendServer.ok(null, backend.state.get("profileOptions")));
        backend.route("MMSTRAINING_VerificationEmail.aspx", params -> registered(backend, params) != null
                ? BackendServer.failed(EMAIL_TAKEN) : BackendServer.ok(null, null));
        backend.route("MMSTraining_Inscription.aspx", params -> inscription(backend, params));
        backend.route("MMSTRAINING_mdp_oublie.aspx", params -> backend.findAccount("email", params.get("email")) == null
                ? BackendServer.failed("Aucun compte n'est associé à cet e-mail.") : BackendServer.ok(null, null));
    }

    /** The account already holding the request's e-mail or social id, or null. */
    private static JsonObject registered(BackendServer backend, Map<String, String> params) {
        JsonObject account = backend.findAccount("id_gaf", params.get("id_gaf"));
        return account != null ? account : backend.findAccount("email", params.get("email"));
    }

    /** Login with type=Facebook|Google: the account of that social id, or else of that e-mail. */
    static JsonObject socialConnexion(BackendServer backend, Map<String, String> params) {
        JsonObject account = registered(backend, params);
        if (account == null) {
            return BackendServer.failed("Aucun compte n'est associé à ce compte " + params.get("type") + ".");
        }
        return backend.logIn(account, params.get("type"), params.get("deviceToken"));
    }

    /** Creates the account with its profile choices and opens its first session. */
    private static JsonObject inscription(BackendServer backend, Map<String, String> params) {
        String email = params.get("email");
        if (email == null || email.isEmpty()) {
            return BackendServer.failed("E-mail obligatoire.");
        }
        if (registered(backend, params) != null) {
            return BackendServer.failed(EMAIL_TAKEN);
        }
        int id = 0;
        for (JsonElement e : backend.accounts()) {
            id = Math.max(id, e.getAsJsonObject().get("id_utilisateur").getAsInt());
        }
        JsonObject account = new JsonObject();
        account.addProperty("id_utilisateur", id + 1);
        account.addProperty("id_societe", 1);
        account.addProperty("nom", params.get("nom"));
        account.addProperty("prenom", params.get("prenom"));
        account.addProperty("email", email);
        account.addProperty("mdp", params.get("password"));
        account.addProperty("photo", "");
        account.addProperty("payer", "0");
        for (String field : new String[]{"type", "id_gaf", "sexe", "taille", "poids", "niveau", "cadence", "liste_objectif",
                "liste_sport"}) {
            account.addProperty(field, params.get(field));
        }
        account.addProperty("date_naiss", params.get("Naiss"));
        backend.accounts().add(account);
        String type = params.get("type");
        return backend.logIn(account, type == null || type.isEmpty() ? "Email" : type, params.get("devicetoken"));
    }
}
