/*
 * A mutable holder for two values of independent types. The public constructor sets both, and each
 * setter changes this same instance and returns it, so updates can be chained in one expression.
 * Neither value is checked for null. The private no-argument constructor is the only way to get an
 * instance with both values left null.
 */
package zml.lib.tuples;

/**
 * This class is used to hold a set of two components with generalised/unknown
 * types in a single carrier class.
 * <p>
 * This class provides a single carrier for association between
 * 2 different entities(duplicates allowed).</p>
 * <p>
 * The individual components contained in the Pair can be individually
 * accessed with the getter methods.</p>
 *
 * @param <A> the type of value0
 * @param <B> the type of value1
 */
public class Pair<A, B>
{

    private A value0;
    private B value1;

    /**
     * This is private constructor 
     * <p>
     * Disallows object creation without the assignment of all the value objects</p>
     * 
     */
    private Pair(){}

    /**
     * @param value0 the value0 to set
     * @param value1 the value1 to set
     */
    public Pair(A value0, B value1)
    {
        this.value0 = value0;
        this.value1 = value1;
    }

    /**
     * @return the value0
     */
    public A getValue0()
    {
        return value0;
    }

    /**
     * @param value0 the value0 to set
     * @return this Pair
     */
    public Pair<A,B> setValue0(A value0)
    {
        // Changes the instance in place rather than returning a new Pair, so every holder of this
        // reference sees the new value.
        this.value0 = value0;
        return this;
    }

    /**
     * @return the value1
     */
    public B getValue1()
    {
        return value1;
    }

    /**
     * @param value1 the value1 to set
     * @return this Pair
     */
    public Pair<A,B> setValue1(B value1)
    {
        this.value1 = value1;
        return this;
    }

}
