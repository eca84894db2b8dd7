// Stand-in for Minecraft's ProblemReporter: where saving/loading code reports problems it skipped over.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);

    /** A reporter for a nested element; problems are prefixed with its name. */
    default ProblemReporter forChild(String name) {
        return problem -> report(name + ": " + problem);
    }
}
