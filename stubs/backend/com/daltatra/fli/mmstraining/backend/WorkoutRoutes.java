package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The backend replacement's answers for workouts and the training plan (see BackendServer). */
final class WorkoutRoutes {
    private static final String[] SPORTS = {"CardioTraining", "Fitness", "Musculation"};
    private static final String[] ID_KEYS = {"id_cardiotraining", "id_fitness", "id_musculation"};
    private static final String[] PLANS = {"CAP", "Rameur", "Triathlon"};

    private WorkoutRoutes() {
    }

    static void register(BackendServer backend) {
        for (int i = 0; i < SPORTS.length; i++) {
            int sport = i + 1;
            String idKey = ID_KEYS[i];
            backend.sessionRoute("MMSTRAINING_WorkoutProgramme" + SPORTS[i] + "2.aspx",
                    (account, params) -> catalogue(backend, account, params, sport));
            backend.sessionRoute("MMSTRAINING_WorkoutStartProgramme" + SPORTS[i] + ".aspx",
                    (account, params) -> content(backend, account, params.get(idKey), sport));
            backend.sessionRoute("MMSTRAINING_WorkoutDetailTermine" + SPORTS[i] + ".aspx",
                    (account, params) -> finished(backend, account, params.get(idKey), sport));
        }
        backend.sessionRoute("MMSTRAINING_Programme_Entrainement_Personnalise.aspx", (account, params) -> plans(account));
        backend.sessionRoute("MMSTRAINING_Objectif_Cardio_CAP.aspx", (account, params) -> {
            JsonObject data = new JsonObject();
            data.add("documents", objectives(backend).get("CAP"));
            return BackendServer.ok(account, data);
        });
        backend.sessionRoute("MMSTRAINING_Objectif_Cardio_Rameur.aspx", (account, params) -> objectivesOf(backend, account, "RAMEUR"));
        backend.sessionRoute("MMSTRAINING_Objectif_Cardio_Triathlon.aspx", (account, params) -> objectivesOf(backend, account, "TRIATHLON"));
        for (String plan : PLANS) {
            String categorie = plan.toUpperCase();
            backend.sessionRoute("MMSTRAINING_Creation_Plan_Entrainement_" + plan + ".aspx",
                    (account, params) -> create(backend, account, params, categorie));
            backend.sessionRoute("MMSTRAINING_Plan_Entrainement_" + plan + ".aspx",
                    (account, params) -> calendar(account, params, categorie));
            backend.sessionRoute("MMSTRAINING_DetailTermine" + plan + ".aspx", (account, params) -> detail(account, params));
        }
        backend.sessionRoute("MMSTRAINING_SEANCE_EFFECTUEE.aspx", (account, params) -> {
            JsonObject seance = seance(account, params);
            if (seance == null || !List.of("1", "2").contains(params.get("valide"))) {
                return BackendServer.failed("Séance inconnue");
            }
            seance.addProperty("valide", params.get("valide"));
            JsonObject result = BackendServer.ok(account, new JsonObject());
            result.add("tempsrameur", account.getAsJsonObject("plan").get("tempsrameur"));
            return result;
        });
        backend.sessionRoute("MMS_TEST_RAMEUR.aspx", (account, params) -> {
            JsonObject plan = plan(account, params);
            if (plan == null || params.getOrDefault("tempsrameur", "").isEmpty()) {
                return BackendServer.failed("Plan inconnu");
            }
            plan.addProperty("tempsrameur", params.get("tempsrameur"));
            return BackendServer.ok(account, new JsonObject());
        });
        backend.sessionRoute("MMSTRAINING_Delete_Plan.aspx", (account, params) -> {
            if (plan(account, params) == null) {
                return BackendServer.failed("Plan inconnu");
            }
            account.remove("plan");
            return BackendServer.ok(account, new JsonObject());
        });
    }

    // ----- workouts -----

    private static List<JsonObject> workouts(BackendServer backend, int sport) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : backend.state.getAsJsonArray("workouts")) {
            if (e.getAsJsonObject().get("sport").getAsInt() == sport) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The sport's workouts matching the filters (temps 1200 = up to 20 min, 1201 = more; niveau; id_type 1/2 = without/with equipment). */
    private static JsonObject catalogue(BackendServer backend, JsonObject account, Map<String, String> params, int sport) {
        String temps = params.getOrDefault("temps", "");
        String niveau = params.getOrDefault("niveau", "");
        String idType = params.getOrDefault("id_type", "");
        JsonArray documents = new JsonArray();
        for (JsonObject w : workouts(backend, sport)) {
            int seconds = w.get("Temps_seance").getAsInt();
            if ((temps.equals("1200") && seconds > 1200) || (temps.equals("1201") && seconds <= 1200)
                    || (!niveau.isEmpty() && !niveau.equals(w.get("difficulte").getAsString()))
                    || (!idType.isEmpty() && !idType.equals(w.get("id_type").getAsString()))) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "gratuit", "workout", "photo", "materiel", "muscle", "difficulte"}) {
                item.add(key, w.get(key));
            }
            item.addProperty("temps", seconds / 60 + " min");
            documents.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("Position", backend.state.get("workouts_pub_position"));
        data.add("documents", documents);
        return BackendServer.ok(account, data);
    }

    private static JsonObject workout(BackendServer backend, String id, int sport) {
        for (JsonObject w : workouts(backend, sport)) {
            if (w.get("id").getAsString().equals(id)) {
                return w;
            }
        }
        return null;
    }

    private static JsonObject content(BackendServer backend, JsonObject account, String id, int sport) {
        JsonObject w = workout(backend, id, sport);
        if (w == null) {
            return BackendServer.failed("Workout inconnu");
        }
        JsonObject entete = new JsonObject();
        entete.add("Titre", w.get("workout"));
        for (String key : new String[]{"workout", "photo", "materiel", "muscle", "difficulte", "Temps_seance", "documents"}) {
            entete.add(key, w.get(key));
        }
        JsonArray list = new JsonArray();
        list.add(entete);
        JsonObject data = new JsonObject();
        data.add("entete", list);
        return BackendServer.ok(account, data);
    }

    /** Records the finished workout for the account and answers its picture. */
    private static JsonObject finished(BackendServer backend, JsonObject account, String id, int sport) {
        JsonObject w = workout(backend, id, sport);
        if (w == null) {
            return BackendServer.failed("Workout inconnu");
        }
        if (!account.has("workouts_termines")) {
            account.add("workouts_termines", new JsonArray());
        }
        account.getAsJsonArray("workouts_termines").add(sport + ":" + id);
        JsonObject document = new JsonObject();
        document.add("image", w.get("image"));
        JsonArray documents = new JsonArray();
        documents.add(document);
        JsonObject data = new JsonObject();
        data.add("documents", documents);
        return BackendServer.ok(account, data);
    }

    // ----- training plan (one per account, kept in account "plan") -----

    private static JsonObject objectives(BackendServer backend) {
        return backend.state.getAsJsonObject("plan_objectifs");
    }

    private static JsonObject objectivesOf(BackendServer backend, JsonObject account, String categorie) {
        JsonObject data = new JsonObject();
        data.add("objectifs", objectives(backend).get(categorie));
        return BackendServer.ok(account, data);
    }

    private static JsonObject plans(JsonObject account) {
        JsonObject entry = new JsonObject();
        JsonObject plan = account.getAsJsonObject("plan");
        if (plan != null) {
            JsonArray seances = plan.getAsJsonArray("seances");
            int effectue = 0;
            int annule = 0;
            String prochaine = null;
            for (JsonElement e : seances) {
                String valide = e.getAsJsonObject().get("valide").getAsString();
                effectue += valide.equals("1") ? 1 : 0;
                annule += valide.equals("2") ? 1 : 0;
                if (prochaine == null && valide.equals("0")) {
                    prochaine = e.getAsJsonObject().get("id").getAsString();
                }
            }
            for (String key : new String[]{"id_plan", "categorie", "nom_plan", "date"}) {
                entry.add(key, plan.get(key));
            }
            entry.addProperty("prochaine_seance", prochaine != null ? prochaine
                    : seances.get(seances.size() - 1).getAsJsonObject().get("id").getAsString());
            entry.addProperty("entrainement", String.valueOf(seances.size()));
            entry.addProperty("effectue", String.valueOf(effectue));
            entry.addProperty("annule", String.valueOf(annule));
            entry.addProperty("pourcentage", String.valueOf((effectue + annule) * 100 / seances.size()));
        }
        JsonArray plans = new JsonArray();
        plans.add(entry);
        JsonObject data = new JsonObject();
        data.add("plans", plans);
        return BackendServer.ok(account, data);
    }

    /** Creates the account's plan (replacing any other) for the chosen objective, from the categorie's sessions. */
    private static JsonObject create(BackendServer backend, JsonObject account, Map<String, String> params, String categorie) {
        String id = params.get("id_programme");
        String date = params.getOrDefault("date_entrainement", "");
        String nom = null;
        JsonElement groups = objectives(backend).get(categorie);
        List<JsonObject> levels = new ArrayList<>();
        if (groups.isJsonArray()) {
            groups.getAsJsonArray().forEach(g -> levels.add(g.getAsJsonObject()));
        } else {
            levels.add(groups.getAsJsonObject());
        }
        for (JsonObject level : levels) {
            for (JsonElement o : level.getAsJsonArray(level.has("objectifs") ? "objectifs" : "documents")) {
                JsonObject objectif = o.getAsJsonObject();
                if (objectif.get("id").getAsString().equals(id)) {
                    nom = level.has("objectifs") ? level.get("niveau").getAsString() + " - " + objectif.get("temps").getAsString()
                            : categorie.charAt(0) + categorie.substring(1).toLowerCase() + " - "
                            + objectif.get(objectif.has("niveau") ? "niveau" : "distance").getAsString();
                }
            }
        }
        if (nom == null || !date.matches("\\d{2}/\\d{2}/\\d{4}")) {
            return BackendServer.failed("Objectif ou date invalide");
        }
        int idPlan = backend.state.has("dernier_plan") ? backend.state.get("dernier_plan").getAsInt() + 1 : 1;
        backend.state.addProperty("dernier_plan", idPlan);
        JsonObject plan = new JsonObject();
        plan.addProperty("id_plan", String.valueOf(idPlan));
        plan.addProperty("categorie", categorie);
        plan.addProperty("nom_plan", nom);
        plan.addProperty("date", date);
        plan.addProperty("tempsrameur", categorie.equals("RAMEUR") ? "0" : "");
        JsonArray seances = new JsonArray();
        List<String> periodes = new ArrayList<>();
        int numero = 0;
        for (JsonElement e : backend.state.getAsJsonObject("plan_seances").getAsJsonArray(categorie)) {
            JsonObject seance = e.getAsJsonObject().deepCopy();
            String periode = seance.get("periode").getAsString();
            numero = periodes.contains(periode) ? numero + 1 : 1;
            if (!periodes.contains(periode)) {
                periodes.add(periode);
            }
            seance.addProperty("id", String.valueOf(idPlan * 100 + seances.size() + 1));
            seance.addProperty("semaine", String.valueOf(periodes.size()));
            seance.addProperty("seance", String.valueOf(numero));
            seance.addProperty("valide", "0");
            seances.add(seance);
        }
        plan.add("seances", seances);
        account.add("plan", plan);
        return BackendServer.ok(account, new JsonObject());
    }

    private static JsonObject plan(JsonObject account, Map<String, String> params) {
        JsonObject plan = account.getAsJsonObject("plan");
        return plan != null && plan.get("id_plan").getAsString().equals(params.get("id_plan")) ? plan : null;
    }

    private static JsonObject seance(JsonObject account, Map<String, String> params) {
        JsonObject plan = plan(account, params);
        if (plan != null) {
            for (JsonElement e : plan.getAsJsonArray("seances")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(params.get("id_programme"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The plan's sessions grouped by period; the CAP answer gives "semaine" as an object, the others as a one-item array. */
    private static JsonObject calendar(JsonObject account, Map<String, String> params, String categorie) {
        JsonObject plan = plan(account, params);
        if (plan == null) {
            return BackendServer.failed("Plan inconnu");
        }
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonElement e : plan.getAsJsonArray("seances")) {
            JsonObject seance = e.getAsJsonObject();
            if (group == null || !group.get("periode").equals(seance.get("periode"))) {
                group = new JsonObject();
                group.add("periode", seance.get("periode"));
                group.add("programmes", new JsonArray());
                groups.add(group);
            }
            JsonObject programme = new JsonObject();
            for (String key : new String[]{"id", "valide", "seance", "exoname", "temps"}) {
                programme.add(key, seance.get(key));
            }
            group.getAsJsonArray("programmes").add(programme);
        }
        JsonObject semaine = new JsonObject();
        semaine.add("seances", groups);
        JsonArray semaines = new JsonArray();
        semaines.add(semaine);
        JsonObject data = new JsonObject();
        data.add("semaine", categorie.equals("CAP") ? semaine : semaines);
        return BackendServer.ok(account, data);
    }

    private static JsonObject detail(JsonObject account, Map<String, String> params) {
        JsonObject seance = seance(account, params);
        if (seance == null) {
            return BackendServer.failed("Séance inconnue");
        }
        JsonObject document = seance.deepCopy();
        document.add("categorie", account.getAsJsonObject("plan").get("categorie"));
        document.add("workout", seance.get("exoname"));
        document.addProperty("domaine", "Plan");
        document.add("tempsrameur", account.getAsJsonObject("plan").get("tempsrameur"));
        JsonArray documents = new JsonArray();
        documents.add(document);
        JsonObject data = new JsonObject();
        data.add("documents", documents);
        return BackendServer.ok(account, data);
    }
}
