package pool;

/**
 * Pools object instances.
 *
 * <ul>
 * <li>Call {@link #acquire()} to acquire an instance from the pool.
 * <li>Call {@link #release(Object)} to return an instance to the pool.
 * </ul>
 */
public interface ObjectPool {

  /**
   * Retrieves an instance from the pool. Once the instance has been used call {@link
   * #release(Object)}
   *
   * @return an instance from the pool
   */
  Object acquire();

  /**
   * Release an instance to be used again.
   *
   * @return true if the instance was accepted into the pool, false if the instance could not be
   *     pooled.
   */
  boolean release(Object instance);

}
