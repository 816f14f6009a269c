package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for nutrition and live sessions (see BackendServer). */
final class NutritionRoutes {
    private NutritionRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
