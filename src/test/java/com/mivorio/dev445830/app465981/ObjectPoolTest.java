/*
 * Tests ObjectPool through a subclass that creates plain Objects and records every element passed
 * to recycle. In direct mode (a count within the capacity) each position keeps its own element. In
 * shared mode (a count above the capacity) positions share slots, and an element is recycled only
 * when a different position takes its slot. Growing the pool must keep the elements already in
 * use.
 */
package com.mivorio.dev445830.app465981;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectPoolTest {

    /** Blocks of 4 slots; a count above 8 (and above the capacity) shares the slots. */
    static final class Pool extends ObjectPool<Object> {
        final List<Object> recycled = new ArrayList<Object>();

        Pool(int capacity, int count) {
            // Called after super, so the pool starts in direct or shared mode depending on the
            // count given.
            super(4, 8);
            ensureCapacity(capacity, count);
        }

        @Override
        protected Object create() {
            return new Object();
        }

        @Override
        protected void recycle(Object element) {
            recycled.add(element);
        }

        @Override
        protected Object[] newArray(int size) {
            return new Object[size];
        }
    }

    @Test
    public void directModeHandsBackTheSameElementForAPosition() {
        Pool pool = new Pool(4, 4);
        Object two = pool.obtain(2);
        assertSame(two, pool.obtain(2));
        // In direct mode nothing is recycled, even across different positions.
        assertNotSame(two, pool.obtain(3));
        assertTrue(pool.recycled.isEmpty());
    }

    @Test
    public void sharedModeRecyclesTheOccupantOnlyWhenAnotherPositionTakesItsSlot() {
        Pool pool = new Pool(4, 20);
        Object one = pool.obtain(1);
        assertSame(one, pool.obtain(1));
        assertTrue(pool.recycled.isEmpty());

        // With four slots, positions 1 and 5 land on the same slot here. The same object is handed
        // back to position 5, but only after it went through recycle.
        assertSame(one, pool.obtain(5));
        assertEquals(Collections.singletonList(one), pool.recycled);
    }

    @Test
    public void growthKeepsTheOccupiedSlotsElements() {
        Pool direct = new Pool(4, 4);
        Object three = direct.obtain(3);
        direct.ensureCapacity(10, 4);
        assertSame(three, direct.obtain(3));

        Pool shared = new Pool(4, 20);
        Object five = shared.obtain(5);
        Object two = shared.obtain(2);
        // After growing to ten slots, positions 5 and 2 keep their elements. Position 1 no longer
        // meets 5's slot, so it gets a new element and nothing is recycled.
        shared.ensureCapacity(10, 20);
        assertSame(five, shared.obtain(5));
        assertSame(two, shared.obtain(2));
        assertNotSame(five, shared.obtain(1));
        assertTrue(shared.recycled.isEmpty());
    }
}
