package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for online courses, favourites and the personal trainer's plan (see BackendServer). */
final class CoursRoutes {
    private CoursRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
