package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for sign-up, social logins, profile options, forgotten password (see BackendServer). */
final class OnboardingRoutes {
    private OnboardingRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
