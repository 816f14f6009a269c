/*
 * Registers session-checked routes for the news feed (listing publications, liking, reading,
 * adding and deleting answers) and for the user's notifications (listing, marking read, deleting).
 * The publications and notifications arrays are fetched from BackendServer's state once at
 * registration and captured by every handler, so each change made here edits that shared state and
 * later requests see it. Likes are kept as a list of user ids on each publication and answers as
 * objects in its reponses array. Ownership is decided by comparing an answer's Ref_adherent or a
 * notification's id_adherent with the session account's id_utilisateur.
 */
package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The backend replacement's answers for the news feed and notifications (see BackendServer). */
final class FilActuRoutes {
    private FilActuRoutes() {
    }

    static void register(BackendServer backend) {
        JsonArray publications = backend.state.getAsJsonArray("publications");
        JsonArray notifications = backend.state.getAsJsonArray("notifications");

        backend.sessionRoute("MMSTRAINING_Liste_Publications.aspx", (account, params) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : publications) {
                JsonObject publication = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                // Only these fields are sent; the likes and reponses arrays are replaced by the
                // counters below.
                for (String field : new String[]{"id_publication", "Ref_adherent", "Pseudo", "Photo_adherent", "Date", "photos", "Titre", "Message"}) {
                    item.add(field, publication.get(field));
                }
                JsonArray likes = publication.getAsJsonArray("likes");
                // Like is a string count and Like_Etat a number: with likes [3, 8] user 8 gets
                // Like "2" and Like_Etat 1; contains uses JSON equality, so the stored ids must
                // have the same JSON type as id_utilisateur.
                item.addProperty("Like", String.valueOf(likes.size()));
                item.addProperty("Like_Etat", likes.contains(account.get("id_utilisateur")) ? 1 : 0);
                item.addProperty("nb_commentaire", String.valueOf(publication.getAsJsonArray("reponses").size()));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("publication", list);
            return BackendServer.ok(account, data);
        });

        // Not wrapped in the envelope: {success, compteur, etat_like}.
        backend.sessionRoute("MMSTRAINING_FilActualiteLike.aspx", (account, params) -> {
            JsonObject publication = find(publications, "id_publication", params.get("id_actu"));
            if (publication == null) {
                return BackendServer.failed("Publication introuvable");
            }
            JsonArray likes = publication.getAsJsonArray("likes");
            // Remove-then-add keeps at most one like per user, so sending like=1 twice still gives
            // compteur 1, and any value other than "1" unlikes.
            likes.remove(account.get("id_utilisateur"));
            if ("1".equals(params.get("like"))) {
                likes.add(account.get("id_utilisateur"));
            }
            JsonObject result = new JsonObject();
            result.addProperty("success", "1");
            result.addProperty("compteur", likes.size());
            result.addProperty("etat_like", likes.contains(account.get("id_utilisateur")) ? 1 : 0);
            return result;
        });

        // comments itself answers the failure when id_actu matches no publication.
        backend.sessionRoute("MMSTRAINING_Publications_Reponses.aspx",
                (account, params) -> comments(account, find(publications, "id_publication", params.get("id_actu"))));

        backend.sessionRoute("MMSTRAINING_Publications_ReponsesSave.aspx", (account, params) -> {
            JsonObject publication = find(publications, "id_publication", params.get("id_actu"));
            if (publication == null) {
                return BackendServer.failed("Publication introuvable");
            }
            // The new id is one more than the highest id_reponse over all publications, starting
            // at 1: with ids 4 and 9 present the answer gets 10; each id_reponse must be numeric
            // for getAsInt.
            int next = 1;
            for (JsonElement p : publications) {
                for (JsonElement r : p.getAsJsonObject().getAsJsonArray("reponses")) {
                    next = Math.max(next, r.getAsJsonObject().get("id_reponse").getAsInt() + 1);
                }
            }
            JsonObject reponse = new JsonObject();
            reponse.addProperty("id_reponse", next);
            // Stored as a string so isOwn's string comparison matches this author later.
            reponse.addProperty("Ref_adherent", account.get("id_utilisateur").getAsString());
            reponse.add("Pseudo", account.get("prenom"));
            reponse.add("Photo_adherent_reponse", account.get("photo"));
            // Minute precision in the server's default time zone.
            reponse.addProperty("Date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
            // A missing message parameter is stored as JSON null.
            reponse.addProperty("Message", params.get("message"));
            publication.getAsJsonArray("reponses").add(reponse);
            // Answers with the updated publication in the same shape as the Publications_Reponses
            // route.
            return comments(account, publication);
        });

        // Only the author may delete an answer.
        backend.sessionRoute("MMSTRAINING_Mes_PublicationsDelete.aspx", (account, params) -> {
            // The request names only id_reponse, so every publication is searched; an answer owned
            // by someone else is skipped and, if no own match follows, reported as not found.
            for (JsonElement p : publications) {
                JsonArray reponses = p.getAsJsonObject().getAsJsonArray("reponses");
                JsonObject reponse = find(reponses, "id_reponse", params.get("id_reponse"));
                if (reponse != null && isOwn(account, reponse)) {
                    reponses.remove(reponse);
                    return BackendServer.ok(account, new JsonObject());
                }
            }
            return BackendServer.failed("Commentaire introuvable");
        });

        // The user's notifications, newest first.
        backend.sessionRoute("MMSTRAINING_NOTIFICATION.aspx", (account, params) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : notifications) {
                // Compared as JSON elements, so id_adherent must have the same JSON type as
                // id_utilisateur.
                if (e.getAsJsonObject().get("id_adherent").equals(account.get("id_utilisateur"))) {
                    mine.add(e.getAsJsonObject());
                }
            }
            // Sorted by parsed date descending; one unparsable date makes date() throw and the
            // whole listing fails.
            mine.sort((a, b) -> date(b).compareTo(date(a)));
            JsonArray list = new JsonArray();
            // The stored notification objects are sent as they are, not copies.
            mine.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("notifs", list);
            return BackendServer.ok(account, data);
        });

        // Marks all of the user's notifications read.
        backend.sessionRoute("MMSTRAINING_NOTIFICATION_SAVE.aspx", (account, params) -> {
            // Every one of the user's notifications is marked read whatever the parameters, which
            // brings the unread count of NOTIFICATION_COMPTEUR to zero.
            for (JsonElement e : notifications) {
                if (e.getAsJsonObject().get("id_adherent").equals(account.get("id_utilisateur"))) {
                    e.getAsJsonObject().addProperty("lu", true);
                }
            }
            return BackendServer.ok(account, new JsonObject());
        });

        backend.sessionRoute("MMSTRAINING_NOTIFICATION_DELETE.aspx", (account, params) -> {
            JsonObject notification = find(notifications, "id_notif", params.get("id_notif"));
            // Another user's notification gets the same not-found answer as an unknown id, and
            // nothing is removed.
            if (notification == null || !notification.get("id_adherent").equals(account.get("id_utilisateur"))) {
                return BackendServer.failed("Notification introuvable");
            }
            notifications.remove(notification);
            return BackendServer.ok(account, new JsonObject());
        });
    }

    /**
     * Compares the string form of the id field, so a numeric 10 matches the parameter "10"; a null
     * id matches nothing.
     */
    private static JsonObject find(JsonArray list, String idField, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(idField).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isOwn(JsonObject account, JsonObject reponse) {
        // Compared as strings, so a numeric or string id_utilisateur both match.
        return reponse.get("Ref_adherent").getAsString().equals(account.get("id_utilisateur").getAsString());
    }

    /** A publication with its answers, each telling whether this user may delete it. */
    private static JsonObject comments(JsonObject account, JsonObject publication) {
        if (publication == null) {
            return BackendServer.failed("Publication introuvable");
        }
        JsonObject item = new JsonObject();
        for (String field : new String[]{"id_publication", "Ref_adherent", "Pseudo", "Date", "Message"}) {
            item.add(field, publication.get(field));
        }
        // The publication photo is renamed for this answer.
        item.add("Photo_adherent_publication", publication.get("Photo_adherent"));
        JsonArray reponses = new JsonArray();
        for (JsonElement e : publication.getAsJsonArray("reponses")) {
            JsonObject reponse = e.getAsJsonObject().deepCopy();
            // Set on a deep copy, so Supprimer is never stored with the answer.
            reponse.add("Supprimer", new JsonPrimitive(isOwn(account, reponse) ? "1" : "0"));
            reponses.add(reponse);
        }
        item.add("reponse", reponses);
        JsonObject data = new JsonObject();
        data.add("publication", item);
        return BackendServer.ok(account, data);
    }

    private static Date date(JsonObject notification) {
        try {
            // Expects second precision, unlike the minute-precision answer dates; a malformed date
            // becomes an IllegalStateException.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(notification.get("date_notification").getAsString());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
