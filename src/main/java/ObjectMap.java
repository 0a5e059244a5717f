/**
 * <p>
 * Associates objects with objects backed by a hashtable.
 * </p>
 * <p>
 * Entries of an <code>ObjectMap</code> may not be removed,
 * only added.
 * </p>
 * <ul>
 * <li><b>Not thread safe</b></li>
 * <li>Does <b>not</b> allow <code>null</code> keys</li>
 * <li>Does <b>not</b> allow <code>null</code> values</li>
 * <li><b>Does not</b> guarantee order of output for <code>keys()</code>,
 * <code>values()</code></li>
 * </ul>
 */
public class ObjectMap
{
    /**
     * When true, bucket indexes use a bit mask instead of the modulus. rehash keeps this flag
     * valid.
     */
    private final boolean powerOfTwo;

    public ObjectMap.Entry[] buckets;

    private final int loadFactor;

    public int size;

    /**
     * Constructs a new empty map with a capacity of 16 and a
     * load factor of 75 percent.
     *
     * @see #ObjectMap(int,int)
     */
    public ObjectMap()
    {
        this(16, 75);
    }

    /**
     * Constructs a new empty map.
     *
     * @param capacity
     *            The number of entries to allocate room for.
     * @param lf
     *            The load factor in percent; when the number of
     *            entries exceeds this percentage of the buckets
     *            the map rehashes itself.
     * @exception IllegalArgumentException
     *                if the capacity is less than one.
     */
    public ObjectMap(int capacity, int lf)
    {
        if (capacity <= 0)
        {
            throw new IllegalArgumentException();
        }

        // The bucket count is capacity divided by lf percent, rounded down: 16 and 75 give 1600 /
        // 75 = 21. lf must be positive, or this throws ArithmeticException.
        int totalBuckets = capacity * 100 / lf;

        int b = 1;

        // b ends as the smallest power of two not below totalBuckets, e.g. 32 for 21.
        while (totalBuckets > b)
        {
            b <<= 1;
        }

        // Two to the power 0 equals 1.
        powerOfTwo = (b == totalBuckets);

        // The table keeps totalBuckets, not b, so 21 buckets stay 21 and use the modulus.
        buckets = new Entry[totalBuckets];

        loadFactor = lf;
    }

    /**
     * Associates the specified value with the specified
     * key in this map.
     * <p>
     * If the map previously contained a mapping for this
     * key, the old value is replaced.
     * </p>
     *
     * @param key
     *            The key with which the specified value
     *            is to be associated.
     * @param value
     *            The value to be associated with
     *            the specified key.
     * @return The previous value associated with specified
     *         key, or <code>null</code> if there was no mapping
     *         for key.
     * @throws IllegalArgumentException
     *             If the key or the value is null.
     */
    public Object put(final Object key, final Object value)
    {
        if ((key == null) || (value == null))
        {
            throw new IllegalArgumentException("HashMap cannot accept null key [" + key + "] or value [" + value + "].");
        }
        else
        {
            // Rehash when the load factor is exceeded.
            if ((size * 100) / buckets.length > loadFactor)
            {
                // With 21 buckets and 75 percent, size 16 gives 1600 / 21 = 76, so the 17th put
                // grows the table. The check runs before the key lookup, so replacing an existing
                // key can also trigger it.
                rehash();
            }

            // The hash is kept in the entry, so rehash need not call hashCode again.
            int hash = key.hashCode();
            int bucketIdx;

            // Clearing the sign bit keeps the index non-negative for negative hash codes.
            if (powerOfTwo)
            {
                // Bitwise AND to extract lowest order bits.
                bucketIdx = (hash & 0x7FFFFFFF) & (buckets.length - 1);
            }
            else
            {
                // Modulus for tables whose size is not a power of two.
                bucketIdx = (hash & 0x7FFFFFFF) % buckets.length;
            }

            Entry start = buckets[bucketIdx];

            if (start == null)
            {
                start = new Entry(hash, key, value);

                buckets[bucketIdx] = start;
                size++;

                return null;
            }

            Entry parent = start;

            // A key equal to a stored one replaces its value and leaves size unchanged. New keys
            // are appended at the end of the chain.
            while (true)
            {
                // Did we find the entry?
                // Replace the value
                if (start.key.equals(key))
                {
                    Object old = start.value;
                    start.value = value;

                    return old;
                }

                // Save the parent.
                parent = start;
                start = start.next;

                // Have we found an empty slot?
                if (start == null)
                {
                    parent.next = new Entry(hash, key, value);

                    size++;

                    return null;
                }
            }
        }
    }

    /**
     * Returns the value to which the specified key is mapped in
     * this map.
     *
     * @param key
     *            The key whose associated value is to
     *            be returned.
     * @return The value to which the specified key is mapped in
     *         this map, or <code>null</code>.
     * @throws IllegalArgumentException
     *             If <code>key</code> parameter
     *             is <code>null</code>.
     */
    public Object get(Object key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException();
        }

        int bucketIdx;

        // This must pick the same bucket as put, so keys must keep their hashCode while stored.
        if (powerOfTwo)
        {
            // Bitwise AND to extract lowest order bits.
            bucketIdx = (key.hashCode() & 0x7FFFFFFF) & (buckets.length - 1);
        }
        else
        {
            // Modulus for tables whose size is not a power of two.
            bucketIdx = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        }

        Entry start = buckets[bucketIdx];

        if (start == null)
        {
            return null;
        }

        while (true)
        {
            // Did we find the entry?
            if (start.key.equals(key))
            {
                return start.value;
            }

            // Prep for retry.
            start = start.next;

            if (start == null)
            {
                // Not here.
                return null;
            }
        }
    }

    /**
     * @return The total number of entries in the map.
     */
    public int size()
    {
        return size;
    }

    /**
     * @return A new array holding all values of the map.
     */
    public Object[] values()
    {
        return values(new Object[size]);
    }

    /**
     * Fills the specified array with all values of the map.
     *
     * @param a
     *            The array to populate.
     * @return The specified array.
     */
    public Object[] values(Object[] a)
    {
        // a needs at least size slots. Values come out in bucket order, the same order keys gives
        // while the map is unchanged.
        int idx = 0;

        for (int bucketIdx = 0; bucketIdx < buckets.length; bucketIdx++)
        {
            Entry start = buckets[bucketIdx];

            while (true)
            {
                if (start == null)
                {
                    break;
                }

                a[idx] = start.value;
                start = start.next;

                idx++;
            }
        }

        return a;
    }

    /**
     * @return A new array holding all keys of the map.
     */
    public Object[] keys()
    {
        return keys(new Object[size]);
    }

    /**
     * Fills the specified array with all keys of the map.
     *
     * @param a
     *            The array to populate.
     * @return The specified array.
     */
    public Object[] keys(Object[] a)
    {
        // a needs at least size slots. The order matches values while the map is unchanged.
        int idx = 0;

        for (int bucketIdx = 0; bucketIdx < buckets.length; bucketIdx++)
        {
            Entry start = buckets[bucketIdx];

            while (true)
            {
                if (start == null)
                {
                    break;
                }

                a[idx] = start.key;

                start = start.next;

                idx++;
            }
        }

        return a;
    }

    /**
     * @return The values of the map, one per line.
     */
    public String toString()
    {
        // 23 characters per value is only the starting capacity; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(size * 23);

        sb.append(super.toString()).append("{\n");

        Object[] values = values();

        for (int valIdx = 0; valIdx < values.length; valIdx++)
        {
            sb.append(values[valIdx]);
            sb.append('\n');
        }

        sb.append('}');

        return sb.toString();
    }

    /**
     * Rehashes the contents of this map into a table
     * of about twice the size.
     */
    private void rehash()
    {
        // Compute the new capacity.
        int newBuckets;

        // Doubling keeps a power-of-two table a power of two. 2n - 1 is odd and above one, so a
        // table such as 21 -> 41 never becomes one, and powerOfTwo stays correct.
        if (powerOfTwo)
        {
            newBuckets = buckets.length << 1;
        }
        else
        {
            newBuckets = (buckets.length << 1) - 1;
        }

        Entry[] newTable = new Entry[newBuckets];

        for (int bucketIdx = 0; bucketIdx < buckets.length; bucketIdx++)
        {
            Entry start = buckets[bucketIdx];

            while (true)
            {
                if (start == null)
                {
                    break;
                }

                int newIdx;

                // Indexes use the stored hash, masked or reduced as in put but for the new size.
                if (powerOfTwo)
                {
                    // Bitwise AND to extract lowest order bits.
                    newIdx = (start.hash & 0x7FFFFFFF) & (newBuckets - 1);
                }
                else
                {
                    // Modulus for tables whose size is not a power of two.
                    newIdx = (start.hash & 0x7FFFFFFF) % newBuckets;
                }

                Entry foundEntry = newTable[newIdx];

                if (foundEntry == null)
                {
                    // Entries are moved, not copied, so the map keeps the same Entry objects.
                    newTable[newIdx] = start;
                }
                else
                {
                    while (true)
                    {
                        if (foundEntry.next == null)
                        {
                            foundEntry.next = start;

                            break;
                        }

                        foundEntry = foundEntry.next;
                    }
                }

                // next is read before it is cleared. Clearing it stops the moved entry from
                // dragging the rest of its old chain into the new bucket.
                Entry parent = start;
                start = start.next;
                parent.next = null;
            }
        }

        // The old table is replaced only after every entry has moved.
        buckets = newTable;
    }

    /**
     * A key/value pair in a bucket chain.
     */
    static class Entry
    {
        /**
         * hash and key are final because an entry's bucket depends on them.
         */
        final int hash;

        final Object key;

        Object value;

        Entry next;

        Entry(int hash, Object key, Object value)
        {
            this.hash = hash;
            this.key = key;
            this.value = value;
        }
    }
}
