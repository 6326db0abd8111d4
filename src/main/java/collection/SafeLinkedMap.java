package collection;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Linked map which supports modifications while it is being iterated.
 * <p>
 * It is not thread safe, you should guarantee that it is accessed only
 * from one thread.
 * <p>
 * List of supported features list:
 * <p>
 * - Iteration in both directions
 * <p>
 * - Modifications during iteration
 * <p>
 * - Predictable order of iteration (in order of insertion)
 */

public class SafeLinkedMap implements Iterable
{
    Node head;
    private Node tail;
    private int size = 0;
    /**
     * Iterators are weak keys, so ones no longer referenced drop out of the map. remove() notifies
     * every live iterator before unlinking.
     */
    private final WeakHashMap iterators = new WeakHashMap<>();

    /**
     * Returns an entry, inserted the earliest among existing entries.
     *
     * @return Entry ,added earliest, or {@code null} if there is no entries.
     */
    public Map.Entry eldest()
    {
        return head;
    }

    /**
     * Returns Node, which contains entry for given Key. If there is no such entry,
     * returns null.
     *
     * @param k key to be found
     * @return Node , corresponding to given key or {@code null}.
     */
    protected Node findNode(Object k)
    {
        Node node = head;
        // Lookup is a linear scan using equals, so every key operation costs O(size).
        while (node != null && !node.key.equals(k))
            node = node.next;
        return node;
    }

    /**
     * Returns iterator, which allows to add/remove elements to underlying collection during iteration.
     */
    public ForwardIterator weakIterator()
    {
        ForwardIterator iterator = new ForwardIterator();
        // Registered so that remove() can move this iterator's cursor off a removed node.
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Returns an entry, inserted the latest among existing entries.
     *
     * @return Entry ,added latest, or {@code null} if there is no entries.
     */
    public Map.Entry newest()
    {
        return tail;
    }

    /**
     * Returns iterator in descending order, which allows to add/remove elements to underlying collection during iteration.
     */
    public Iterator descendingIterator()
    {
        // Walks from the current tail back to the current head.
        DescendingIterator descendingIterator = new DescendingIterator(tail, head);
        iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    /**
     * Adds an entry with the specified key and value at the end of collection, and returns a Node.
     *
     * @param key   A key
     * @param value A value
     * @return Newly added Entry for given key and value
     */
    Node pushTail(Object key, Object value)
    {
        Node newEntry = new Node(key, value);
        // No duplicate check is made here; only putIfAbsent checks for an existing key first.
        size++;
        // On an empty map the new node becomes both head and tail.
        if (tail == null)
        {
            head = newEntry;
            tail = newEntry;
            return newEntry;
        }

        tail.next = newEntry;
        newEntry.prev = tail;
        tail = newEntry;
        return newEntry;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof SafeLinkedMap))
            return false;
        SafeLinkedMap other = (SafeLinkedMap) obj;
        // Comparing sizes first avoids the walk. Entries are then compared pairwise in insertion
        // order, so the same mappings in a different order are unequal.
        if (size() != other.size())
            return false;
        Iterator iterator1 = iterator();
        Iterator iterator2 = other.iterator();
        while (iterator1.hasNext() && iterator2.hasNext())
        {
            Object next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2)))
                return false;
        }
        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    /**
     * If the specified key is not already associated
     * with a value, associate it with the given value.
     * Returns an existing value associated with the specified key, or null if there was no mapping for the key.
     *
     * @param key   The key to insert.
     * @param value The value to insert.
     * @return Old value for given key or null, if there was none.
     */
    public Object putIfAbsent(Object key, Object value)
    {
        Node entry = findNode(key);
        if (entry != null)
        {
            // An existing mapping is kept; its value is never replaced.
            return entry.value;
        }
        // New keys always go to the end, which preserves insertion order.
        pushTail(key, value);
        return null;
    }

    public Object remove(Object key)
    {
        Node toRemove = findNode(key);
        if (toRemove == null)
            return null;
        size--;
        if (!iterators.isEmpty())
        {
            for (Iterator it = iterators.keySet().iterator(); it.hasNext(); )
            {
                NodeRemovalListener iter = (NodeRemovalListener) it.next();
                // Runs before the links change, because iterators read the removed node's prev and
                // next to move their cursors.
                iter.onNodeRemoved(toRemove);
            }
        }

        if (toRemove.prev != null)
        {
            toRemove.prev.next = toRemove.next;
        } else
        {
            head = toRemove.next;
        }

        if (toRemove.next != null)
        {
            toRemove.next.prev = toRemove.prev;
        } else
        {
            tail = toRemove.prev;
        }

        // Cleared so the removed node keeps no links into the map.
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public int hashCode()
    {
        int h = 0;
        for (Iterator i$ = iterator(); i$.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i$.next();
            // The sum of entry hashes ignores order. Maps that are equal under equals therefore
            // always get equal hashes.
            h += entry.hashCode();
        }

        return h;
    }

    @Override
    public Iterator iterator()
    {
        // The end is fixed at the current tail. Entries appended later are not visited;
        // weakIterator() follows live links instead.
        AscendingIterator ascendingIterator = new AscendingIterator(head, tail);
        iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    /**
     * Returns the size of this map.
     *
     * @return The size of this map.
     */
    public int size()
    {
        return size;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator iterator = iterator();
        while (iterator.hasNext())
        {
            builder.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext())
                builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    public abstract static class NodeRemovalListener
    {
        abstract void onNodeRemoved(Node node);
    }

    @SuppressWarnings("WeakerAccess")
    static class Node implements Map.Entry
    {
        final Object key;

        final Object value;

        Node next;

        Node prev;

        Node(Object key, Object value)
        {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;
            if (!(obj instanceof Node))
                return false;
            Node entry = (Node) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public Object getKey()
        {
            return key;
        }

        @Override
        public Object getValue()
        {
            return value;
        }

        @Override
        public int hashCode()
        {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public Object setValue(Object value)
        {
            // Entries are immutable; replacing a value means removing the entry and adding it
            // again.
            throw new UnsupportedOperationException(
                    "An entry modification is not supported");
        }

        @Override
        public String toString()
        {
            return key + "=" + value;
        }
    }

    private static class AscendingIterator extends IteratorBase
    {

        AscendingIterator(Node start, Node expectedEnd)
        {
            super(start, expectedEnd);
        }

        @Override
        Node prevNode(Node curr)
        {
            return curr.prev;
        }

        @Override
        Node nextNode(Node curr)
        {
            return curr.next;
        }
    }

    private static class DescendingIterator extends IteratorBase
    {

        DescendingIterator(Node start, Node expectedEnd)
        {
            super(start, expectedEnd);
        }

        @Override
        Node prevNode(Node curr)
        {
            return curr.next;
        }

        @Override
        Node nextNode(Node curr)
        {
            return curr.prev;
        }
    }
    /**
     * start is the next node to return. end is the last node to visit and is fixed when the
     * iterator is created.
     */
    private abstract static class IteratorBase extends NodeRemovalListener implements Iterator
    {
        Node start;
        Node end;

        IteratorBase(Node start, Node end)
        {
            this.end = end;
            this.start = start;
        }

        private Node computeNext()
        {
            // Iteration stops after end. A null end means the map was empty at creation or has
            // since been emptied.
            if (this.start == this.end || this.end == null)
                return null;
            return nextNode(this.start);
        }

        @Override
        public void onNodeRemoved(Node node)
        {
            // Removing the only node left to visit ends the iteration.
            if (this.end == node && node == this.start)
            {
                this.start = null;
                this.end = null;
                return;
            }
            // end must move before start does, because computeNext() compares against it. For
            // example, with A,B,C, start at B and end at C, removing C sets end to B, so B is
            // returned and then iteration stops.
            if (this.end == node)
                this.end = prevNode(this.end);
            if (this.start == node)
                this.start = computeNext();
        }

        @Override
        public boolean hasNext()
        {
            return this.start != null;
        }

        @Override
        public Map.Entry next()
        {
            Node result = this.start;
            this.start = computeNext();
            return result;
        }

        abstract Node nextNode(Node node);

        abstract Node prevNode(Node node);
    }

    public class ForwardIterator extends NodeRemovalListener implements Iterator
    {
        /**
         * Holds the last returned node. started is true before the first next() call, or after the
         * returned node was the removed head.
         */
        private Node nextNode;
        private boolean started = true;

        ForwardIterator()
        {
        }

        @Override
        void onNodeRemoved(Node node)
        {
            if (node == this.nextNode)
            {
                // Steps back to the predecessor, whose next link will point past the removed node
                // after unlinking. Removing the head leaves null, and the next call restarts from
                // the new head.
                this.nextNode = this.nextNode.prev;
                this.started = this.nextNode == null;
            }
        }

        @Override
        public boolean hasNext()
        {
            if (this.started)
            {
                return SafeLinkedMap.this.head != null;
            }
            // Follows live links, so entries appended during iteration are still visited.
            return (this.nextNode == null || this.nextNode.next == null) ? false : true;
        }

        @Override
        public Map.Entry next()
        {
            if (this.started)
            {
                this.started = false;
                this.nextNode = SafeLinkedMap.this.head;
            } else
            {
                this.nextNode = this.nextNode != null ? this.nextNode.next : null;
            }
            return this.nextNode;
        }
    }
}
