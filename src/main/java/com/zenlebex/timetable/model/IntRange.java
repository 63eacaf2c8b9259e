/*
 * A mutable pair of int bounds with value-based equality and hashing; nothing checks that from is
 * at most to.
 */
package com.zenlebex.timetable.model;

public class IntRange {
	public int from = 0;
	public int to = 0;
	
	public IntRange(){
		
	}
	
	/**
	 * Both bounds take the one value, so new IntRange(5) equals new IntRange(5, 5).
	 */
	public IntRange(int value){
		this.from = value;
		this.to = value;
	}
	
	public IntRange(int from, int to){
		this.from = from;
		this.to = to;
	}
	
	public void copyFrom(IntRange range){
		this.from = range.from;
		this.to = range.to;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Using getClass rather than instanceof means a subclass instance never equals a plain
		// IntRange.
		if (o == null || getClass() != o.getClass()) return false;

		IntRange intRange = (IntRange) o;

		if (from != intRange.from) return false;
		if (to != intRange.to) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = from;
		result = 31 * result + to;
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("IntRange{");
		sb.append("from=").append(from);
		sb.append(", to=").append(to);
		sb.append('}');
		return sb.toString();
	}
}
