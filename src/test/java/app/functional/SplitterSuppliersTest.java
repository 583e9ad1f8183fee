package app.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.common.base.Supplier;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SplitterSuppliersTest {

    @Test
    public void splitKeepsEmptyPiecesAndTheTrailingOne() {
        Splitter splitter = Splitter.onChar(',');
        assertEquals(Arrays.asList("a", "", "b"), splitter.split("a,,b"));
        assertEquals(Arrays.asList("a", "b", ""), splitter.split("a,b,"));
        assertEquals(Arrays.asList(""), splitter.split(""));
        try {
            splitter.split("a,b").add("c");
            fail("the result is read-only");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void memoizeCallsTheDelegateOnceAndRetriesAfterAFailure() {
        AtomicInteger calls = new AtomicInteger();
        Supplier memo = Suppliers.memoize(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first call fails");
            }
            return "v" + calls.get();
        });
        try {
            memo.get();
            fail("the delegate's failure reaches the caller");
        } catch (IllegalStateException expected) {
        }
        assertEquals("v2", memo.get());
        assertEquals("v2", memo.get());
        assertEquals(2, calls.get());
        assertSame(memo, Suppliers.memoize(memo));
        assertEquals("Suppliers.memoize(<supplier that returned v2>)", memo.toString());
    }
}
