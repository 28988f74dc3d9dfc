/*
 * Wraps a cached value with its creation time and a sequence number; keys order by time, then
 * sequence, so LruCache's TreeMap holds them oldest first and keys made in the same millisecond
 * stay distinct.
 */
package appmain;

class CacheKey
 implements Comparable
{
	static long		sequence = Long.MIN_VALUE;
	
	final long	timestamp = System.currentTimeMillis();
	final long	seq = sequence++;

	final Object	value;

	CacheKey( Object value )
	{
		this.value = value;
	}

	public int compareOrder( CacheKey other )
	{
		if( other == this )
			return 0;

		int timeOrder = Long.compare( this.timestamp, other.timestamp );
		
		if( timeOrder != 0 )
			return timeOrder;
		
		return Long.compare( this.seq, other.seq );
	}

	@Override
	public int compareTo( Object other)
	{
		return compareOrder( (CacheKey) other );
	}
}
