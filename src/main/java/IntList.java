/**
 * A simple list of integers.
 */
public final class IntList {
	/** The array of values. */
	private int[] values;
	
	/** The number of values in the list. */
	private int size;
	
	/** Create a new IntList. */
	public IntList(final int initialSize) {
		this.values = new int[initialSize];
	}
	
	/** Create a new IntList. */
	public IntList() {
		// Starts with room for 32 values.
		this(32);
	}
	
	/** Add a value to the list. Will increase the size of the underlying array if needed. */
	public final void add(final int value) {
		final int newSize = this.size + 1;
		
		// create a new array if needed
		if (newSize > this.values.length) {
			// Doubles the capacity, or grows to newSize when the current length is 0.
			final int[] newValues = new int[Math.max(this.values.length << 1, newSize)];
			System.arraycopy(this.values, 0, newValues, 0, this.size);
			this.values = newValues;
		}
		
		this.values[this.size] = value;
		this.size = newSize;
	}
	
	/** Return the IntList as an int array. */
	public final int[] toArray() {
		// Returns the backing array itself when full, so later changes to it show in the list.
		if (this.values.length == this.size) {
			return this.values;
		}
		else {
			final int[] array = new int[this.size];
			System.arraycopy(this.values, 0, array, 0, this.size);
			return array;
		}
	}
}
