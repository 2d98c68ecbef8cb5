// Stand-in for Icepick's runtime: finds the class's $$Icepick injector by name and lets it save or
// restore the @State fields.
package icepick;

import android.os.Bundle;

public class Icepick {

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) injector.save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null && state != null) injector.restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(T target) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return (Injector.Object<T>) Class.forName(c.getName() + "$$Icepick", true, c.getClassLoader()).newInstance();
            } catch (ClassNotFoundException e) {
                // a class without @State fields has no injector; its superclass may have one
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
