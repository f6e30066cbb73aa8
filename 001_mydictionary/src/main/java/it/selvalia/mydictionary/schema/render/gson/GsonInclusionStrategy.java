/*
 * Gson strategy that keeps only fields carrying a chosen annotation and skips every other field.
 */
package it.selvalia.mydictionary.schema.render.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

public class GsonInclusionStrategy implements ExclusionStrategy {

    /**
     * The annotation that marks a field as kept.
     */
    private final Class<? extends Annotation> type;

    public GsonInclusionStrategy(Class<? extends Annotation> type) {
            this.type = type;
    }

    /**
     * No class is skipped as a whole, so filtering happens only per field.
     */
    public boolean shouldSkipClass(Class<?> classToSkip) {
            return false;
    }

    public boolean shouldSkipField(FieldAttributes field) {
        // A field without the annotation yields true and is skipped.
        return (field.getAnnotation(type) == null);
    }
}
