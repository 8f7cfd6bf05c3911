package framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out freed objects again before it asks the factory for new ones. At most maxSize freed
 * objects are kept.
 */
public class Pool<T> {
    public interface PoolObjectFactory<T> {
        public T createObject();
    }

    public final List<T> freeObjects;
    public final PoolObjectFactory<T> factory;
    public final int maxSize;

    public Pool(PoolObjectFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.freeObjects = new ArrayList<T>(maxSize);
    }

    public T newObject() {
        if (freeObjects.isEmpty()) {
            return factory.createObject();
        }
        return freeObjects.remove(freeObjects.size() - 1);
    }

    public void free(T object) {
        if (freeObjects.size() < maxSize) {
            freeObjects.add(object);
        }
    }
}
