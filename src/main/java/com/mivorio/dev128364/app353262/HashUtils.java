package com.mivorio.dev128364.app353262;

import java.lang.reflect.Array;

/**
 * Utilities for hashing
 */
public final class HashUtils {
	/**
	 * Using the current hash code, computes and returns a new hash code given appending an object instance to it.
	 * If the object instance is null, combines the hash code as if the null object is appended, using a
	 * canonical value for the representation of null (zero).
	 * If the object is an array, then calls itself recursively for each element.
	 * @param hash a hash code value to use as a seed
	 * @param objectToContribute a new value to use in calculating the hash code
	 * @return new hash code value including the contributed object
	 */
	public static int combineHash(int hash, Object objectToContribute) {
	    // A null value contributes zero but still multiplies the seed by 37.
	    if (objectToContribute == null) {
	        hash = (hash * 37) + 0;
	    } else if (objectToContribute.getClass().isArray()) {
	        // Array elements are folded in one at a time, recursing into nested arrays. An empty
	        // array leaves the hash unchanged. Example: combineHash(1, "a") gives 37 + 97 = 134.
	        int length = Array.getLength(objectToContribute);
	        for (int i = 0; i < length; i++) {
	            hash = combineHash(hash, Array.get(objectToContribute, i));
	        }
	    } else {
	        hash = (hash * 37) + objectToContribute.hashCode();               
	    }
	    return hash;
	}
}
