package app.functional;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a sequence into strings at separator characters. Each piece can be trimmed, empty pieces
 * can be dropped, and a limit can cap how many pieces are produced. For example, "a,,b" split on
 * ',' gives ["a", "", "b"].
 */
public final class Splitter {
  private final CharMatcher trimmer;
  private final boolean omitEmpty;
  private final SplitStrategy strategy;
  private final int limit;

  private Splitter(SplitStrategy strategy) {
    // By default empty pieces are kept, nothing is trimmed, and the limit is effectively
    // unbounded.
    this(strategy, false, CharMatcher.none(), Integer.MAX_VALUE);
  }

  private Splitter(
      SplitStrategy strategy, boolean omitEmpty, CharMatcher trimmer, int limit) {
    this.strategy = strategy;
    this.omitEmpty = omitEmpty;
    this.trimmer = trimmer;
    this.limit = limit;
  }

  /**
   * Returns a splitter that uses the given single-character separator.
   *
   * @param separator the character to recognize as a separator
   * @return a splitter, with default settings, that recognizes that separator
   */
  public static Splitter onChar(char separator) {
    return onMatcher(CharMatcher.is(separator));
  }

  public static Splitter onMatcher(CharMatcher separatorMatcher) {
    Preconditions.checkNotNull(separatorMatcher);
    return new Splitter(
        new SplitStrategy() {
          @Override
          public SplitIterator iterator(
              Splitter splitter, final CharSequence toSplit) {
            return new SplitIterator(splitter, toSplit) {
              @Override
              int separatorStart(int start) {
                return separatorMatcher.indexIn(toSplit, start);
              }

              @Override
              int separatorEnd(int separatorPosition) {
                // A matcher separator is always exactly one character, so the next search starts
                // just past it.
                return separatorPosition + 1;
              }
            };
          }
        });
  }

  private Iterator iterate(CharSequence toSplit) {
    return strategy.iterator(this, toSplit);
  }

  /**
   * An empty input still yields one piece, so "" gives [""] unless empty pieces are omitted.
   */
  public List split(CharSequence sequence) {
    Preconditions.checkNotNull(sequence);
    Iterator iterator = iterate(sequence);
    List result = new ArrayList();
    while (iterator.hasNext()) {
      result.add(iterator.next());
    }
    // The list cannot be modified, so callers must copy it before changing it.
    return Collections.unmodifiableList(result);
  }

  private interface SplitStrategy {
    Iterator iterator(Splitter splitter, CharSequence toSplit);
  }

  /**
   * offset == -1 marks that the last piece has already been returned, so the next call ends
   * iteration.
   */
  private abstract static class SplitIterator extends AbstractIterator {
    final CharSequence toSplit;
    final CharMatcher trimmer;
    final boolean omitEmpty;

    int offset = 0;
    int limit;

    protected SplitIterator(Splitter splitter, CharSequence toSplit) {
      this.trimmer = splitter.trimmer;
      this.omitEmpty = splitter.omitEmpty;
      this.limit = splitter.limit;
      this.toSplit = toSplit;
    }

    abstract int separatorStart(int start);
    abstract int separatorEnd(int separatorPosition);

    @Override
    protected String computeNext() {
      /*
       * The returned string will be from the end of the last match to the beginning of the next
       * one. nextStart is the start position of the returned substring, while offset is the place
       * to start looking for a separator.
       */
      int nextStart = this.offset;
      while (true) {
        if (this.offset == -1) {
          return (String) endOfData();
        }

        int end = separatorStart(offset);
        // -1 means no further separator, so this piece runs to the end of the input and it is the
        // last one.
        if (end == -1) {
          end = toSplit.length();
          offset = -1;
        } else {
          this.offset = separatorEnd(end);
        }
        if (offset == nextStart) {
          /*
           * Empty separator match: the search offset moves forward while nextStart, the start
           * of the next returned substring, stays the same.
           */
          offset++;
          if (offset > toSplit.length()) {
            offset = -1;
          }
          continue;
        }

        // The endpoints of the substring to return.
        int start = nextStart;
        int end2 = end;

        // Trimming works inward from both ends. The second loop stops at start, so a piece made
        // only of trimmed characters becomes empty (start == end2).
        while (start < end && trimmer.matches(toSplit.charAt(start))) {
          start++;
        }
        while (end2 > start && trimmer.matches(toSplit.charAt(end2 - 1))) {
          end2--;
        }

        if (omitEmpty && start == end2) {
          // Don't include the (unused) separator in next split string.
          nextStart = this.offset;
          continue;
        }

        // limit counts the pieces still allowed. For example, with limit 2, "a,b,c" gives "a" and
        // then "b,c", and the last piece keeps its separators.
        if (this.limit == 1) {
          /*
           * The limit has been reached, return the rest of the string as the final item. This is
           * tested after empty string removal so that empty strings do not count towards the limit.
           */
          end2 = toSplit.length();
          this.offset = -1;
          // Since we may have changed the end, we need to trim it again.
          while (end2 > start && trimmer.matches(toSplit.charAt(end2 - 1))) {
            end2--;
          }
        } else {
          this.limit--;
        }

        return toSplit.subSequence(start, end2).toString();
      }
    }
  }
}
