package zml.lib.statistics;

/**
 *  A utility class for calculating the Incremental Mean of a dynamic dataset, also supports removing data points.
 */
public class SimpleMovingAverage {
    /**
     * Only sum and count are kept, so remove cannot check that the value was ever added. Callers
     * must remove only values they added, or the mean drifts.
     */
    private double sum;
    private int count;
    
    /**
     * Empty Constructor
     */
    public SimpleMovingAverage(){
        super();
    }
    
    /**
     * Constructor for a new running mean, initialized already with a value.
     * @param value double
     */
    public SimpleMovingAverage(double value){
        // Starts with one entry, the same as the empty constructor followed by add(value).
        super();
        this.sum = value;
        this.count = 1;
    }
    
    /**
     * Add an entry to the calculation.
     * @param value double.
     */
    public void add(double value) {
        this.sum += value;
        this.count++;
    }
    
    /**
     * Remove an entry from the running mean.
     * @param value double.
     */
    public void remove(double value) {
        /**
         * Throw exception if we are removing a value when count is equal to or less than 0
         */
        if(this.count > 0){
            // The guard keeps count from going negative. Removing from an empty average throws and
            // leaves the state unchanged.
            this.sum -= value;
            this.count--;
        } else {
            throw new IllegalStateException("No elements to remove");
        }
    }
    
    /**
     * Get the running mean.
     * @return  double, Returns the average of the entries.
     */
    public double getMean() {
        // Throw exception if count is 0
        if (count == 0) {
            // An empty dataset throws instead of returning 0/0 = NaN.
            throw new IllegalStateException("No elements in dataset");
        }
        // After adding 2, 4 and 9 the mean is 15/3 = 5. After then removing 9 it is 6/2 = 3.
        return sum / count;
    }
    
    /**
     * Retrieve current count of elements.
     * @return int
     */
    public int getCount() {
        return count;
    }
    /**
     * Retrieve current sum of elemnts.
     * @return double
     */
    public double getSum() {
        return sum;
    }
}
