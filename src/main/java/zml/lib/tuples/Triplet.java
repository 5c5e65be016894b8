/*
 * A mutable holder for three values of independent types. The public constructor sets all three,
 * and each setter changes this same instance and returns it, so several updates chain in one
 * expression. Nothing is checked for null, and the same object may fill more than one slot. The
 * private no-argument constructor is the only way to get an instance whose values are all left
 * null.
 */
package zml.lib.tuples;

/**
 * This class is used to hold a set of three components with generalised/unknown
 * types in a single carrier class.
 * <p>
 * This class provides a single carrier for association between
 * 3 different entities(duplicates allowed).</p>
 * <p>
 * The individual components contained in the Triplet can be individually
 * accessed with the getter methods.</p>
 *
 * @param <A> the type of value0
 * @param <B> the type of value1
 * @param <C> the type of value2
 */
public class Triplet<A, B, C>
{

    private A value0;
    private B value1;
    private C value2;

    /**
     * This is private constructor 
     * <p>
     * Disallows object creation without the assignment of all the value objects</p>
     * 
     */
    private Triplet(){}

    /**
     * @param value0 the value0 to set
     * @param value1 the value1 to set
     * @param value2 the value2 to set
     */
    public Triplet(A value0, B value1, C value2)
    {
        this.value0 = value0;
        this.value1 = value1;
        this.value2 = value2;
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
     * @return this Triplet
     */
    public Triplet<A,B,C> setValue0(A value0)
    {
        // Changes the instance in place and returns this rather than a new Triplet, so a Triplet
        // shared between callers changes for all of them.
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
     * @return this Triplet
     */
    public Triplet<A,B,C> setValue1(B value1)
    {
        // Returns this, as the other setters do, so a chain such as setValue0(a).setValue1(b)
        // updates a single instance.
        this.value1 = value1;
        return this;
    }

    /**
     * @return the value2
     */
    public C getValue2()
    {
        return value2;
    }

    /**
     * @param value2 the value2 to set
     * @return this Triplet
     */
    public Triplet<A,B,C> setValue2(C value2)
    {
        this.value2 = value2;
        return this;
    }

}
