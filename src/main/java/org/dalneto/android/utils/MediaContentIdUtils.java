package org.dalneto.android.utils;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;

/**
 * Convenience methods for transforming different content ID structures into one homogeneous ID.
 *
 * Ex: transform a program name to a guid.
 */
public class MediaContentIdUtils {

    /**
     * Use the program name and save it as the guid
     * @param program program to update
     * @return the same program
     */
    public static <T extends Program> T convertWnycIdToGuid(T program) {
        // The program name becomes the id, so programs with equal names share an id.
        program.setId(program.getProgramName());
        return program;
    }

    /**
     * use the guid that was passed in the episode as its unique ID
     * @param episode episode to update
     * @return the same episode
     */
    public static <T extends Episode> T convertWnycIdToGuid(T episode) {
        // Assigns the id to itself, so the episode keeps the guid it already had.
        episode.setId(episode.getId());
        return episode;
    }
}
