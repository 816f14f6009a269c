package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend replacement's answers for the home tab (see BackendServer): its rows are built from the content of the
 * other areas (the user's plan, the course videos and menus, the podcasts, the workouts, nutrition), each card with
 * the "domaine" that tells the app where it leads and the fields that route reads.
 */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(BackendServer backend) {
        backend.sessionRoute("MMSTRAINING_MASTER_HOME2.aspx", (account, params) -> {
            JsonObject data = new JsonObject();
            data.add("seances", row("Seance", "dataseance", "Mes séances", "Votre programme du moment", seances(backend, account)));
            data.add("nouveaux", row("Nouveau", "datanouveaux", "Nouveautés", "Les derniers cours en ligne", nouveaux(backend)));
            data.add("podcasts", row("Podcast", "datapodcast", "Podcasts", "À écouter", podcasts(backend)));
            JsonArray coach = new JsonArray();
            coach.add(card("Mon trainer", "", "MonCoach"));
            data.add("moncoach", row("MonCoach", "dataMonCoach", "Mon coach", "Votre entraînement personnalisé", coach));
            data.add("categ", row("Categ", "datamenu", "Cours en ligne", "Toutes les catégories", categories(backend)));
            data.add("workouts", row("Workout", "dataWorkouts", "Workouts", "Entraînez-vous à votre rythme", workouts(backend)));
            JsonArray nutrition = new JsonArray();
            nutrition.add(card("Recettes", "", "RECETTES"));
            nutrition.add(card("Articles", "", "ARTICLES"));
            nutrition.add(card("Vidéos", "", "VIDEOS"));
            data.add("nutritions", row("Nutrition", "dataNutritions", "Nutrition", "Bien manger pour progresser", nutrition));
            return BackendServer.ok(account, data);
        });
    }

    /** A row as the home reads it: a one-element array holding its titles, its type and its cards. */
    private static JsonArray row(String type, String dataKey, String title, String message, JsonArray cards) {
        JsonObject row = new JsonObject();
        row.addProperty("Type", type);
        row.addProperty("Grandtitre", title);
        row.addProperty("Message", message);
        row.add(dataKey, cards);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    private static JsonObject card(String title, String image, String domaine) {
        JsonObject card = new JsonObject();
        card.addProperty("Titre", title);
        card.addProperty("Image", image);
        card.addProperty("domaine", domaine);
        return card;
    }

    private static JsonArray list(BackendServer backend, String key) {
        return backend.state.has(key) ? backend.state.getAsJsonArray(key) : new JsonArray();
    }

    /** The sessions of the user's plan not done yet: each opens the personal trainer. */
    private static JsonArray seances(BackendServer backend, JsonObject account) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : list(backend, "plannings")) {
            JsonObject plan = e.getAsJsonObject();
            if (!plan.get("id_utilisateur").equals(account.get("id_utilisateur"))) {
                continue;
            }
            for (JsonElement s : plan.getAsJsonArray("seances")) {
                JsonObject seance = s.getAsJsonObject();
                if (!plan.getAsJsonArray("effectues").toString().contains("\"" + seance.get("ref_seance").getAsString() + "\"")) {
                    cards.add(card(seance.get("nom_seance").getAsString(), seance.get("image").getAsString(), "MonCoach"));
                }
            }
        }
        return cards;
    }

    /** The newest course videos, newest first: each opens its video's page. */
    private static JsonArray nouveaux(BackendServer backend) {
        JsonArray videos = list(backend, "cours_videos");
        JsonArray cards = new JsonArray();
        for (int i = videos.size() - 1; i >= 0 && cards.size() < 2; i--) {
            JsonObject video = videos.get(i).getAsJsonObject();
            JsonObject detail = new JsonObject();
            for (String field : new String[]{"description", "num_niveau", "niveau", "ref_video", "materiel", "nom_video",
                    "video", "nb_vue", "duree", "gratuit"}) {
                detail.add(field, video.get(field));
            }
            detail.add("Image", video.get("image_video"));
            JsonArray detailList = new JsonArray();
            detailList.add(detail);
            JsonObject card = card(video.get("nom_video").getAsString(), video.get("image_video").getAsString(), "Video CEL");
            card.add("video", detailList);
            cards.add(card);
        }
        return cards;
    }

    private static JsonArray podcasts(BackendServer backend) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : list(backend, "podcasts")) {
            JsonObject podcast = e.getAsJsonObject();
            JsonObject card = card(podcast.get("Titre").getAsString(), podcast.get("image_podcast").getAsString(), "Audio");
            for (String field : new String[]{"gratuit", "podcast", "image_podcast", "description"}) {
                card.add(field, podcast.get(field));
            }
            cards.add(card);
        }
        return cards;
    }

    /** The course menus: each opens the videos of its menu. */
    private static JsonArray categories(BackendServer backend) {
        JsonArray cards = new JsonArray();
        for (JsonElement c : list(backend, "cours_menus")) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("menu")) {
                JsonObject menu = m.getAsJsonObject();
                JsonObject card = card(menu.get("Titre").getAsString(), menu.get("Image").getAsString(), "Menu Video CEL");
                card.add("ref_menu", menu.get("ref_menu"));
                cards.add(card);
            }
        }
        return cards;
    }

    private static final String[] SPORTS = {"CardioTraining", "Fitness", "Musculation"};
    private static final String[] SPORT_MENUS = {"CROSS TRAINING", "FITNESS", "MUSCULATION"};

    /** The workout menu of each sport, then each workout of the catalogue. */
    private static JsonArray workouts(BackendServer backend) {
        JsonArray cards = new JsonArray();
        for (String menu : SPORT_MENUS) {
            cards.add(card("Workouts " + menu.toLowerCase(), "", "Menu Workout " + menu));
        }
        for (JsonElement e : list(backend, "workouts")) {
            JsonObject workout = e.getAsJsonObject();
            JsonObject card = card(workout.get("workout").getAsString(), workout.get("image").getAsString(),
                    "Workout " + SPORTS[workout.get("sport").getAsInt() - 1]);
            card.add("id_programme", workout.get("id"));
            card.add("gratuit", workout.get("gratuit"));
            cards.add(card);
        }
        return cards;
    }
}
