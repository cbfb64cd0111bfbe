package com.mibevan.vcenter2.server;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Circular Queue
 * A simple (thread safe) class to manage a element queue where the oldest
 * element is removed when the depth is reached.
 */
public class CircularFifo<T>
{
    // The queue
    final Queue<T> queue = new LinkedList<T>();
    // Size of Queue
    private int size;

    /**
     * Constructor
     * @param size - number of elements to maintain in queue
     */
    public CircularFifo( final int size )
    {
        // Capacity. It must be at least 1, because with 0 the first push calls remove on an empty
        // queue and throws.
        this.size = size;
    }
    /**
     * Add new element to queue,
     * If the queue is full the oldest element will be removed
     *
     * @param element
     */
    public void push( final T element )
    {
        // lock the access to the queue
        synchronized ( queue )
        {
            // Checking equality is enough, because under the lock the queue never grows beyond
            // size.
            if ( queue.size() == size )
            {
                // Queue is full remove the oldest element
                queue.remove();
            }
            queue.add( element );
        }
    }
    /**
     * Get the oldest element from the Queue.
     * The element is removed from the Queue
     * @return the oldest element
     */
    public T pop()
    {
        T ret;
        // remove throws NoSuchElementException on an empty queue, so pop must only follow a push.
        synchronized ( queue )
        {
            // retrieve the first element
            ret = queue.remove();
        }
        return ret;
    }
}
