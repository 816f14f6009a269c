package com.daltatra.fli.mmstraining.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The backend replacement's answers for subscription payments (see BackendServer). */
final class PaymentRoutes {
    private PaymentRoutes() {
    }

    static void register(BackendServer backend) {
        // the subscription state the app reports: abonne "1" after a Play purchase of duree months, "0" without one
        backend.sessionRoute("MMSTRAINING_Paiement.aspx", (account, params) -> {
            boolean abonne = "1".equals(params.get("abonne"));
            account.addProperty("payer", abonne ? "1" : "0");
            if (abonne) {
                int months = Integer.parseInt(params.getOrDefault("duree", "1"));
                account.addProperty("type_abonnement", months == 12 ? "Annuel" : months == 6 ? "Semestriel" : "Mensuel");
                account.addProperty("date_fin_abonnement",
                        LocalDate.now().plusMonths(months).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            }
            return BackendServer.ok(account, new JsonObject());
        });
        backend.sessionRoute("MMSTRAINING_EchecPaiement.aspx", (account, params) -> {
            account.addProperty("echecs_paiement", account.has("echecs_paiement") ? account.get("echecs_paiement").getAsInt() + 1 : 1);
            return BackendServer.ok(account, new JsonObject());
        });
    }
}
