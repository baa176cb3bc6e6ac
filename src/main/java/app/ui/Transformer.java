package app.ui;

/**
 * Maps a value of one type to another (SecretClient maps each reply before its callback sees it).
 */
public interface Transformer<A, R> {
    R apply(A value);
}
