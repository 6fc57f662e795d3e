/*
 * Stand-in for the Room runtime 1.x (android.arch.persistence.room:runtime), which no registry
 * serves. Only what this app calls: databaseBuilder, which hands out the checked-in
 * <Database>_Impl class found by its name.
 */
package android.arch.persistence.room;

import android.content.Context;

public class Room {

    /** Builds the database named name, backed by a file of that name in the app's databases. */
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name.");
        }
        return new RoomDatabase.Builder<>(context, klass, name);
    }

    /** The generated class sits beside the abstract one and is named after it plus "_Impl". */
    static <T> T getGeneratedImplementation(Class<T> klass) {
        String fullName = klass.getName() + "_Impl";
        try {
            @SuppressWarnings("unchecked")
            final Class<T> aClass = (Class<T>) Class.forName(fullName, true, klass.getClassLoader());
            return aClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot find or create implementation " + fullName + " for " + klass.getName(), e);
        }
    }
}
