package com.lorlevik.cslm.datagenerator.sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a sequence of random values with a uniform distribution.
 * <p>
 * The distribution of values is such that they are pseudo-random, and all values
 * are equally likely to be produced.<br>
 * For instance, if a sequence has minimum 0.0 and maximum 1.0, then every
 * possible value between those two is equally likely to be produced.
 * <p>
 * The minimum and maximum must be specified upon instantiation, and cannot be
 * changed.<br>
 * If a {@link UniformDistribution} is constructed with minimum m and maximum M,
 * then all values produced will be within the interval [m,M).
 */
public class UniformDistribution extends AbstractSequence {

    /** For Serializable. */
    private static final long serialVersionUID = 1L;

    /** Class logger. */
    private static final Logger log = LoggerFactory
            .getLogger(UniformDistribution.class);

    /** Inclusive lower bound on values. */
    private Double minimum;

    /** Exclusive upper bound on values. */
    private Double maximum;

    /** The seed used for the result sequence. */
    private Long initialSeed;

    /** The generator for next values. */
    private Random random;

    /**
     * Private no-arg constructor.
     */
    @SuppressWarnings("unused")
    private UniformDistribution() {
    }

    /**
     * Constructor. Minimum and maximum are specified. The maximum must be
     * greater than or equal to the minimum. A seed is generated randomly.
     *
     * @param name
     *            the unique name for the sequence
     * @param minimum
     *            the inclusive lower bound on values
     * @param maximum
     *            the exclusive upper bound on values
     */
    public UniformDistribution(String name, double minimum, double maximum) {
        // Delegates with a newly generated seed, so every instance keeps a seed that reset() can
        // return to.
        this(name, minimum, maximum, SequenceUtils.generateSeed());
    }

    /**
     * Constructor. Minimum, maximum, and seed are specified. The maximum must
     * be greater than or equal to the minimum.
     *
     * @param name
     *            the unique name for the sequence
     * @param minimum
     *            the inclusive lower bound on values
     * @param maximum
     *            the exclusive upper bound on values
     * @param initialSeed
     *            the seed used for the result sequence
     */
    public UniformDistribution(String name, double minimum, double maximum,
            long initialSeed) {
        this.name = name;
        this.minimum = minimum;
        this.maximum = maximum;
        this.initialSeed = initialSeed;
        // The generator is seeded from initialSeed so that reset() can reseed it with the same
        // value and replay the same values from the start.
        this.random = new Random(initialSeed);
        log.info("Built sequence: " + this);
    }

    /**
     * Gets the minimum value of the sequence.<br>
     * FindBugs: Ignoring EI_EXPOSE_REP since we're using an immutable class
     * (Java's Double class).
     * 
     * @return the minimum of the sequence
     */
    @SuppressWarnings("squid:S2384")
    public Double getMinimum() {
        return this.minimum;
    }

    /**
     * Gets the maximum value of the sequence.<br>
     * FindBugs: Ignoring EI_EXPOSE_REP since we're using an immutable class
     * (Java's Double class).
     * 
     * @return the maximum of the sequence
     */
    @SuppressWarnings("squid:S2384")
    public Double getMaximum() {
        return this.maximum;
    }

    /**
     * Draws one value from the shared generator, so it advances the same stream that nextElements
     * uses.
     */
    @Override
    public Double nextElement() {
        double nextValue = getNextElement();
        log.trace("Sequence '" + getName() + "' produced next value: "
                + nextValue);
        return nextValue;
    }

    @Override
    public List<Double> nextElements(int count) {
        // A count of zero or less gives an empty list. Values are drawn in order from the same
        // generator as nextElement, so mixing the two calls continues one stream.
        List<Double> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(getNextElement());
        }
        log.trace("Sequence '" + getName() + "' produced next values: "
                + result);
        return result;
    }
    
    /**
     * Scales a draw in [0.0,1.0) into [minimum,maximum). For example, minimum 2.0, maximum 5.0 and
     * a draw of 0.5 give 2.0 + 3.0 * 0.5 = 3.5. Equal bounds always return the minimum.
     */
    private Double getNextElement() {
        // Get the pseudo-random double in [0.0,1.0) and scale it by (max-min)
        // to get a value in [0.0,max-min)
        double offsetValue = (maximum - minimum) * random.nextDouble();
        // Offset by the minimum to get it in [min,max)
        return minimum + offsetValue;
    }

    @Override
    public Sequence copy(String sequenceName) {
        // The copy goes through the constructor that generates a fresh seed, so it shares the
        // bounds but not the values of this sequence.
        return new UniformDistribution(sequenceName, minimum, maximum);
    }

    @Override
    public void reset() {
        // After reseeding, the next value is the same as the first value produced after
        // construction.
        random.setSeed(initialSeed);
        log.debug("Sequence '" + getName() + "' reset.");
    }

    @Override
    public String toString() {
        return "Uniform distribution: " + name + ", minimum=" + minimum
                + ", maximum=" + maximum;
    }

    /**
     * Equality depends only on the name. Bounds and seed are ignored, so two distributions with
     * the same name are equal even if they produce different values.
     */
    @Override
    public boolean equals(Object otherDist) {
        // same object
        if (this == otherDist) {
            return true;
        }
        // different object types
        if (!(otherDist instanceof UniformDistribution)) {
            return false;
        }

        // otherwise, names are same
        return name.equals(((UniformDistribution) otherDist).getName());
    }

    /**
     * Returns a hash code value for the object. <p>This is in accordance with {@link Object#hashCode()}.
     * Since we're overriding {@link #equals(Object)} we must override this method as well.
     * Since equality is based on the {@link #name} field, then we'll return its hash code.
     * @return a hash code for the {@link #name} field
     */
    @Override
    public int hashCode() {
    	// Uses the name alone so that equal objects share a hash code.
    	return name.hashCode();
    }
}
