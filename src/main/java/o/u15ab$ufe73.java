package o;

/**
 * Class-by-name lookup for the older post model.
 */
public class u15ab$ufe73 {

    public static Class<?> forName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
