package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for subscription payments (see BackendServer). */
final class PaymentRoutes {
    private PaymentRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
