/*
 * Pools instances of E by an integer position, creating them lazily through create and storing
 * them in an array from newArray. ensureCapacity chooses the layout when the array is first made.
 * If count exceeds both capacity and threshold, a smaller array is used as a ring: position maps
 * to position modulo length, and positions records which position each slot holds. Otherwise the
 * array is indexed by position directly. obtain calls ensureCapacity with the current count before
 * every lookup.
 */
package com.mivorio.dev445830.app465981;

public abstract class ObjectPool<E> {
    private int blockSize;
    private int threshold;
    private E[] elements;
    private int[] positions;
    private int count;

    protected ObjectPool(int blockSize, int threshold) {
        this.blockSize = blockSize;
        this.threshold = threshold;
    }

    protected abstract E create();

    protected abstract void recycle(E element);

    public final E obtain(int position) {
        // On first use count is 0, so this allocates a direct array of blockSize slots.
        ensureCapacity(this.elements != null ? this.elements.length : this.blockSize, this.count);
        if (this.elements != null) {
            // Direct mode: position indexes the array as is and must be below its length.
            if (this.elements.length >= this.count) {
                if (this.elements[position] == null) {
                    this.elements[position] = create();
                }
                return this.elements[position];
            } else {
                // Ring mode, e.g. with 10 slots position 23 uses slot 3. If that slot last served
                // position 13, its element is passed to recycle and then handed out for 23. When
                // positions is null, because the array was made in direct mode and count was
                // raised later, every reuse recycles.
                int index = position % this.elements.length;
                if (this.elements[index] != null) {
                    if (this.positions == null || this.positions[index] != position) {
                        recycle(this.elements[index]);
                    }
                } else {
                    this.elements[index] = this.create();
                }
                if (this.positions != null) {
                    this.positions[index] = position;
                }
                return this.elements[index];
            }
        }
        return null;
    }

    public final void ensureCapacity(int capacity, int count) {
        if (this.elements != null) {
            if (capacity > this.elements.length) {
                E[] newElements;
                int[] newPositions;
                // Rounds up past capacity to the next multiple of blockSize, always adding at
                // least one block: blockSize 8 and capacity 20 give 24, and capacity 16 also gives
                // 24.
                int newLength = (capacity / this.blockSize + 1) * this.blockSize;
                if (this.positions == null) {
                    newElements = this.newArray(newLength);
                    System.arraycopy(elements, 0, newElements, 0, elements.length);
                    elements = newElements;
                } else if (this.elements != null) {
                    if (this.elements.length >= this.positions.length) {
                        newElements = this.newArray(newLength);
                        newPositions = new int[newLength];
                        for (int i = 0; i < newPositions.length; i++) {
                            newPositions[i] = -1;
                        }

                        // Each stored position is placed again modulo the new length, e.g.
                        // position 23 moves from slot 3 of 10 to slot 23 of 24. Slots that hold an
                        // element but no position are recycled and dropped.
                        for (int j = 0; j < this.positions.length; j++) {
                            int storedPosition = this.positions[j];
                            if (storedPosition != -1) {
                                int position = storedPosition % newLength;
                                newElements[position] = elements[j];
                                newPositions[position] = storedPosition;
                            } else if (elements[j] != null) {
                                this.recycle(elements[j]);
                            }
                        }

                        elements = newElements;
                        this.positions = newPositions;
                    } else {
                        // positions is always allocated with the same length as elements, so
                        // reaching here means that pairing has broken.
                        throw new IllegalStateException("positions.length > elements.length");
                    }
                }
            }
        }
        if (this.elements == null) {
            // e.g. threshold 100 and blockSize 20: a count of 500 with capacity 20 gives a 20-slot
            // ring, while a count of 50 gives a direct array of 50.
            if (count > Math.max(capacity, this.threshold)) {
                int size = Math.max(capacity, this.blockSize);
                this.elements = this.newArray(size);
                this.positions = new int[size];
                int n;
                for (n = 0; n < this.positions.length; n++) {
                    this.positions[n] = -1;
                }
            } else {
                this.elements = this.newArray(Math.max(count, capacity));
                this.positions = null;
            }
        }
        // Stored even when the array is unchanged, because obtain compares it with the array
        // length to choose between direct and ring lookup.
        this.count = count;
    }

    protected abstract E[] newArray(int size);
}
