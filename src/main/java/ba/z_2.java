/*
 * Static helpers for List equality, forward and backward element search, ArrayList creation, and
 * transformed list views. Equality and search use index loops for RandomAccess lists and iterators
 * otherwise, so sequential lists are walked instead of being indexed repeatedly. h returns a view,
 * either a_2 or b_2 by the same RandomAccess test. The view applies the function on every read and
 * forwards size, emptiness and removals to the backing list.
 */
package ba;

import app.functional.f_2;
import app.functional.j_2;
import app.functional.n_2;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class z_2 {
	
	/**
	 * Sizes are compared first, so lists of different length fail without any element comparison;
	 * otherwise the elements are compared pairwise in order with j_2.a.
	 */
	static boolean a(List list, Object other) {
		if (other == n_2.j(list)) {
			return true;
		}
		if (!(other instanceof List)) {
			return false;
		}
		List otherList = (List) other;
		int size = list.size();
		if (size != otherList.size()) {
			return false;
		}
		// The index loop is used only when both sides are RandomAccess; a mixed pair falls back to
		// the two iterators.
		if (list instanceof RandomAccess && otherList instanceof RandomAccess) {
			for (int i = 0; i < size; i++) {
				if (!j_2.a(list.get(i), otherList.get(i))) {
					return false;
				}
			}
			return true;
		} else {
			return x_2.e(list.iterator(), otherList.iterator());
		}
	}
	
	/**
	 * Returns the first matching index, or -1 when nothing matches.
	 */
	static int b(List list, Object element) {
		if (list instanceof RandomAccess) {
			return c(list, element);
		} else {
			ListIterator listIterator = list.listIterator();
			while (listIterator.hasNext()) {
				if (j_2.a(element, listIterator.next())) {
					// After next(), previousIndex is the index of the element just returned; for
					// example, a match on the first element gives 0.
					return listIterator.previousIndex();
				}
			}
			return -1;
		}
	}
	
	/**
	 * A null element is matched with ==, and anything else with element.equals, so equals is
	 * called on the searched element and never on a null list entry.
	 */
	private static int c(List list, Object element) {
		int size = list.size();
		if (element == null) {
			for (int i = 0; i < size; i++) {
				if (list.get(i) == null) {
					return i;
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				if (element.equals(list.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}
	
	static int d(List list, Object element) {
		if (list instanceof RandomAccess) {
			return e(list, element);
		} else {
			// Starting the iterator at size puts the cursor after the last element, so previous()
			// walks backward. After previous(), nextIndex is that element's index; for example, a
			// match on the last of 3 elements gives 2.
			ListIterator listIterator = list.listIterator(list.size());
			while (listIterator.hasPrevious()) {
				if (j_2.a(element, listIterator.previous())) {
					return listIterator.nextIndex();
				}
			}
			return -1;
		}
	}
	
	private static int e(List list, Object element) {
		if (element == null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) == null) {
					return i;
				}
			}
		} else {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (element.equals(list.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public static ArrayList f() {
		return new ArrayList();
	}
	
	public static ArrayList g(Iterator iterator) {
		ArrayList list = f();
		x_2.a(list, iterator);
		return list;
	}
	
	/** Returns a list which transforms the specified list. */
	public static List h(List list, f_2 function) {
		return (list instanceof RandomAccess) ? new a_2(list, function) : new b_2(list, function);
	}
	
	private static class a_2 extends AbstractList implements RandomAccess, Serializable {
		
		a_2(List list, f_2 function) {
			this.t = (List) n_2.j(list);
			this.u = (f_2) n_2.j(function);
		}
		
		@Override
		public Object get(int index) {
			// The function runs on every get, so reading the same index twice applies it twice.
			return u.apply(t.get(index));
		}
		
		@Override
		public boolean isEmpty() {
			return t.isEmpty();
		}
		
		@Override
		public Iterator iterator() {
			return listIterator();
		}
		
		@Override
		public ListIterator listIterator(int index) {
			return new s0_2(t.listIterator(index)) {
				@Override
				Object b(Object from) {
					return a_2.this.u.apply(from);
				}
			};
		}
		
		@Override
		public Object remove(int index) {
			// Removes the element from the backing list and returns it transformed.
			return u.apply(t.remove(index));
		}
		
		@Override
		protected void removeRange(int from, int to) {
			// Clearing the backing subList removes the whole range in one call on the underlying
			// list; AbstractList's clear() goes through this method.
			t.subList(from, to).clear();
		}
		
		@Override
		public int size() {
			return t.size();
		}
		
		/**
		 * The backing list and the function applied to each element read from it.
		 */
		final List t;
		final f_2 u;
	}
	
	/**
	 * Sequential view used for non-RandomAccess lists; AbstractSequentialList builds get and
	 * remove by index on listIterator, so both go through the transforming iterator.
	 */
	private static class b_2 extends AbstractSequentialList implements Serializable {
		
		b_2(List list, f_2 function) {
			this.t = (List) n_2.j(list);
			this.u = (f_2) n_2.j(function);
		}
		
		@Override
		public boolean isEmpty() {
			return t.isEmpty();
		}
		
		@Override
		public ListIterator listIterator(int index) {
			return new s0_2(t.listIterator(index)) {
				@Override
				Object b(Object from) {
					return b_2.this.u.apply(from);
				}
			};
		}
		
		@Override
		protected void removeRange(int from, int to) {
			t.subList(from, to).clear();
		}
		
		@Override
		public int size() {
			return t.size();
		}
		
		final List t;
		final f_2 u;
	}
}
