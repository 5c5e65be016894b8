/*
 * Defines how a module registers its classes with a Kryo that the caller owns, so that the caller
 * can write and read back objects of those classes. The default register leaves id choice to Kryo.
 */
package zml.lib.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;

import java.util.logging.Logger;

/**
 * A module's registration of its classes with a caller's Kryo.
 */
public interface KryoRegistrar 
{
    Logger LOGGER = Logger.getLogger(KryoRegistrar.class.getName());

    /**
     * Registers the module's classes with the given Kryo.
     * @param kryo  Kryo, the caller's instance
     * @throws ClassNotFoundException if a class loaded by name is missing
     */
    void registerClasses(Kryo kryo) throws ClassNotFoundException;

    /**
     * Registers one class with Kryo's next free id.
     * @param type  Class, the class to register
     * @param kryo  Kryo, the caller's instance
     */
    default void register(Class<?> type, Kryo kryo) {
        // Kryo gives the next free id in call order, so a reader must register the same classes in
        // the same order as the writer, or ids resolve to other classes.
        kryo.register(type);
    }
}
