package zml.lib.tuples;

/**
 * This class is used to hold a set of four components with generalised/unknown
 * types in a single carrier class.
 * <p>
 * This class provides a single carrier for association between
 * 4 different entities(duplicates allowed).</p>
 * <p>
 * The individual components contained in the Quartet can be individually
 * accessed with the getter methods.</p>
 *
 * @param <A> the type of value0
 * @param <B> the type of value1
 * @param <C> the type of value2
 * @param <D> the type of value3
 */
public class Quartet<A, B, C, D>
{

    /**
     * Components are mutable and may be null; neither the constructor nor the setters check them.
     */
    private A value0;
    private B value1;
    private C value2;
    private D value3;

    /**
     * This is private constructor 
     * <p>
     * Disallows object creation without the assignment of all the value objects</p>
     * 
     */
    private Quartet(){}

    /**
     * @param value0 the value0 to set
     * @param value1 the value1 to set
     * @param value2 the value2 to set
     * @param value3 the value3 to set
     */
    public Quartet(A value0, B value1, C value2, D value3)
    {
        this.value0 = value0;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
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
     * 
     * @return this Quartet
     */
    public Quartet<A,B,C,D> setValue0(A value0)
    {
        this.value0 = value0;
        // Returning this lets setters be chained, for example q.setValue0(a).setValue3(d), and the
        // same instance is changed in place.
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
     * @return this Quartet
     */
    public Quartet<A,B,C,D> setValue1(B value1)
    {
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
     * @return this Quartet
     */
    public Quartet<A,B,C,D> setValue2(C value2)
    {
        this.value2 = value2;
        return this;
    }

    /**
     * @return the value3
     */
    public D getValue3()
    {
        return value3;
    }

    /**
     * @param value3 the value3 to set
     * @return this Quartet
     */
    public Quartet<A,B,C,D> setValue3(D value3)
    {
        this.value3 = value3;
        return this;
    }

}
