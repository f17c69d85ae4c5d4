/*
 * Computes the supplier's value on the first get and keeps it. Optional lets a null result be
 * cached too, so later calls never call the supplier again.
 */
package au.com.ds.ma.navigation;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;

/**
 * Lazy-calculated immutable value.
 *
 * @param <R> Type of the field.
 */
public class LazyValue<R>
{
    private Supplier<R> supplier;
    private Optional<R> value;

    public LazyValue(Supplier<R> supplier)
    {
        this.supplier = supplier;
    }

    public R get()
    {
        if(this.value == null)
            this.value = Optional.fromNullable(this.supplier.get());

        return this.value.orNull();
    }
}
