package ly.secret.android.model;

/**
 * Model that exposes a type code and a canonical id.
 */
public interface TypeableModel {
    /**
     * @return the model type of an object.
     */
    int getType();

    /**
     * Identifier for this object, independent of its type code.
     */
    String getCanonicalId();
}
