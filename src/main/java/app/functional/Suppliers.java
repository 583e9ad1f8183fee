/*
 * Wraps suppliers so the wrapped supplier runs once and its result is reused, and builds suppliers
 * that return a fixed object. memoize picks a wrapper by type. Already-memoized suppliers come
 * back unchanged, serializable delegates get the serializable wrapper, and others get the plain
 * one. Both wrappers use a lock and a volatile field so only one thread runs the delegate.
 */
package app.functional;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public abstract class Suppliers {
  public static Supplier memoize(Supplier delegate) {
    if (delegate instanceof MemoizingSupplier) {
      // Avoid memoizing if already done.
      return delegate;
    } else if (delegate instanceof SerializableMemoizingSupplier) {
      // Avoid re-memoizing if already done.
      return delegate;
    } else if (delegate instanceof Serializable) {
      return new SerializableMemoizingSupplier(delegate);
    } else {
      return new MemoizingSupplier(delegate);
    }
  }

  public static Supplier ofInstance(Object instance) {
    return new SupplierOfInstance(instance);
  }

  static class MemoizingSupplier implements Supplier {
    /**
     * Sentinel stored in delegate after the first successful call. Calling it would throw, but get
     * checks for it before ever calling it.
     */
    private static final Supplier uninitialized =
        () -> {
          throw new IllegalStateException();
        };
    private Object value;
    private final Object lock = new Object();

    private volatile Supplier delegate;

    MemoizingSupplier(Supplier delegate) {
      this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public Object get() {
      // A 2-field variant of Double Checked Locking.
      Supplier d = delegate;
      // If the delegate throws, the sentinel is never stored, so the next get tries again.
      if (d != uninitialized) {
        synchronized (lock) {
          if (delegate != uninitialized) {
            Object t = delegate.get();
            // value is written before the volatile delegate write, so a thread that later reads
            // the sentinel also sees the value. Replacing delegate releases the wrapper's
            // reference to it.
            value = t;
            delegate = uninitialized;
            return t;
          }
        }
      }
      return value;
    }

    @Override
    public String toString() {
      Object d = delegate;
      return "Suppliers.memoize("
              + (d == uninitialized ? "<supplier that returned " + value + ">" : d)
              + ")";
    }
  }

  static class SerializableMemoizingSupplier implements Supplier, Serializable {
    final Supplier delegate;

    /**
     * Transient, so a deserialized copy starts uninitialized and calls the delegate again.
     */
    transient volatile boolean initialized;
    // "value" does not need to be volatile; visibility piggy-backs on volatile read of
    // "initialized".
    transient Object value;
    private transient Object lock;

    SerializableMemoizingSupplier(Supplier delegate) {
      this.lock = new Object();
      this.delegate = Preconditions.checkNotNull(delegate);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      // The lock is transient and comes back null, so readObject must recreate it before get can
      // synchronize on it.
      lock = new Object();
    }

    @Override
    public Object get() {
      // A 2-field variant of Double Checked Locking.
      if (!initialized) {
        synchronized (lock) {
          if (!initialized) {
            Object t = delegate.get();
            value = t;
            initialized = true;
            return value;
          }
        }
      }
      return value;
    }

    @Override
    public String toString() {
      return "Suppliers.memoize("
              + (initialized ? "<supplier that returned " + value + ">" : delegate)
              + ")";
    }

  }

  private static class SupplierOfInstance implements Supplier, Serializable {
    final Object instance;

    SupplierOfInstance(Object instance) {
      this.instance = instance;
    }

    @Override
    public Object get() {
      return instance;
    }

    /**
     * Two instance suppliers are equal when their objects are equal, nulls included.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj instanceof SupplierOfInstance) {
        SupplierOfInstance that = (SupplierOfInstance) obj;
        return Objects.equal(instance, that.instance);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(instance);
    }

    @Override
    public String toString() {
      return "Suppliers.ofInstance(" + instance + ")";
    }

  }
}
