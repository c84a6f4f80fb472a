/*
 * Returns elements in random order without repeats until every element has been returned once, and
 * then starts a new round. front holds the elements not yet picked in this round and back holds
 * those already picked. next moves each pick from front to back, and when front runs out the two
 * lists are swapped.
 */
package com.ixtenix.util;

import com.ixtenix.engine.GameEngine;

import java.util.ArrayList;
import java.util.List;

public final class RandomQueue<T> {
    private List<T> front = new ArrayList<T>();
    private List<T> back = new ArrayList<T>();
    
    public RandomQueue() { }
    
    public RandomQueue(List<T> collection) {
        // The given list is copied, so later changes to it do not affect the queue.
        this.front = new ArrayList<T>(collection);
    }
    
    public final synchronized RandomQueue<T> add(T element) {
        // A new element goes to front, so it can be picked in the current round.
        this.front.add(element);
        
        return this;
    }
    
    public final synchronized T next() {
        boolean emptyFront = false; 
        
        if (this.front.size() == 0) {
            if (this.back.size() == 0) {
                // An empty queue returns null.
                return null;
            } else {
                emptyFront = true; 
                // The picked elements become the new round in the order they were picked, so the
                // last one is the most recent pick.
                this.front = this.back;
                this.back = new ArrayList<T>();
            }
        }
        
        // For example, with picks c, a, b, the refilled front is [c, a, b] and the bound becomes 1
        // instead of 2, which leaves b out. With only one element, the bound stays at 0 and it
        // repeats.
        final int size = this.front.size();
        // after a refill, the last element is skipped so the previous pick does not repeat right away
        int index = GameEngine.getInstance().randomInt(0, size - ((!emptyFront || size <= 1) ? 1 : 2));
        
        final T next = this.front.remove(index);
        this.back.add(next);
        
        return next;
    }

    public final synchronized int size() {
        // Counts both picked and unpicked elements.
        return this.front.size() + this.back.size();
    }
}
