package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for the home tab (see BackendServer). */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
