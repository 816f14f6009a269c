package com.daltatra.fli.mmstraining.backend;

/** The backend replacement's answers for workouts and the training plan (see BackendServer). */
final class WorkoutRoutes {
    private WorkoutRoutes() {
    }

    static void register(BackendServer backend) {
    }
}
