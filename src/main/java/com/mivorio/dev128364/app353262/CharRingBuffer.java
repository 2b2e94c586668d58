package com.mivorio.dev128364.app353262;

import java.util.NoSuchElementException;

/**
 * Ring buffer of chars. The capacity is rounded up to the nearest power of 2, at least 4.
 */
public final class CharRingBuffer {

    /**
     * Index of first element.
     */
    int head;

    /**
     * Number of elements.
     */
    int size;

    /**
     * The backing array.
     */
    final char[] buffer;

    /**
     * Bitmask to bound-check the array, buffer.length must always be a power of 2.
     */
    int mask;

    /**
     * Constructs a Buffer with a given maximum size.
     *
     * @param initialCapacity initial maximum amount of elements this buffer shall hold. The
     *                        maximum is silently rounded up to the nearest power of 2.
     */
    public CharRingBuffer(int initialCapacity) {
        // Find the next power of 2
        if (initialCapacity >= 4) {
            // Decrements first so an exact power of 2 maps to itself: 8 gives 7, then 7, then 8,
            // while 9 gives 8, then 15, then 16.
            initialCapacity--;
            initialCapacity |= initialCapacity >>> 1;
            initialCapacity |= initialCapacity >>> 2;
            initialCapacity |= initialCapacity >>> 4;
            initialCapacity |= initialCapacity >>> 8;
            initialCapacity |= initialCapacity >>> 16;
            initialCapacity++;
        } else {
            initialCapacity = 4;
        }

        buffer = new char[initialCapacity];
        // All index math uses & mask in place of modulo, which holds only because the length is a
        // power of 2.
        mask = buffer.length - 1;
    }

    /**
     * Returns the remaining capacity of this buffer.
     * @return the number of elements that can still be added before the buffer is full.
     */
    public final int remainingCapacity() {
        return buffer.length - size;
    }

    public final void addFirst(final char character) {
        // Steps head back with wraparound: head 0 in a length-8 buffer becomes 7.
        head = (head - 1) & mask;

        buffer[head] = character;

        // When full, the new char overwrites the last element and size stays at capacity.
        if (size != buffer.length) {
            size++;
        }
    }

    /**
     * Compares against the last characters.length() elements, nearest the tail: content "abcd"
     * matches "cd". A longer sequence never matches; an empty one always does.
     */
    public final boolean endsWithSequence(final CharSequence characters) {
        boolean result = false;

        if (size >= characters.length()) {
            final int count = characters.length();
            int loc = head;
            loc += size - characters.length();

            boolean matched = true;

            for (int i = 0; i < count; i++) {
                if (buffer[(loc + i) & mask] != characters.charAt(i)) {
                    matched = false;
                    break;
                }
            }

            result = matched;
        }

        return result;
    }

    /**
     * Same tail comparison as endsWithSequence, for a char array.
     */
    public final boolean endsWithChars(final char[] characters) {
        boolean result = false;

        if (size >= characters.length) {
            final int count = characters.length;
            int loc = head;
            loc += size - characters.length;

            boolean matched = true;

            for (int i = 0; i < count; i++) {
                if (buffer[(loc + i) & mask] != characters[i]) {
                    matched = false;
                    break;
                }
            }

            result = matched;
        }

        return result;
    }

    /**
     * Throws on empty, unlike peekFirst, which returns char 0.
     */
    public final char removeFirst()
    {
        if (size == 0) {
            throw new NoSuchElementException();
        }

        char val = buffer[head];

        head = (head + 1) & mask;
        size--;

        return val;
    }

    public final boolean addLast(final char character)
    {
        // The slot just past the last element. When full, this is the head slot.
        final int j = (head + size) & mask;
        buffer[j] = character;

        // When full, the oldest element is overwritten
        if (size == buffer.length) {
            head = (head + 1) & mask;
        } else {
            size++;
        }

        return true;
    }

    /**
     * Returns char 0 when empty, which cannot be told apart from a stored 0.
     */
    public final char peekFirst() {
        return size == 0 ? 0 : buffer[head];
    }

    public final char peekLast() {
        return size == 0 ? 0 : buffer[(head + size - 1) & mask];
    }

    @Override
    public final String toString() {
        char[] chars = new char[size];

        if (size > 0) {
            // tail is exclusive. When full it equals head, so the wrapped branch copies all
            // elements in two parts.
            final int tail = (head + size) & mask;

            if (head < tail) {
                System.arraycopy(buffer, head, chars, 0, size);
            } else {
                if (head == 0) {
                    System.arraycopy(buffer, 0, chars, 0, size);
                } else if (head >= tail) {
                    // Wrapped: copy from head to the array end, then from zero to tail
                    final int firstPart = buffer.length - head;
                    if (firstPart > 0) {
                        System.arraycopy(buffer, head, chars, 0, firstPart);
                    }

                    if (tail > 0) {
                        System.arraycopy(buffer, 0, chars, firstPart, tail);
                    }
                }
            }
        }

        return new String(chars);
    }
}
