// Stand-in of the Bukkit API: the type of a value kept in a PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    /**
     * Only three types here; Bukkit defines many more, such as BYTE, DOUBLE and BYTE_ARRAY.
     */
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);

    Class<T> getPrimitiveType();
    Class<Z> getComplexType();
    T toPrimitive(Z complex, PersistentDataAdapterContext context);
    Z fromPrimitive(T primitive, PersistentDataAdapterContext context);

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) { this.type = type; }

        public Class<P> getPrimitiveType() { return type; }
        public Class<P> getComplexType() { return type; }
        public P toPrimitive(P complex, PersistentDataAdapterContext context) { return complex; }
        public P fromPrimitive(P primitive, PersistentDataAdapterContext context) { return primitive; }
    }
}
