/*
 * Checks sequence behaviour directly, without the web layer. Reset replays random and composite
 * sequences, and copies get a new name and a fresh start. Multi-part, additive and sine sequences
 * are checked for their exact values.
 */
package com.lorlevik.cslm.datagenerator.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SequenceRulesTest {

    /**
     * Builds a fixed sequence that cycles through the given values.
     */
    private static FixedSequence fixed(String name, Double... values) {
        return new FixedSequence(name, Arrays.asList(values));
    }

    @Test
    void resetReplaysRandomAndCompositeSequences() {
        Sequence normal = new NormalDistribution("n", 5, 2);
        Sequence uniform = new UniformDistribution("u", 0, 1);
        Sequence twoState = new TwoStateSequence("t", new UniformDistribution("u2", 0, 1), fixed("f", 1., 2., 3.), 0.5, 0.5);
        // Each random or composite sequence must repeat its first 20 values after reset, even
        // though the next 20 differ.
        for (Sequence sequence : Arrays.asList(normal, uniform, twoState)) {
            List<Double> first = sequence.nextElements(20);
            assertNotEquals(first, sequence.nextElements(20));
            sequence.reset();
            assertEquals(first, sequence.nextElements(20), sequence.getName());
        }
    }

    @Test
    void copiesStartFreshUnderANewNameAndSeed() {
        NormalDistribution normal = new NormalDistribution("normal", 0, 1, 42L);
        // The same seed 42 gives the same values whatever the name.
        assertEquals(new NormalDistribution("other", 0, 1, 42L).nextElements(5), normal.nextElements(5));
        // The copy gets a name starting with 'normal-' and a new seed, so its values differ from
        // those of seed 42.
        Sequence copy = normal.copy();
        assertTrue(copy.getName().startsWith("normal-"));
        assertNotEquals(new NormalDistribution("x", 0, 1, 42L).nextElements(5), copy.nextElements(5));

        FixedSequence fixed = fixed("f", 1., 2.);
        fixed.nextElement();
        // The copy starts at the first value even though the source already advanced one step.
        assertEquals(Arrays.asList(1., 2.), fixed.copy("g").nextElements(2));

        // Generated names are cut to MAX_LENGTH_NAME.
        String longName = SequenceUtils.generateName("x".repeat(150));
        assertEquals(Sequence.MAX_LENGTH_NAME, longName.length());
    }

    @Test
    void multiPartSwitchesComponentsByInterval() {
        MultiPartSequence repeating = new MultiPartSequence("m", Arrays.asList(fixed("a", 1.), fixed("b", 2.)),
                Arrays.asList(2, 1), true);
        // Intervals 2,1 with repeat give a, a, b and then the same pattern again.
        assertEquals(Arrays.asList(1., 1., 2., 1., 1., 2.), repeating.nextElements(6));

        MultiPartSequence once = new MultiPartSequence("m", Arrays.asList(fixed("a", 1.), fixed("b", 2., 3.)),
                Arrays.asList(1, 1), false);
        // Without repeat, the last component keeps going after its interval: one value from a,
        // then b cycles 2, 3, 2; reset starts again from a.
        assertEquals(Arrays.asList(1., 2., 3., 2.), once.nextElements(4));
        once.reset();
        assertEquals(Arrays.asList(1., 2.), once.nextElements(2));
    }

    @Test
    void additiveSumsItsComponents() {
        AdditiveSequence sum = new AdditiveSequence("s", fixed("a", 1., 2.), fixed("b", 10., 20., 30.));
        // a cycles 1, 2, 1 and b gives 10, 20, 30, so the sums are 11, 22, 31; the next value is 2
        // plus b's wrapped 10, which is 12.
        assertEquals(Arrays.asList(11., 22., 31.), sum.nextElements(3));
        assertEquals(Double.valueOf(12.), sum.nextElement());
        sum.reset();
        assertEquals(Double.valueOf(11.), sum.nextElement());
        // Summing lists of different lengths is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> SequenceUtils.sumSequenceValues(Arrays.asList(1.), Arrays.asList(1., 2.)));
    }

    @Test
    void sineWaveRepeatsEachWavelength() {
        SineWaveSequence sine = new SineWaveSequence("s", 4, 3);
        List<Double> values = sine.nextElements(8);
        // The assertions show 3 as the first and highest value, -3 two steps later, and a period
        // of four steps.
        assertEquals(3., values.get(0), 1e-9);
        assertEquals(-3., values.get(2), 1e-9);
        assertEquals(values.get(1), values.get(5), 1e-9);
    }
}
