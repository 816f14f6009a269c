/*
 * Backend replacement for the MMS Training API (the server at the URL in data/network/MMStrainingApiService.kt,
 * which can't be reached here). A small HTTP server on 127.0.0.1 (an ephemeral port), answering only the paths
 * the app calls, matched case-insensitively. Every answer is computed from in-memory state: the accounts and
 * content of seed.json (beside this file), then what the requests change. Tests and the start command run it
 * in-process and point the app at url() through the "mmstraining.api.url" system property.
 */
package com.daltatra.fli.mmstraining.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class BackendServer {
    public static final String API_URL_PROPERTY = "mmstraining.api.url";
    private static final String PREFIX = "/api/mobile/";

    private final HttpServer server;
    private final Map<String, Function<Map<String, String>, JsonObject>> routes =
            new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** The state: seed.json as loaded, then changed by the requests. */
    public final JsonObject state;
    /** Every request received, as "path?query", in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            state = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        route("MMSTraining_Connexion.aspx", this::connexion);
        sessionRoute("MMSTRAINING_VerifAbonnement.aspx", this::verifAbonnement);
        sessionRoute("MMSTRAINING_NOTIFICATION_COMPTEUR.aspx", this::notificationCompteur);
        OnboardingRoutes.register(this);
        PaymentRoutes.register(this);
        CoursRoutes.register(this);
        WorkoutRoutes.register(this);
        NutritionRoutes.register(this);
        HomeRoutes.register(this);
        FilActuRoutes.register(this);
        ProfileRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Starts a replacement with a fresh state and points the app at it. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        System.setProperty(API_URL_PROPERTY, backend.url());
        return backend;
    }

    /** Answers a path (matched case-insensitively) from the request's parameters. */
    public void route(String path, Function<Map<String, String>, JsonObject> answer) {
        routes.put(path, answer);
    }

    /** Answers a path for the account whose session the request's "token" opens; an unknown token fails. */
    public void sessionRoute(String path, BiFunction<JsonObject, Map<String, String>, JsonObject> answer) {
        routes.put(path, params -> {
            JsonObject account = session(params);
            return account == null ? SESSION_INVALID : answer.apply(account, params);
        });
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        calls.add(exchange.getRequestURI().getPath().substring(PREFIX.length()) + "?" + exchange.getRequestURI().getQuery());
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Function<Map<String, String>, JsonObject> route =
                routes.get(exchange.getRequestURI().getPath().substring(PREFIX.length()));
        byte[] body = route == null ? new byte[0] : new Gson().toJson(route.apply(params)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(route == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ----- envelope -----

    /** The answer of a call that worked: "success" "1", the account's payment state and the data. */
    public static JsonObject ok(JsonObject account, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("success", "1");
        if (account != null) {
            result.add("payer", account.get("payer"));
        }
        result.add("data", data);
        return result;
    }

    public static JsonObject failed(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", "0");
        result.addProperty("message", message);
        return result;
    }

    public static final JsonObject SESSION_INVALID = failed("Votre session a expiré, veuillez vous reconnecter.");

    // ----- accounts and sessions -----

    public JsonArray accounts() {
        return state.getAsJsonArray("accounts");
    }

    /** The account whose current session token is the request's "token", or null. */
    public JsonObject session(Map<String, String> params) {
        String token = params.get("token");
        for (JsonElement e : accounts()) {
            JsonObject account = e.getAsJsonObject();
            if (token != null && account.has("token") && token.equals(account.get("token").getAsString())) {
                return account;
            }
        }
        return null;
    }

    public JsonObject findAccount(String field, String value) {
        for (JsonElement e : accounts()) {
            JsonObject account = e.getAsJsonObject();
            if (value != null && !value.isEmpty() && account.has(field)
                    && value.equalsIgnoreCase(account.get(field).getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** Opens a new session on the account (the previous token stops working) and answers the logged-in user. */
    public JsonObject logIn(JsonObject account, String connexionType, String deviceToken) {
        account.addProperty("token", UUID.randomUUID().toString());
        if (deviceToken != null && !deviceToken.isEmpty() && !"null".equals(deviceToken)) {
            account.addProperty("deviceToken", deviceToken);
        }
        JsonObject user = new JsonObject();
        for (String field : new String[]{"id_utilisateur", "id_societe", "nom", "prenom", "email", "token", "photo", "payer"}) {
            user.add(field, account.get(field));
        }
        user.addProperty("Type_Connexion", connexionType);
        JsonObject data = new JsonObject();
        data.add("user", user);
        return ok(account, data);
    }

    private JsonObject connexion(Map<String, String> params) {
        if (params.get("type") != null) {
            return OnboardingRoutes.socialConnexion(this, params);
        }
        JsonObject account = findAccount("email", params.get("email"));
        if (account == null || !account.get("mdp").getAsString().equals(params.get("mdp"))) {
            return failed("Identifiant ou mot de passe incorrect.");
        }
        return logIn(account, "Email", params.get("deviceToken"));
    }

    private JsonObject verifAbonnement(JsonObject account, Map<String, String> params) {
        account.addProperty("deviceToken", params.get("deviceToken"));
        return ok(account, new JsonObject());
    }

    // ----- notifications -----

    private JsonObject notificationCompteur(JsonObject account, Map<String, String> params) {
        int unread = 0;
        for (JsonElement e : state.getAsJsonArray("notifications")) {
            JsonObject notification = e.getAsJsonObject();
            if (notification.get("id_adherent").equals(account.get("id_utilisateur")) && !notification.get("lu").getAsBoolean()) {
                unread++;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("nb_notif", unread);
        JsonObject data = new JsonObject();
        data.add("notifs", count);
        return ok(account, data);
    }
}
