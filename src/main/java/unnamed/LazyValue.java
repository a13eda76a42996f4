/*
 * Caches the result of create() on the first get() under this object's lock; if create() returns
 * null, the next get() calls it again.
 */
package unnamed;

public abstract class LazyValue<T>
{
	public T cachedValue;

	public abstract T create();

	public final T get()
	{
		synchronized(this)
		{
			if(cachedValue == null)
			{
				cachedValue = create();
			}
			return cachedValue;
		}
	}
}
