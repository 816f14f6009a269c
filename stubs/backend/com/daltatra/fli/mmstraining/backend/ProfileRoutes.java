package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for the profile and its settings (see BackendServer). */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
