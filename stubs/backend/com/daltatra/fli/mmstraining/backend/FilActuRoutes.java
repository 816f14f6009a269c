package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for the news feed and notifications (see BackendServer). */
final class FilActuRoutes {
    private FilActuRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
