/*
 * Checks that an empty average throws IllegalStateException for getMean and remove. Then 2, 4 and
 * 9 give mean 5, and removing 9 leaves 2 and 4, with mean 3 and count 2.
 */
package zml.lib.statistics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SimpleMovingAverageTest
{
    @Test
    void addsRemovesAndAverages()
    {
        SimpleMovingAverage average = new SimpleMovingAverage();
        assertThrows(IllegalStateException.class, average::getMean);
        assertThrows(IllegalStateException.class, () -> average.remove(1));
        average.add(2);
        average.add(4);
        average.add(9);
        assertEquals(5, average.getMean());
        average.remove(9);
        assertEquals(3, average.getMean());
        assertEquals(2, average.getCount());
    }
}
