package app.ui;

/**
 * Loads a class by name, for the classes the app reaches reflectively. A missing class is
 * rethrown unchecked, with the ClassNotFoundException as its cause.
 */
public class ReflectLoader {

    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Class<?> load(String name) {
        return loadClass(name);
    }
}
